/*
 * Contract for deriving a UserIdentity from a servlet request and its response.
 */
package com.norlabex.httpClient.security;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface UserIdentityRetriever
{
  UserIdentity getUserIdentity(HttpServletRequest request, HttpServletResponse response);
}
