package com.norlabex.httpClient.security;

import com.norlabex.common.security.SecurityProviderAdaptor;

/**
 * This login work for a simulated Test Rig environment.
 */
public class MockSecurityProvider extends SecurityProviderAdaptor
{

  /**
   * Returns 1 when the username equals the password, otherwise 12. A null username throws
   * NullPointerException.
   */
  public int login(String username, String password) throws Exception
  {
    // Simulate a login.
    if (username.equals(password))
    {
      return 1;
    }
    else
    {
      return 12;
    }
  }
}
