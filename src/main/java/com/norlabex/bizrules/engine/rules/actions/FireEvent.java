/*
 * Action that posts a named event to the engine session when its rule fires.
 */
package com.norlabex.bizrules.engine.rules.actions;

import com.norlabex.bizrules.engine.driver.InferenceEngine;

public class FireEvent
  implements IAction
{
  private String eventName;
  private InferenceEngine session;

  public FireEvent(InferenceEngine session)
  {
    this.session = session;
  }

  public void setEvent(String eventName) {
    this.eventName = eventName;
  }

  /**
   * Posts the name last given to setEvent, or null if none was given.
   */
  public void fire() {
    this.session.postEvent(this.eventName);
  }
}
