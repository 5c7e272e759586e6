package com.soltedex.ruleEngine.runtime.actions;

/**
 * The kinds of rule action: the immediate actions PUBLISH_EVENT,
 * EXTERNAL_PROCEDURE and LOG, run while the rules are evaluated through the
 * factories registered for them, and ACTION_PROCESSOR actions, handed back
 * to the caller in the action list.
 */
public enum ActionType
{
	PUBLISH_EVENT, EXTERNAL_PROCEDURE, LOG, ACTION_PROCESSOR
}
