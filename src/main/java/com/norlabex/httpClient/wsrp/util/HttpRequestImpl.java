/*
 * Builds an HttpServletRequest by hand: callers fill it through setters and addParameter, and code
 * written against the servlet request API reads it back through the standard getters. Headers,
 * attributes and parameters live in three Hashtables. Content length and content type are kept in
 * the header table under lowercase keys. Scheme, server name, port and remote host are all derived
 * from the URL parsed in setRequestURL, so that setter must run before any of those getters.
 * Methods with no backing state return fixed values such as null, 0 or false, and getSession(true)
 * hands out a DummyHttpSession that keeps nothing.
 */
package com.norlabex.httpClient.wsrp.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

public class HttpRequestImpl implements HttpServletRequest
{
  /**
   * Header values are keyed by the exact name given, and Hashtable lookups are case-sensitive, so
   * getHeader must use the same spelling. The table also holds the content-length Integer and the
   * content-type String.
   */
  Hashtable headers = new Hashtable();
  Hashtable attributes = new Hashtable();
  Hashtable parameters = new Hashtable();

  /**
   * Parsed form of requestURL; it stays null until setRequestURL succeeds.
   */
  URL url;
  String authType;
  Cookie[] cookies;
  String method;
  String pathInfo;
  String pathTranslated;
  String contextPath;
  String queryString;
  String remoteUser;
  String sessionID;
  String requestURI;
  StringBuffer requestURL;
  String servletPath;
  HttpSession session;
  String characterEncoding;
  Locale locale;
  /**
   * Only its values are used, by getLocales; the keys are ignored.
   */
  Hashtable locales;

  /**
   * Hashtable rejects null keys and values with a NullPointerException, so neither may be null
   * here, in setAttribute or in addParameter.
   */
  public void setHeader(String key, Object value)
  {
    headers.put(key, value);
  }

  public String getHeader(String name)
  {
    // The value is cast to String, so only headers stored as Strings can be read here;
    // content-length holds an Integer and is read through getContentLength.
    return (String)headers.get(name);
  }

  public long getDateHeader(String name)
  {
    return 0l;
  }

  public int getIntHeader(String name)
  {
    return 0;
  }

  public Enumeration getHeaders(String name)
  {
    // Ignores name and enumerates the values of every stored header.
    return headers.elements();
  }

  public Enumeration getHeaderNames()
  {
    return headers.keys();
  }

  public void removeHeader(String key)
  {
    headers.remove(key);
  }

  public Object getAttribute(String key)
  {
    return attributes.get(key);
  }

  public Enumeration getAttributeNames()
  {
    return attributes.keys();
  }

  public void setAttribute(String key, Object value)
  {
    attributes.put(key, value);
  }

  public void removeAttribute(String key)
  {
    attributes.remove(key);
  }

  /**
   * Stores one String per key, replacing any earlier value. Such entries are read with
   * getParameter, or with getParameterValues as a one-element array. getParameterValues returns
   * null for an absent key.
   */
  public void addParameter(String key, String value)
  {
    parameters.put(key, value);
  }

  public String getParameter(String key)
  {
    return (String)parameters.get(key);
  }

  public Enumeration getParameterNames()
  {
    return parameters.keys();
  }

  public String[] getParameterValues(String key)
  {
    Object value = parameters.get(key);
    // A single String from addParameter is wrapped in an array; any other stored value is cast to
    // String[] as it is.
    if (value instanceof String)
      return new String[] { (String)value };
    return (String[])value;
  }

  public Map getParameterMap()
  {
    // Returns the backing table itself, so entries put or removed through it change what
    // getParameter and getParameterValues see.
    return parameters;
  }

  public void setAuthType(String authType)
  {
    this.authType = authType;
  }

  public String getAuthType()
  {
    return authType;
  }

  public void setCookies(Cookie[] cookies)
  {
    this.cookies = cookies;
  }

  public Cookie[] getCookies()
  {
    return cookies;
  }

  public void setMethod(String method)
  {
    this.method = method;
  }

  public String getMethod()
  {
    return method;
  }

  public void setPathInfo(String pathInfo)
  {
    this.pathInfo = pathInfo;
  }

  public String getPathInfo()
  {
    return pathInfo;
  }

  public void setPathTranslated(String pathTranslated)
  {
    this.pathTranslated = pathTranslated;
  }

  public String getPathTranslated()
  {
    return pathTranslated;
  }

  public void setContextPath(String contextPath)
  {
    this.contextPath = contextPath;
  }

  public String getContextPath()
  {
    return contextPath;
  }

  public void setQueryString(String queryString)
  {
    this.queryString = queryString;
  }

  public String getQueryString()
  {
    return queryString;
  }

  public void setRemoteUser(String remoteUser)
  {
    this.remoteUser = remoteUser;
  }

  public String getRemoteUser()
  {
    return remoteUser;
  }

  public boolean isUserInRole(String role)
  {
    return false;
  }

  public Principal getUserPrincipal()
  {
    return null;
  }

  public void setSessionID(String id)
  {
    sessionID = id;
  }

  public String getRequestedSessionId()
  {
    return sessionID;
  }

  public void setRequestURI(String uri)
  {
    requestURI = uri;
  }

  public String getRequestURI()
  {
    return requestURI;
  }

  public void setRequestURL(StringBuffer url)
  {
    requestURL = url;
    // On a malformed URL the trace is printed and the earlier url, possibly null, is kept, while
    // requestURL still takes the new buffer.
    try {
      this.url = new URL(url.toString());
    } catch(Exception ex) {ex.printStackTrace();}
  }

  public StringBuffer getRequestURL()
  {
    return requestURL;
  }

  public void setServletPath(String servletPath)
  {
    this.servletPath = servletPath;
  }

  public String getServletPath()
  {
    return servletPath;
  }

  public void setSession(HttpSession session)
  {
    this.session = session;
  }

  public HttpSession getSession(boolean create)
  {
    // Each call with create true returns a fresh DummyHttpSession that is not stored, so the
    // session field and getSession() are unaffected.
    if (create)
      return new DummyHttpSession();
    return session;
  }

  public HttpSession getSession()
  {
    return session;
  }

  public boolean isRequestedSessionIdValid()
  {
    return true;
  }

  public boolean isRequestedSessionIdFromCookie()
  {
    return false;
  }

  public boolean isRequestedSessionIdFromURL()
  {
    return false;
  }

  public boolean isRequestedSessionIdFromUrl()
  {
    return false;
  }

  public String getCharacterEncoding()
  {
    return characterEncoding;
  }

  public void setCharacterEncoding(String encoding)
    throws UnsupportedEncodingException
  {
    // The name is stored without being checked, so this never throws despite its declaration.
    this.characterEncoding = encoding;
  }

  public void setContentLength(Integer length)
  {
    headers.put("content-length", length);
  }

  public int getContentLength()
  {
    // Requires setContentLength first; with no entry the lookup yields null and unboxing it fails.
    Integer in = (Integer)headers.get("content-length");
    return in.intValue();
  }

  public void setContentType(String type)
  {
    headers.put("content-type", type);
  }

  public String getContentType()
  {
    return (String)headers.get("content-type");
  }

  public ServletInputStream getInputStream()
    throws IOException
  {
    return null;
  }

  public String getProtocol()
  {
    // Returns the URL scheme, for example http, rather than a protocol version; like the getters
    // below, it dereferences url, so setRequestURL must have succeeded.
    return url.getProtocol();
  }

  public String getScheme()
  {
    return url.getProtocol();
  }

  public String getServerName()
  {
    return url.getHost();
  }

  public int getServerPort()
  {
    // java.net.URL returns -1 when no port follows the host in the URL.
    return url.getPort();
  }

  public BufferedReader getReader()
    throws IOException
  {
    return null;
  }

  public String getRemoteAddr()
  {
    // Reports the URL host, the same value as getServerName, since no client address is recorded.
    return url.getHost();
  }

  public String getRemoteHost()
  {
    return url.getHost();
  }

  public void setLocale(Locale locale)
  {
    this.locale = locale;
  }

  public Locale getLocale()
  {
    return locale;
  }

  public void setLocales(Hashtable locales)
  {
    this.locales = locales;
  }

  public Enumeration getLocales()
  {
    // Requires setLocales first; a null table fails here.
    return locales.elements();
  }

  public int getLocalPort()
  {
    return 0;
  }

  public boolean isSecure()
  {
    return false;
  }

  public RequestDispatcher getRequestDispatcher(String path)
  {
    return null;
  }

  public String getRealPath(String path)
  {
    return null;
  }

  /**
   * Session returned by getSession(true): every setter does nothing and every getter returns null,
   * 0 or false, so attributes set on it are not retained.
   */
  static class DummyHttpSession implements HttpSession
  {
    public long getCreationTime()
    {
      return 0l;
    }

    public java.lang.String getId()
    {
      return null;
    }

    public long getLastAccessedTime()
    {
      return 0l;
    }

    public ServletContext getServletContext()
    {
      return null;
    }

    public void setMaxInactiveInterval(int interval)
    {
    }

    public int getMaxInactiveInterval()
    {
      return 0;
    }

    public javax.servlet.http.HttpSessionContext getSessionContext()
    {
      return null;
    }

    public Object getAttribute(java.lang.String name)
    {
      return null;
    }

    @Deprecated
	public Object getValue(java.lang.String name)
    {
      return null;
    }

    public Enumeration getAttributeNames()
    {
      return null;
    }

    public java.lang.String[] getValueNames()
    {
      return null;
    }

    public void setAttribute(java.lang.String name, java.lang.Object value)
    {
    }

    @Deprecated
	public void putValue(java.lang.String name, java.lang.Object value)
    {
    }

    public void removeAttribute(java.lang.String name)
    {
    }

    @Deprecated
	public void removeValue(java.lang.String name)
    {
    }

    public void invalidate()
    {
    }

    public boolean isNew()
    {
      return false;
    }
  }

  @Override
  public String getLocalAddr() {
    return null;
  }

  @Override
  public String getLocalName() {
    return null;
  }

  @Override
  public int getRemotePort() {
    return 0;
  }
}
