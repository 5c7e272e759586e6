package com.norlabex.common.security;

/**
 * The store for logins whose user an external identity retriever has already established: every
 * login succeeds and no login has failed.
 */
public class DummySecurityStore extends SecurityProviderAdaptor
{
  public int login(String username, String password)
  {
    return 1;
  }

  public int getFailedLogin(String username)
  {
    return 0;
  }
}
