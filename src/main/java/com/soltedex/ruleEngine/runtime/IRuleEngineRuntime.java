package com.soltedex.ruleEngine.runtime;

import com.soltedex.ruleEngine.runtime.actions.ActionType;
import com.soltedex.ruleEngine.runtime.actions.datastore.IDataStore;
import com.soltedex.ruleEngine.runtime.actions.factory.IActionFactory;

import java.util.List;

/**
 * Runs registered rule sets over facts.
 */
public interface IRuleEngineRuntime
{
	public void registerActionFactory(ActionType type, IActionFactory factory);

	/**
	 * @param rules the rule set as design time generated it
	 * @throws IllegalArgumentException if the rules cannot be read
	 */
	public void registerRuleSet(String ruleSetId, String rules);

	public void unRegisterRuleSet(String ruleSetId);

	/**
	 * Runs the rule set over the data store's facts: the immediate actions of
	 * the rules that fire are run, the others returned.
	 *
	 * @param errors gets a message for each failure
	 */
	public IActionList execute(String ruleSetId, IDataStore dataStore, List<String> errors);
}
