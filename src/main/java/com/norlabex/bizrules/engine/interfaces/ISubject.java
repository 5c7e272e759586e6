package com.norlabex.bizrules.engine.interfaces;

/**
 * Something whose changes are reported to its observers.
 */
public interface ISubject
{
  public void addObserver(IObserver observer);

  public void removeObserver(IObserver observer);

  public void notifyObservers();
}
