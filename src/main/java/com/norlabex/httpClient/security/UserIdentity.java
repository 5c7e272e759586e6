package com.norlabex.httpClient.security;

import java.io.Serializable;
import java.util.Map;

/**
 * A user identified by an identity retriever (EXTERNAL login), with the attributes it supplied.
 */
public class UserIdentity implements Serializable
{
  private static final long serialVersionUID = 1L;

  private final String username;

  private final Map<String, String> attributes;

  public UserIdentity(String username, Map<String, String> attributes)
  {
    this.username = username;
    this.attributes = attributes;
  }

  public String getUsername()
  {
    return username;
  }

  public Map<String, String> getAttributes()
  {
    return attributes;
  }
}
