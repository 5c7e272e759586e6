package com.soltedex.ruleEngine.runtime;

import com.soltedex.ruleEngine.runtime.actions.IActionProcessorAction;

import java.util.List;

/**
 * What running a rule set gives back: the actions for the caller to carry
 * out.
 */
public interface IActionList
{
	public List<IActionProcessorAction> getActionProcessorActionList();
}
