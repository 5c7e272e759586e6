package com.norlabex.bizrules.engine.api;

/**
 * An object handed to a rule session under the name of the field it is meant for.
 */
public class NamedObject
{
  private final String name;
  private final Object object;

  public NamedObject(String name, Object object)
  {
    this.name = name;
    this.object = object;
  }

  public String getName()
  {
    return this.name;
  }

  public Object getObject()
  {
    return this.object;
  }
}
