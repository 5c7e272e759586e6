/*
 * Picks the candidate with the lowest non-negative priority.
 */
package com.norlabex.bizrules.engine.strategies;

import com.norlabex.bizrules.engine.rules.UnconditionalRule;

import java.util.Iterator;
import java.util.List;

public class Prioritiser
  implements IStrategy
{
  /**
   * The first rule is the starting choice even if its priority is negative. Example: priorities 4,
   * 2, 2 pick the first 2. Priorities -1, 5, 3 keep the -1 rule, since no non-negative value is
   * below -1.
   */
  public UnconditionalRule resolve(List rules)
  {
    Iterator iterator = rules.iterator();
    UnconditionalRule highest = (UnconditionalRule)iterator.next();
    while (iterator.hasNext()) {
      UnconditionalRule next = (UnconditionalRule)iterator.next();
      // lower non-negative priority values win
      if ((0 <= next.getPriority()) && (next.getPriority() < highest.getPriority())) {
        highest = next;
      }
    }
    return highest;
  }
}
