/*
 * Test retriever that answers every request with a new UserIdentityReferred, so the identity
 * carries a null name and null attributes whatever the request holds.
 */
package com.norlabex.httpClient.security;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TestIdentityRetrieverUserIdentityReferred implements UserIdentityRetriever
{

  @Override
  public UserIdentity getUserIdentity(HttpServletRequest request, HttpServletResponse response)
  {
    UserIdentity userIdentity;
    
    String username = request.getParameter("user");    
    Map<String, String> attributes = null;
    if (username != null && username.length() > 0)
    {
      attributes = new HashMap<String, String>();
      attributes.put("roles", "registeredUser");
      attributes.put("location", "Glasgow");
    }
    
    userIdentity = new UserIdentityReferred();
    
    return userIdentity;
  }

}
