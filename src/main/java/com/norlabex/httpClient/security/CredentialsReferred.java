/*
 * Credentials with both values null, built without arguments.
 */
package com.norlabex.httpClient.security;

public class CredentialsReferred extends Credentials
{
  private static final long serialVersionUID = -6197904768975642791L;

  public CredentialsReferred()
  {
    super(null, null);
  }

}
