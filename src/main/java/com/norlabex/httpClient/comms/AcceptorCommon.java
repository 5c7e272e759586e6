package com.norlabex.httpClient.comms;

import com.norlabex.common.channel.http.requestTranslator.StandardPages;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.httpClient.comms.requests.QueryStringUtil;
import com.norlabex.httpClient.security.SecurityConfigUtil;
import com.norlabex.httpClient.security.config.NoCookiePage;
import com.norlabex.systemProperties.SystemProperties;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Utility methods for the acceptors: cookie support checks, query string
 * handling and no-cache headers.
 *
 */
public final class AcceptorCommon
{

  private static final String COOKIE_CHECK_REDIRECT = "Redirect";
  private static final String COOKIE_CHECK_NONE     = "None";

  /**
   * Read once when the class loads. A null property leaves the check enabled
   * (equalsIgnoreCase(null) is false) and the redirect check disabled.
   */
  private static String cookieCheckMethod
      = SystemProperties.getValue("webClient.cookieCheckMethod");

  private static boolean cookieCheckEnabled =
      !COOKIE_CHECK_NONE.equalsIgnoreCase(cookieCheckMethod);

  private static boolean useRedirectCheck =
      COOKIE_CHECK_REDIRECT.equalsIgnoreCase(cookieCheckMethod);

  public static enum COOKIE_STATUS
  {
    ENABLED,
    DISABLED,
    REDIRECTED
  }

  /**
   * Checks whether the current browser supports cookies. Returns ENABLED if
   * the check is disabled or cookies are present, DISABLED if the browser has
   * been forwarded to the 'no cookie page', and REDIRECTED if a redirect was
   * sent to test for (or confirm) cookie support.
   *
   * @param request the http request.
   * @param response the http response.
   */
  public static COOKIE_STATUS
      checkBrowserSupportsCookies(HttpServletRequest request,
      HttpServletResponse response, SecurityConfigUtil secureConfig)
  {
    if (!cookieCheckEnabled)
    {
      return COOKIE_STATUS.ENABLED;
    }

    boolean usingUnifiedAcceptor = request.getAttribute("UnifiedAcceptorRequest") != null;

    Cookie[] cookies = request.getCookies();
    boolean hasCookies = cookies != null && cookies.length > 0;

    String queryString = request.getQueryString();
    if (usingUnifiedAcceptor)
    {
      queryString = (String)request.getAttribute("UnifiedAcceptorQueryString");
    }
    // Only a trailing marker counts. appendParameterAndValueToQueryString always puts it last, so
    // the second leg of the check sees it there.
    boolean isCookieExpected = queryString != null && queryString.endsWith(CHECK_COOKIE_PARAMETER);

    // Any cookie counts, not only the check cookie. Cookies with no marker means this is a plain
    // visit, so no redirect is made.
    if (hasCookies && !isCookieExpected)
    {
      ShipsLog.out.asTrace("Browser supports cookies and we are at the original URL.");
      return COOKIE_STATUS.ENABLED;
    }
    else if (!hasCookies && isCookieExpected)
    {
      // client browser does not appear to support cookies
      ShipsLog.out.asFatal("Browser does not support cookies. Aborted for security reasons.");
      forwardToNoCookiePage(request, response, secureConfig);
      return COOKIE_STATUS.DISABLED;
    }

    // When the property is unset, the check stays on but this branch is off. Only the two outcomes
    // above can then fail or pass a request, and everything else is let through.
    if (!useRedirectCheck)
    {
      return COOKIE_STATUS.ENABLED;
    }

    // Cookies with the marker: strip the marker and send the browser back to the URL it first
    // asked for. No cookies and no marker: set a cookie and redirect with the marker added.
    if (hasCookies)
    {
      // the client supports cookies so we can redirect to the original URL
      ShipsLog.out.asTrace("Browser supports cookies and we are redirecting to the original URL.");
      queryString = removeParameterAndValueFromQueryString(queryString, CHECK_COOKIE_PARAMETER);
    }
    else
    {
      // there are no cookies on the request so we must send a cookie and redirect
      ShipsLog.out.asTrace("No cookies on the request, adding a cookie and redirecting.");
      createCookie(request, response);
      queryString = appendParameterAndValueToQueryString(queryString, CHECK_COOKIE_PARAMETER);
    }

    StringBuffer redirectURL = request.getRequestURL();
    if (usingUnifiedAcceptor)
    {
      redirectURL = new StringBuffer((String)request.getAttribute("forwardedFrom"));
    }
    // queryString is never null here. The remove call returns "" for null, and the append call
    // returns the marker alone.
    if (queryString.length() > 0)
    {
      redirectURL.append('?');
      redirectURL.append(queryString);
    }

    // setHeader replaces any earlier value, so neither leg of the check can be served from a
    // cached redirect.
    response.setHeader("Cache-Control", "no-cache, no-store");
    response.setHeader("Pragma", "no-cache");
    response.setHeader("Expires", "0");

    try
    {
      // A failed redirect is only logged. REDIRECTED is still returned, so the caller stops
      // handling the request either way.
      response.sendRedirect(redirectURL.toString());
    }
    catch (Exception exception)
    {
      ShipsLog.out.asError(exception);
    }
    return COOKIE_STATUS.REDIRECTED;
  }


  /**
   * The marker appended to and stripped from the query string. The cookie check matches it with
   * endsWith, so it must remain a single name=value pair.
   */
  static String CHECK_COOKIE_PARAMETER = "cookiesDisabled=true";

  /**
   * Creates a cookie to set on the client. The cookie name and value are specified 
   * below and the domain can be set via properties.
   */
  private static void createCookie(HttpServletRequest request, HttpServletResponse response)
  {
    Cookie dCookie = new Cookie( "CIBOODLE_CHECK", "COOKIE" );
    String subDomain = SystemProperties.getValue("webClient.cookieCheckDomain");
    if (subDomain != null && subDomain.equals("BEST_GUESS"))
    {
      String serverName = request.getServerName();
      int index = serverName.indexOf('.');
      if (index != -1)
      {
        String domainString = serverName.substring(index);
        dCookie.setDomain(domainString);
      }
    }
    else if (subDomain != null && !subDomain.equals(""))
    {
      dCookie.setDomain(subDomain);
    }
    response.addCookie(dCookie);
  }

  /**
   * Parses the query string into a map containing parameter to value relationships. 
   * If a parameter does not have a value then the map value will be null.
   */
  public static Map<String, String> parseQueryString(String queryString)
  {
    Map<String, String> map = new HashMap<String, String>();
    if (queryString != null)
    {
      // Both '&' and ';' separate pairs. Values are not URL-decoded, and a repeated name keeps its
      // last value.
      StringTokenizer stringTok = new StringTokenizer(queryString, "&;");
      while (stringTok.hasMoreTokens())
      {
        String paramValue = (String)stringTok.nextElement();
        int equalsIndex = paramValue.indexOf("=");
        // Example: "a=1;b;c=" gives a="1", b=null, c="". A token starting with '=' is stored whole
        // as a name with a null value.
        if (equalsIndex > 0)
        {
          String param = paramValue.substring(0, equalsIndex);
          String value = "";
          if (equalsIndex + 1 < paramValue.length())
          {
            value = paramValue.substring(equalsIndex + 1);
          }
          map.put(param, value);
        }
        else
        {
          // no value
          map.put(paramValue, null);
        }
      }
    }
    return map;
  }

  /**
   * Appends the specified parameter and value to the query string.
   */
  public static String appendParameterAndValueToQueryString(String queryString,
      String parameterAndValue)
  {
    // Null or empty input gives the pair with no leading '&'.
    if (queryString == null || queryString.length() == 0)
    {
      return parameterAndValue;
    }
    return queryString + '&' + parameterAndValue;
  }

  /**
   * Removes the specified parameter and value from the query string.
   */
  public static String removeParameterAndValueFromQueryString(String queryString,
      String parameterAndValue)
  {
    // A null query string becomes "", so callers can test length() without a null check.
    if (queryString == null)
    {
      return "";
    }
    // Matching ignores case, but the returned string keeps the caller's original case.
    String lowerQueryString = queryString.toLowerCase();
    String lowerParameterAndValue = parameterAndValue.toLowerCase();
    if (lowerQueryString.equals(lowerParameterAndValue))
    {
      return "";
    }

    int queryStringLength = queryString.length();
    int parameterLength = parameterAndValue.length();
    // An equal-length string that did not match above cannot contain the pair plus an '&'. This
    // check also keeps substring(0, parameterLength + 1) below in range.
    if (queryStringLength <= parameterLength) {
      // The parameterAndValue length exceeds the queryString length
      return queryString;
    }

    int endIndexIfAtStart = parameterLength + 1;
    if (lowerQueryString.substring(0, endIndexIfAtStart)
         .equals(lowerParameterAndValue + '&'))
    {
      return queryString.substring(endIndexIfAtStart);
    }

    // Example: "a=1&cookiesDisabled=true" has length 24 and the pair has length 20, so this is 24
    // - 21 = 3 and the result is "a=1".
    int startIndexIfAtEnd = queryStringLength - (1 + parameterLength);
    if (lowerQueryString.substring(startIndexIfAtEnd)
         .equals('&' + lowerParameterAndValue))
    {
      return queryString.substring(0, startIndexIfAtEnd);
    }

    int embeddedParameterIndex = lowerQueryString
        .indexOf('&' + lowerParameterAndValue + '&');
    // The leading '&' and the pair are dropped while the trailing '&' is kept, so "a=1&X&b=2"
    // becomes "a=1&b=2".
    if (embeddedParameterIndex > 0)
    {
      return queryString.substring(0, embeddedParameterIndex)
           + queryString.substring(embeddedParameterIndex + 1 + parameterLength);
    }

    // Only the first embedded occurrence is removed. The pair as a prefix of a longer value, as in
    // "X2", is left in place.
    return queryString;
  }

  /**
   * Returns the query string with the "killSession" parameter removed.
   *
   * @param request the http request object.
   */
  public static String getQueryStringWithoutKillSession(HttpServletRequest request)
  {
    return QueryStringUtil.stripParameterFromQueryString(request, "killSession");
  }

  /**
   * Forwards the http request and response to the 'no cookie page', which informs the user
   * that the browser must support cookies. The page configured in the security config is
   * used if there is one, otherwise the default 'no cookie page' is used.
   * 
   * @param request the http request.
   * @param response the http response.
   */
  public static void forwardToNoCookiePage(HttpServletRequest request,
      HttpServletResponse response, SecurityConfigUtil secureConfig)
  {
    String noCookiesUrl;
    NoCookiePage noCookiePage = null;
    if (secureConfig != null)
    {
      noCookiePage = secureConfig.getNoCookiePage(request);
    }
    if (noCookiePage != null)
    {
      noCookiesUrl = noCookiePage.getUri();
    }
    else
    {
      noCookiesUrl = StandardPages.getNoCookiePageUrl();
    }

    RequestDispatcher requestDispatcher = request.getRequestDispatcher(noCookiesUrl);
    try
    {
      // Forwarding fails if the response is already committed. Such failures are logged and not
      // rethrown.
      requestDispatcher.forward(request, response);
    }
    catch (Exception exception)
    {
      ShipsLog.out.asError(exception);
    }
  }

  /**
   * Adds HTTP headers to the response which will disable caching on the client.
   */
  public static void setNoCacheHeaders(HttpServletResponse response)
  {
    response.addHeader("Cache-Control", "no-cache, no-store");
    response.setHeader("Pragma", "no-cache"); // HTTP 1.0
    response.setHeader("Expires", "0");
    response.addHeader("Cache-Control", "private");
  }

  /**
   * Checks whether the kernel session bound to the given http session has timed out.
   * 
   * @return true if the kernel session is timed out.
   */
  public static boolean isKernelSessionTimedOut(HttpSession session)
  {
    // A session with no controller counts as not timed out.
    IUniversalController uc = (IUniversalController)session.getAttribute("controller");
    if (uc != null)
    {
      return uc.isSessionTimedOut();
    }
    return false;
  }

  /**
   * These setters change static state shared by every request and override the values read at
   * class load.
   */
  static void setCookieCheckEnabled(boolean enabled)
  {
    cookieCheckEnabled = enabled;
  }

  static boolean getCookieCheckEnabled()
  {
    return cookieCheckEnabled;
  }

  static void setRedirectCheckEnabled(boolean enabled)
  {
    useRedirectCheck = enabled;
  }

  static boolean getRedirectCheckEnabled()
  {
    return useRedirectCheck;
  }

}
