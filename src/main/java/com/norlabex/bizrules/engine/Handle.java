package com.norlabex.bizrules.engine;

/**
 * Identifies an object in a stateful session's working memory by the name it is held under.
 */
public class Handle implements javax.rules.Handle
{
  private final String name;

  public Handle(String name)
  {
    this.name = name;
  }

  public String getName()
  {
    return this.name;
  }
}
