/*
 * Test retriever that builds the identity from the user request parameter. A non-empty value gets
 * a registeredUser role and a fixed location. A missing or empty one yields an identity with that
 * null or empty name and null attributes.
 */
package com.norlabex.httpClient.security;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TestUserParamIdentityRetriever implements UserIdentityRetriever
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
    userIdentity = new UserIdentity(username, attributes);
    
    return userIdentity;
  }

}
