package com.soltedex.ruleEngine.runtime.actions.params;

/**
 * The parameters of an action that runs while the rules are evaluated.
 */
public interface IImmediateActionParameters
{
}
