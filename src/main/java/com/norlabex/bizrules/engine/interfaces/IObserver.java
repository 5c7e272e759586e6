package com.norlabex.bizrules.engine.interfaces;

/**
 * Told when a subject it observes has changed.
 */
public interface IObserver
{
  public void update();
}
