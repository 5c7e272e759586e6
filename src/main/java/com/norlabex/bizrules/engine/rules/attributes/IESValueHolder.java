package com.norlabex.bizrules.engine.rules.attributes;

import FESI.Data.ESValue;

import com.norlabex.bizrules.engine.interfaces.ISubject;

/**
 * Holds one value of a rule book (a field, a literal or a condition's result) and tells its
 * observers when the value is set.
 */
public interface IESValueHolder extends ISubject
{
  public ESValue get();

  public void set(ESValue value);

  /**
   * Sets the value back to the one the holder was created with.
   */
  public void reset();
}
