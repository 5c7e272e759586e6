package com.norlabex.pk.tpl.types;

import com.norlabex.pk.tpl.interfaces.ITplContext;

/**
 * Simple dummy statement implementation useful for testing other TPL components
 */
public class TestStatement extends NonloggingStatement
{
	public boolean m_executed = false;
	/**
	 * Static and shared by every instance; a test must reset it before relying on m_order.
	 */
	public static int s_numberExecuted = 0;
	public int m_order = 0;
	public int m_executedCount = 0;
	/**
	 * Allows the continuation status to be set for use by testcases.  e.g. setting
	 * to RETURN allows testcases to test return processing.
	 */
	public ContinuationStatus m_continuationStatus = ContinuationStatus.CONTINUE;

	public void execute(ITplContext context)
	{
		// m_order is the count before this execution, so the first statement run gets 0.
		m_order = s_numberExecuted++;
		m_executedCount++;
		m_executed = true;
	}

	public ContinuationStatus continueAfterExecute(ITplContext context) throws TplException
	{
		// Runs the debug check and execute, then returns the configured status instead of
		// CONTINUE.
		super.continueAfterExecute(context);
		return m_continuationStatus;
	}

}
