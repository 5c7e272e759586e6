package com.soltedex.ruleEngine.designtime;

import com.soltedex.ruleEngine.designtime.impl.DesignTimeException;
import com.soltedex.ruleEngine.runtime.IRuleFact;
import com.soltedex.ruleEngine.runtime.actions.ActionType;
import com.soltedex.ruleEngine.runtime.actions.factory.IActionFactory;

import java.util.List;

/**
 * Turns a rule set written as JSON into the facts it needs and the rules the
 * runtime registers.
 */
public interface IRuleEngineDesigntime
{
	public void registerActionFactory(ActionType type, IActionFactory factory);

	public List<IRuleFact> getFactList(String ruleSetJson) throws DesignTimeException;

	public String generateRules(String ruleSetJson, List<IRuleFact> factList) throws DesignTimeException;
}
