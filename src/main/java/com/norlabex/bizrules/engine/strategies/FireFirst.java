/*
 * Picks the first candidate, in the order selectRules produced the list.
 */
package com.norlabex.bizrules.engine.strategies;

import com.norlabex.bizrules.engine.rules.UnconditionalRule;

import java.util.List;

public class FireFirst
  implements IStrategy
{
  public UnconditionalRule resolve(List rules)
  {
    return (UnconditionalRule)rules.get(0);
  }
}
