package com.norlabex.common.security;

import java.io.Serializable;

/**
 * A group of agents as the security store holds it.
 */
public class RuntimeGroup implements Serializable
{
  private static final long serialVersionUID = 1L;

  /** The store's id of the group; -1 when it has none yet. */
  public int ID = -1;

  public String groupname;

  public String description;

  /** The name of the group's master agent. */
  public String master;

  public RuntimeGroup(String groupname, String description)
  {
    this.groupname = groupname;
    this.description = description;
  }
}
