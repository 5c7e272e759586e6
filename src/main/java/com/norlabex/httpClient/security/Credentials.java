package com.norlabex.httpClient.security;

import java.io.Serializable;
import java.util.Map;

/**
 * The username, password and user attributes a request logs in with, and the result of that
 * login.
 */
public class Credentials implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String username;

  private String password;

  private Map<String, String> userAttributes;

  /** Integer.MIN_VALUE until a login result is set. */
  private int loginResult = Integer.MIN_VALUE;

  public Credentials()
  {
  }

  public Credentials(String username, String password)
  {
    this.username = username;
    this.password = password;
  }

  public Credentials(String username, String password, Map<String, String> userAttributes)
  {
    this(username, password);
    this.userAttributes = userAttributes;
  }

  public String getUsername()
  {
    return username;
  }

  public void setUsername(String username)
  {
    this.username = username;
  }

  public String getPassword()
  {
    return password;
  }

  public Map<String, String> getUserAttributes()
  {
    return userAttributes;
  }

  public int getLoginResult()
  {
    return loginResult;
  }

  public void setLoginResult(int loginResult)
  {
    this.loginResult = loginResult;
  }
}
