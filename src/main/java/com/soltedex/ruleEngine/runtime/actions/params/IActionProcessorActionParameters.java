package com.soltedex.ruleEngine.runtime.actions.params;

/**
 * The parameters of an action handed back to the caller, as JSON.
 */
public interface IActionProcessorActionParameters
{
	public String getJSON();
}
