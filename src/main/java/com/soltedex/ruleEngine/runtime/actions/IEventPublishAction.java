package com.soltedex.ruleEngine.runtime.actions;

import com.soltedex.ruleEngine.runtime.actions.params.IImmediateActionParameters;

/**
 * Publishes events; an empty payload publishes the events gathered so far.
 */
public interface IEventPublishAction extends IAction<IImmediateActionParameters>
{
	public boolean publishEvent(String payload);
}
