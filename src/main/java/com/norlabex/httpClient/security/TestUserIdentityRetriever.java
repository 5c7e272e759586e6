/*
 * Test retriever that returns the same fixed roles, full name and location for every request, with
 * the username taken from the sso.test.username system property and defaulting to ccagent.
 */
package com.norlabex.httpClient.security;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TestUserIdentityRetriever implements UserIdentityRetriever
{

  @Override
  public UserIdentity getUserIdentity(HttpServletRequest request, HttpServletResponse response)
  {
    Map<String, String> attributes = new HashMap<String, String>();
    attributes.put("roles", "agent,emailworker");
    attributes.put("full-name", "Agent Smith");
    attributes.put("location", "Glasgow");
    // Read on each call, so changing the property affects later identities.
    String username = System.getProperty("sso.test.username", "ccagent");
    return new UserIdentity(username, attributes);
  }
}
