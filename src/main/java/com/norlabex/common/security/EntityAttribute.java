package com.norlabex.common.security;

import java.io.Serializable;

/**
 * A named value held for an agent or a group, with the time it was set.
 */
public class EntityAttribute implements Serializable
{
  private static final long serialVersionUID = 1L;

  private final String entity;

  private final String entityType;

  private final String attribute;

  private String value;

  private long timestamp;

  /**
   * @param entity the agent or group name
   * @param entityType "Agent" or "Group"
   */
  public EntityAttribute(String entity, String entityType, String attribute, String value, long timestamp)
  {
    this.entity = entity;
    this.entityType = entityType;
    this.attribute = attribute;
    this.value = value;
    this.timestamp = timestamp;
  }

  public String getEntity()
  {
    return entity;
  }

  public String getEntityType()
  {
    return entityType;
  }

  public String getAttribute()
  {
    return attribute;
  }

  public String getValue()
  {
    return value;
  }

  public void setValue(String value)
  {
    this.value = value;
  }

  public long getTimestamp()
  {
    return timestamp;
  }

  public void setTimestamp(long timestamp)
  {
    this.timestamp = timestamp;
  }
}
