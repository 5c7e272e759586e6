/*
 * Log action a rule can run, with one method per level from trace to fatal; the Throwable
 * overloads log an exception at error or fatal level.
 */
package com.soltedex.ruleEngine.runtime.actions;

import com.soltedex.ruleEngine.runtime.actions.params.IImmediateActionParameters;

/**
 * Writes to the log.
 */
public interface ILogAction extends IAction<IImmediateActionParameters>
{
	public void asDebug(String message);

	public void asTrace(String message);

	public void asInfo(String message);

	public void asWarning(String message);

	public void asError(String message);

	public void asFatal(String message);

	public void asError(Throwable exception);

	public void asFatal(Throwable exception);
}
