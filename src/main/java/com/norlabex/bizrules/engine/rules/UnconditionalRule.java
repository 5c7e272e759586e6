/*
 * Holds one rule's actions and firing state for the engines' selection loop. fire runs the actions
 * in the order they were added, then sets the fired flag. canFire lets the rule go again only if
 * it has not fired or fire-often is set, and reset clears the flag. priority is read by
 * Prioritiser and starts at 0.
 */
package com.norlabex.bizrules.engine.rules;

import com.norlabex.bizrules.engine.driver.InferenceEngine;
import com.norlabex.bizrules.engine.rules.actions.IAction;
import com.norlabex.common.bpd.base.Rule;
import com.norlabex.common.kdi.locations.Location;
import com.norlabex.common.kdi.locations.RuleLocation;
import com.norlabex.debug.IKernelDebug;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UnconditionalRule
{
  protected List actions;
  protected int priority;
  protected InferenceEngine session;
  protected Rule rule;
  private boolean fired;
  private boolean fireOften;

  public UnconditionalRule(InferenceEngine session, Rule rule)
  {
    this.session = session;
    this.rule = rule;
    this.actions = new ArrayList();
    this.fired = false;
  }

  public void setFireOften(boolean fireOften)
  {
    this.fireOften = fireOften;
  }

  public boolean getFirePolicy() {
    return this.fireOften;
  }

  public void setPriority(int priority) {
    this.priority = priority;
  }

  public int getPriority() {
    return this.priority;
  }

  public void addAction(IAction action) {
    this.actions.add(action);
  }

  /**
   * When a debug-enabled client is attached, the rule's location is reported to checkDebugRequests
   * before any action runs.
   */
  public void fire()
  {
    if ((this.session.getClient() != null) && (((IKernelDebug)this.session.getClient()).debugEnabled()))
    {

      Location location = new RuleLocation(this.session.getRulebookURL(), this.rule.getName());

      ((IKernelDebug)this.session.getClient()).setPosition(this.rule.getName());

      ((IKernelDebug)this.session.getClient()).checkDebugRequests(location, null);
    }

    Iterator i = this.actions.iterator();
    while (i.hasNext()) {
      IAction action = (IAction)i.next();
      // An exception from an action stops the remaining actions and leaves fired false, since the
      // flag is set only after the loop.
      action.fire();
    }
    this.fired = true;
  }

  /**
   * Example: an unfired rule returns true; after fire it returns false unless setFireOften(true)
   * was called.
   */
  public boolean canFire() {
    return (!this.fired) || (this.fireOften);
  }

  /**
   * Clears only the fired flag; priority, policy and actions stay.
   */
  public void reset() {
    this.fired = false;
  }

  public boolean hasFired() {
    return this.fired;
  }

  public String getName() {
    return this.rule.getName();
  }
}
