package com.norlabex.bizrules.engine.rules.attributes;

import FESI.Data.ESUndefined;
import FESI.Data.ESValue;

import com.norlabex.bizrules.engine.interfaces.IObserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A value holder; every set is passed on to the observers, so the conditions built over it
 * evaluate again.
 */
public class ESValueHolder implements IESValueHolder
{
  private final ESValue initialValue;
  private ESValue value;
  private final List observers = new ArrayList();

  /**
   * Creates a holder with no value yet: it holds undefined, which conditions treat as "not known"
   * and leave their result unchanged.
   */
  public ESValueHolder()
  {
    this(ESUndefined.theUndefined);
  }

  public ESValueHolder(ESValue initialValue)
  {
    this.initialValue = initialValue;
    this.value = initialValue;
  }

  public ESValue get()
  {
    return this.value;
  }

  public void set(ESValue value)
  {
    this.value = value;
    notifyObservers();
  }

  public void reset()
  {
    set(this.initialValue);
  }

  public void addObserver(IObserver observer)
  {
    this.observers.add(observer);
  }

  public void removeObserver(IObserver observer)
  {
    this.observers.remove(observer);
  }

  public void notifyObservers()
  {
    Iterator i = new ArrayList(this.observers).iterator();
    while (i.hasNext())
    {
      ((IObserver) i.next()).update();
    }
  }
}
