/*
 * Contract for one step that a rule runs when it fires.
 */
package com.norlabex.bizrules.engine.rules.actions;

public abstract interface IAction
{
  public abstract void fire();
}
