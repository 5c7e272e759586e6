package com.soltedex.ruleEngine.runtime.actions;

import com.soltedex.ruleEngine.runtime.actions.params.IActionProcessorActionParameters;

/**
 * An action that the rule engine hands back to its caller to carry out.
 */
public interface IActionProcessorAction extends IAction<IActionProcessorActionParameters>
{
}
