/*
 * Action that copies one holder's current value into another holder when its rule fires.
 */
package com.norlabex.bizrules.engine.rules.actions;

import com.norlabex.bizrules.engine.rules.attributes.IESValueHolder;
import com.norlabex.common.util.logging.ShipsLog;

public class Assign
  implements IAction
{
  private IESValueHolder assignTarget;
  private IESValueHolder assignStatement;

  /**
   * Takes the target first and the source holder second.
   */
  public void setAssignStatement(IESValueHolder assignTarget, IESValueHolder assignStatement)
  {
    this.assignStatement = assignStatement;
    this.assignTarget = assignTarget;
  }

  public void fire()
  {
    try {
      // Does nothing until both holders are set. An exception from get or set is logged and not
      // rethrown, so the rule still finishes and is marked fired.
      if ((this.assignTarget != null) && 
        (this.assignStatement != null))
        this.assignTarget.set(this.assignStatement.get());
    }
    catch (Exception e) {
      ShipsLog.out.asError(e);
    }
  }
}
