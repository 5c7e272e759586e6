package com.soltedex.ruleEngine.runtime.actions;

import com.soltedex.ruleEngine.runtime.actions.datastore.IDataStore;

/**
 * An action a rule runs.
 *
 * @param <P> the kind of its parameters
 */
public interface IAction<P>
{
	public ActionType getActionType();

	public IDataStore getDataStore();

	public P getParameters();

	public String getActionName();
}
