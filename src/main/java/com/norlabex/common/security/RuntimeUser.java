package com.norlabex.common.security;

import java.io.Serializable;
import java.util.Date;

/**
 * An agent as the security store holds it.
 */
public class RuntimeUser implements Serializable
{
  private static final long serialVersionUID = 1L;

  public String username;

  public String password;

  public String fullname;

  public boolean disabled;

  /** Logins left after the password has expired. */
  public int grace;

  public int allowsConcurrentSessions;

  public boolean consistentIPOnly;

  public Date created;

  /** When the password expires; null for never. */
  public Date expires;

  public RuntimeUser(String username, String password, String fullname)
  {
    this.username = username;
    this.password = password;
    this.fullname = fullname;
  }
}
