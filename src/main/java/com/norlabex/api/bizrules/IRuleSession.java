package com.norlabex.api.bizrules;

import com.norlabex.bizrules.engine.strategies.IStrategy;

import java.util.Collection;

import javax.rules.RuleSession;

/**
 * A JSR-94 rule session over a rule book: it resolves conflicts with a strategy, collects the
 * events its rules post and reports to an attached debugger.
 */
public interface IRuleSession extends RuleSession
{
	/**
	 * Sets the strategy that picks one rule when several can fire.
	 */
	public void setConflictResultionStrategy(IStrategy strategy);

	/**
	 * Resets all fields and rules of the rule book.
	 */
	public void reset();

	/**
	 * Attaches the debugger (an IKernelDebug) that is told of every rule that fires.
	 */
	public void attachClient(Object debugger);

	public void detachClient();

	/**
	 * Records an event posted by a rule.
	 */
	public void postEvent(String eventName);

	/**
	 * @return the names of the events posted so far, in the order posted
	 */
	public Collection getEvents();
}
