/*
 * Adds a guard to UnconditionalRule: the rule can fire only while the condition holder's current
 * value is boolean true.
 */
package com.norlabex.bizrules.engine.rules;

import FESI.Data.ESBoolean;
import FESI.Data.ESValue;

import com.norlabex.bizrules.engine.driver.InferenceEngine;
import com.norlabex.bizrules.engine.rules.attributes.IESValueHolder;
import com.norlabex.common.bpd.base.Rule;

public class ConditionalRule extends UnconditionalRule
{
  /**
   * Read afresh on each canFire call, so the guard follows changes to the holder.
   */
  protected IESValueHolder conditionResult;

  public ConditionalRule(InferenceEngine session, Rule rule, IESValueHolder conditionResult)
  {
    super(session, rule);
    this.conditionResult = conditionResult;
  }

  public boolean canFire()
  {
    ESValue result = this.conditionResult.get();
    // Null or any non-boolean value means the rule cannot fire; a true value still needs the base
    // fired and fire-often check.
    if ((result instanceof ESBoolean)) {
      return (((ESBoolean)result).booleanValue()) && super.canFire();
    }
    return false;
  }
}
