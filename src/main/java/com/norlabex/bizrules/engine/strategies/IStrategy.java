/*
 * Chooses which one of the currently selectable rules fires next.
 */
package com.norlabex.bizrules.engine.strategies;

import com.norlabex.bizrules.engine.rules.UnconditionalRule;

import java.util.List;

public abstract interface IStrategy
{
  public abstract UnconditionalRule resolve(List rules);
}
