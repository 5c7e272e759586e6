package com.norlabex.bizrules.engine.strategies;

import com.norlabex.bizrules.engine.rules.UnconditionalRule;

import java.util.List;

public class Randomiser
  implements IStrategy
{
  public UnconditionalRule resolve(List rules)
  {
    int size = rules.size();
    // size times a value in [0,1), minus 0.5, lies from -0.5 to just under size-0.5, and rounding
    // maps it evenly to 0..size-1. For example, size 3 and 0.9 give 2.2, which is index 2.
    long random = Math.round(size * Math.random() - 0.5D);
    Long index = new Long(random);
    return (UnconditionalRule)rules.get(index.intValue());
  }
}
