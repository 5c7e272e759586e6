/*
 * A UserIdentity whose name and attributes are both null.
 */
package com.norlabex.httpClient.security;

public class UserIdentityReferred extends UserIdentity
{
  public UserIdentityReferred()
  {
    super(null, null);
  }
}
