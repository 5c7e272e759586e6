/*
 * Guards access to configured processes: every GET and POST goes through doGet into doGetImpl,
 * which validates the request and finds the security config for the request URI. It then makes
 * sure the session holds a login form ID and an Authorisations object, and takes one of these
 * branches: master single sign-on, logout, master logout, the NO_SECURITY config, or a credential
 * check. Credentials come from form parameters, an external identity retriever or container user,
 * or the Authorization header, and are checked against a security store. On success an
 * Authorisation joins the session's Authorisations and the request is forwarded; failures lead to
 * a challenge, a login error page, or the expired and error pages chosen in doGet. Identity
 * retriever instances are cached in a static map shared by every instance of the class.
 */
package com.norlabex.httpClient.comms;

import com.norlabex.common.channel.ISessionState;
import com.norlabex.common.channel.http.AuthorisationHeaderUtil;
import com.norlabex.common.channel.http.requestTranslator.StandardPages;
import com.norlabex.common.channel.web.properties.WebClientProperties;
import com.norlabex.common.security.DummySecurityStore;
import com.norlabex.common.security.ISecurityStore;
import com.norlabex.common.security.SecurityStoreFactory;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.httpClient.security.Authorisation;
import com.norlabex.httpClient.security.Authorisations;
import com.norlabex.httpClient.security.Credentials;
import com.norlabex.httpClient.security.CredentialsReferred;
import com.norlabex.httpClient.security.SecurityConfigUtil;
import com.norlabex.httpClient.security.UserIdentity;
import com.norlabex.httpClient.security.UserIdentityReferred;
import com.norlabex.httpClient.security.UserIdentityRetriever;
import com.norlabex.httpClient.security.config.GeneralErrorPage;
import com.norlabex.httpClient.security.config.IdentityRetriever;
import com.norlabex.httpClient.security.config.LoginErrorPage;
import com.norlabex.httpClient.security.config.LoginPage;
import com.norlabex.httpClient.security.config.MasterSingleSignOn;
import com.norlabex.httpClient.security.config.RequestURIConfig;
import com.norlabex.httpClient.security.config.SecurityConfig;
import com.norlabex.httpClient.security.config.SessionExpiredPage;
import com.norlabex.httpClient.security.config.SingleSignOn;
import com.norlabex.systemProperties.SystemProperties;

import java.io.IOException;
import java.security.Principal;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Keeps no per-user state in fields; all login state lives in the session attributes "loginid",
 * "Authorisations" and "UserIdentity", which getNewSession carries over when the session is
 * replaced.
 */
public class SecureAcceptor extends AbstractSecureAcceptor {

  private static final long serialVersionUID = 8919161319003767536L;

  /**
   * Target of forwards for authorised requests that are not sent to a single sign-on logged-in
   * page, and for every NO_SECURITY request.
   */
  private static final String forwardURI = "/HttpAcceptor/";

  /**
   * Used as the Path attribute of the rewritten JSESSIONID cookie, not as a cookie Domain.
   */
  private static final String cookieDomain = "/GTConnect";

  /**
   * Cache of retriever instances keyed by class name, static so all servlet instances share one
   * set; a ConcurrentHashMap because concurrent requests read and fill it. Two threads missing at
   * once may each create an instance, and the later put wins.
   */
  private static Map<String, UserIdentityRetriever> identityRetrieverMap = new ConcurrentHashMap<String, UserIdentityRetriever>();

  /**
   * Asks the client to authenticate: form login sends the configured login page, or the standard
   * one, and keeps the default status; basic login adds a WWW-Authenticate header with the
   * config's realm and sets 401; any other login type, such as external, gets a bare 401.
   */
  private void challenge(
    HttpServletRequest request,
    HttpServletResponse response,
    int loginType)
    throws IOException {

    SecurityConfig config = configsUtil.getSecurityConfig(request);

    // Checked before the login type so that, with the property enabled, a kill-session request
    // loses its JSESSIONID cookie and is redirected to the clean URI instead of being challenged.
    if (isKillSession(request) &&
      SystemProperties.getValueAsBoolean("webClient.allowKillSession")) {
      AcceptorUtils.removeJSESSIONIDCookie(response);
      AcceptorUtils.redirectToCleanURI(request, response, "");
      return;
    }

    // Returns early so the 401 below is never set on a response carrying the login page.
    if (loginType == SecurityConfig.LOGINTYPE_FORM) {
      LoginPage loginPage = configsUtil.getLoginPage(request);
      String loginURI = StandardPages.getLoginPageUrl();
      if (loginPage != null) {
        loginURI = loginPage.getUri();
      }
      sendPage(request, response, loginURI);
      return;

    } else if (loginType == SecurityConfig.LOGINTYPE_BASIC) {
      response.setHeader(
          "WWW-Authenticate",
          "Basic realm=\"" + config.getRealm() + "\"");
    }

    response.setStatus(401);

  }

  /*
   * Combines the credentials on the request with any already held on the
   * session for the initial process. If the request carries a different
   * username, the session's authorisation for that process is revoked.
   */

  Credentials retrieveCredentials(HttpServletRequest request, int loginType,
                                  HttpServletResponse response) {
    Credentials sessionCredentials = null;
    Credentials requestCredentials = null;
    Credentials credentials = null;

    // Callers reach this after doGetImpl has put "Authorisations" on the session, which the lookup
    // below relies on.
    requestCredentials = retrieveCredentialsFromRequest(request, loginType, response);

    // A referred result is passed straight back without touching the session, so doGetImpl can
    // stop and leave the response as the retriever left it.
    if (requestCredentials instanceof CredentialsReferred) {
      return requestCredentials;
    }

    credentials = requestCredentials;

    HttpSession session = request.getSession();
    String processName = SecurityConfigUtil.getInitialProcess(request);
    Authorisations authorisations = (Authorisations) session
      .getAttribute("Authorisations");

    if (authorisations.isAuthorised(processName)) {
      sessionCredentials = authorisations.getCredentials(processName);
    }

    // Reached when both the session and the request carry credentials; the request's credentials
    // are returned even when the session's authorisation is revoked.
    if (sessionCredentials != null && requestCredentials != null) {
      String requestUsername =
        (requestCredentials.getUsername() == null) ? ""
          : requestCredentials.getUsername();
      String sessionUsername =
        (sessionCredentials.getUsername() == null) ? ""
          : sessionCredentials.getUsername();

      // Revokes when the names differ, unless the session name is empty and the request name is
      // not. Session "a" with request "b" revokes, and so does session "a" with request "".
      // Session "" with request "b" keeps the authorisation, because the first clause is false.
      if ((sessionUsername.length() != 0 || requestUsername.length() <= 0) &&
        !sessionUsername.equals(requestUsername)) {
        ShipsLog.out.asWarning("[Secure Acceptor] User: '" + requestUsername
          + "' logging out user '" + sessionUsername + "'");
        session.removeAttribute("controller");
        authorisations.removeAuthorisation(processName);
      }

    } else if (sessionCredentials != null) {

      // No credentials on this request, so the session's stored credentials are used, letting
      // later requests pass without re-sending a username and password.
      credentials = sessionCredentials;

    }

    return credentials;
  }

  /**
   * Returns null when nothing usable is present. Form login needs both the username and the
   * password parameter, and any login type other than form or external is read from the
   * Authorization header.
   */
  private Credentials retrieveCredentialsFromRequest(
    HttpServletRequest request,
    int loginType,
    HttpServletResponse response) {

    Credentials credentials = null;
    String username = null;
    String password = null;

    if (loginType == SecurityConfig.LOGINTYPE_FORM) {

      username = request.getParameter("gtxUsername");
      password = request.getParameter("gtxUserPassword");

      if (username != null && password != null) {
        credentials = new Credentials(username, password);
      }

    } else if (loginType == SecurityConfig.LOGINTYPE_EXTERNAL) {
      credentials = getExternalCredentials(request, response);

    } else {
      String authHeader = request.getHeader("Authorization");
      if (authHeader != null) {
        AuthorisationHeaderUtil.UserAuth auth = AuthorisationHeaderUtil.decode(authHeader);
        credentials = new Credentials(auth.username, auth.password);
      }
    }

    return credentials;
  }

  /**
   * Tries sources in order: the configured retriever class, then the container's remote user, then
   * the user principal's name, then empty anonymous credentials if the config allows it. It
   * returns null only when all of these fail, which makes doGetImpl challenge.
   */
  private Credentials getExternalCredentials(HttpServletRequest request,
                                             HttpServletResponse response) {
    SecurityConfig config = configsUtil.getSecurityConfig(request);
    IdentityRetriever identityRetriever = config.getIdentityRetriever();

    if (identityRetriever != null) {

      String classname = identityRetriever.getClassname();

      if (classname != null && classname.length() != 0) {
        ShipsLog.out.asTrace("[Secure Acceptor] Invoking user identity retriever.");
        UserIdentityRetriever retrieverImpl = getUserIdentityRetriever(classname);
        // If the retriever class could not be instantiated, this is null and control falls through
        // to the container identity checks.
        UserIdentity userIdentity = (retrieverImpl == null) ? null
          : retrieverImpl.getUserIdentity(request, response);

        if (userIdentity != null) {

          // Storing the identity on the session lets getNewSession carry it across session
          // renewal; logout removes it.
          if (request.getSession() != null) {
            request.getSession().setAttribute(
              "UserIdentity", userIdentity);
          }

          if (userIdentity instanceof UserIdentityReferred) {
            ShipsLog
              .out
              .asTrace("[Secure Acceptor] User identity retriever referred request.");
            // The referred marker makes both retrieveCredentials and doGetImpl return without
            // challenging or forwarding.
            return new CredentialsReferred();

          } else {

            ShipsLog.out.asTrace("[Secure Acceptor] User identity retriever returned user identity.");

            // The password is empty because external logins are never checked against a real
            // security store. The attributes are kept so checkForExternalAuthEvent can build the
            // userProperties request attribute.
            return new Credentials(
              userIdentity.getUsername(),
              "",
              userIdentity.getAttributes());
          }
        }
      }
    }

    String remoteUser = request.getRemoteUser();

    if (remoteUser != null) {
      return new Credentials(remoteUser, "");
    }

    Principal userPrincipal = request.getUserPrincipal();
    String principalName = null;

    if (userPrincipal != null) {
      principalName = userPrincipal.getName();
    }

    if (principalName != null) {
      return new Credentials(principalName, "");
    }

    if (config.getAllowAnonymousAccess()) {
      // Non-null empty credentials, so doGetImpl does not challenge the anonymous user.
      return new Credentials();
    }

    return null;
  }

  /**
   * Instantiates the class through its no-argument constructor on first use. A failure is logged
   * and null is returned without caching, so the next request tries again.
   */
  private UserIdentityRetriever getUserIdentityRetriever(String classname) {
    UserIdentityRetriever identityRetriever = identityRetrieverMap.get(classname);

    if (identityRetriever == null) {
      try {
        identityRetriever =
          (UserIdentityRetriever) Class.forName(classname).newInstance();
        identityRetrieverMap.put(classname, identityRetriever);
      } catch (Exception e) {
        ShipsLog.out.asError("Error when trying to instantiate " + classname);
        ShipsLog.out.asError(e);
      }
    }
    return identityRetriever;
  }

  /**
   * Runs three checks in order and logs only the first that fails; false makes doGetImpl send the
   * general error page. A non-null path info means extra path after the servlet mapping, such as a
   * trailing slash.
   */
  private boolean validate(HttpServletRequest request) {
    boolean valid = true;
    boolean securityOn = SystemProperties.getInstance().getValueAsBoolean(
      "webClient.security.securityOn");
    String initialProcess = request.getParameter("gtxInitialProcess");

    if (!securityOn) {
      ShipsLog
        .out
        .asError(
          "",
          "Illegal state for using SecureHttpAcceptor. Security not enabled in SystemProperties");
      valid = false;

    } else if (initialProcess == null) {
      ShipsLog
        .out
        .asError("", "Impossible initial process identification");
      valid = false;

    } else if (request.getPathInfo() != null) {
      ShipsLog.out.asError("",
                           "Invalid '/' character at the end of the SecureHttpAcceptor URL");
      valid = false;
    }

    return valid;
  }

  /*
   * Detects a login POST whose login form ID no longer matches the one held
   * on the session, e.g. a resubmitted old login form.
   */
  private boolean isStaleLoginPost(HttpServletRequest request) {
    HttpSession session = request.getSession();

    String incomingLoginID = request.getParameter("loginid");

    // Requests without a loginid parameter, such as basic, external or plain GET requests, are
    // never treated as stale.
    if (incomingLoginID == null) {
      return false;
    }

    String currentLoginID = (String) session.getAttribute("loginid");

    // Only the incoming value is trimmed; the session value is stored untrimmed by
    // createLoginFormID.
    if (currentLoginID.equals(incomingLoginID.trim())) {
      return false;
    } else {
      ShipsLog.out.asInfo("[Secure Acceptor] Stale login POST detected");
      return true;
    }
  }

  /**
   * Mixes the session ID hash with a hash of the current time, so the result changes with each new
   * session. The int sum may overflow and wrap, and the result is the decimal string of another
   * hash, possibly negative. For example, hashes 100 and 23 give code "123", whose hash
   * 49*961+50*31+51 returns "48690".
   */
  private String createLoginFormID(HttpServletRequest request) {
    HttpSession session = request.getSession();
    int sessionIdHash = session.getId().hashCode();
    int timestampHash = String.valueOf(System.currentTimeMillis()).hashCode();
    String code = String.valueOf(timestampHash + sessionIdHash);
    return String.valueOf(code.hashCode());
  }

  /**
   * Order matters: encoding and headers first, then validation and config lookup, session expiry
   * handling, session setup, single sign-on, logout, NO_SECURITY, and finally credential checks
   * and the forward. IllegalStateException is thrown on purpose to reach the expired page in
   * doGet.
   */
  private void doGetImpl(HttpServletRequest request,
                         HttpServletResponse response) throws IOException,
    ServletException, IllegalStateException {

    // Must run before any getParameter call below, or form parameters would already be decoded
    // with another charset.
    if (request.getCharacterEncoding() == null) {
      request.setCharacterEncoding("UTF-8");
    }

    setUniversalResponseHeaders(response);

    if (response.getContentType() == null) {
      response.setContentType("text/html;charset=UTF-8");
    }
    setNoCacheHeaders(response);
    /*
     * Retrieve a security configuration associated with the request and also the
     * associated initial process name.
     */
    SecurityConfig config = configsUtil.getSecurityConfig(request);
    String initialProcess = request.getParameter("gtxInitialProcess");

    // Retrieve general error page for suitable errors
    GeneralErrorPage generalErrorPage = configsUtil
      .getGeneralErrorPage(request);

    // Falls back from the page configured for this request to the global error page.
    if (generalErrorPage == null) {
      generalErrorPage = configsUtil.getConfigs().getErrorPage();
    }

    if (!validate(request)) {
      sendErrorPage(request, response, generalErrorPage);
      return;
    }

    if (config == null || initialProcess == null) {

      ShipsLog
        .out
        .asError(
          "[Secure Acceptor] Illegal state. Couldn't retrieve a security configuration.\n Initial process may not be defined in requestURI ["
            + request.getRequestURI() + "]");

      sendErrorPage(request, response, generalErrorPage);
      return;
    }

    RequestURIConfig requestURIConfig = configsUtil
      .getRequestURIConfig(request);

    if (requestURIConfig == null) {
      ShipsLog
        .out
        .asError(
          "[Secure Acceptor] Illegal state. Couldn't retrieve a security configuration for secured process. "
            + initialProcess);
      // The ServletException reaches doGet's general handler, which forwards to the error page and
      // invalidates the session.
      throw new ServletException("No configuration found for URI: ["
        + request.getRequestURI() + "]");
    }

    if (AcceptorCommon.checkBrowserSupportsCookies(
      request,
      response,
      configsUtil) != AcceptorCommon.COOKIE_STATUS.ENABLED) {
      /*
       * We send the page and return without acting on the request because we
       * don't have the required session cookies to process the request.
       */
      return;
    }

    // Uses getSession(false) so the expiry checks never create a session. A request carrying
    // gtxReserved_actionString with no session throws, which doGet answers with the expired page.
    HttpSession session = request.getSession(false);
    if (session == null && request.getParameter("gtxReserved_actionString") != null) {
      // AJAX request but session has gone.. 
      throw new IllegalStateException();
    }
    
    if (session != null) {
      // A session marked for expiry is invalidated either way. When its state retains all
      // displayed forms the response is left empty; otherwise the thrown IllegalStateException
      // sends the expired page.
      if (session.getAttribute("markedForExpiry") != null) {
        ISessionState sessionState = null;
        sessionState = (ISessionState)session.getAttribute("SessionState");
        // marked for expiry
        if (sessionState != null && sessionState.shouldRetainAllDisplayedForms()) {
          // AJAX
          ShipsLog.out.asDebug("Killing AJAX session marked for expiry");
          session.invalidate();
          return;
          
        } else {
          // marked for expiry, throw ISE to get expired page
          ShipsLog.out.asDebug("Killing AJAX session marked for expiry");
          session.invalidate();
          throw new IllegalStateException();
        }
      }
    }
    
    // From here on a session exists, created if the checks above found none.
    session = request.getSession(true);
    String sessionId = getSessionID(request);

    enhanceSessionCookie(request, response);

    // Set once per session and copied by getNewSession, so a login form rendered before renewal
    // still matches in isStaleLoginPost.
    if (session.getAttribute("loginid") == null) {
      session.setAttribute("loginid", createLoginFormID(request));
    }

    if (session.getAttribute("Authorisations") == null) {
      /*
       * New session initialisation: Requires an "Authorisations" session
       * attribute. The same object is carried over when the session is
       * replaced after login.
       */
      Authorisations authorisations = new Authorisations();
      session.setAttribute("Authorisations", authorisations);
      ShipsLog.out.asDebug("\"Authorisations\" session attribute has been placed in session " + sessionId);
    }

    Authorisations authorisations =
      (Authorisations) session.getAttribute("Authorisations");

    boolean loggingIn = false;
    // No authorisation yet means this request is a login; after success it triggers session
    // renewal.
    if (authorisations.size() == 0) {
      loggingIn = true;
    }

    /*
     * --------------------------------------------------------------------
     * 2. Master single sign-on: an authorised GET is sent to the logged-in page.
     * --------------------------------------------------------------------
     */
    RequestDispatcher rd = null;
    SingleSignOn sso = requestURIConfig.getSingleSignOn();
    // Under master single sign-on, a GET from a session with any secured authorisation goes
    // straight to the logged-in page, skipping logout and credential handling.
    if (sso instanceof MasterSingleSignOn) {
      MasterSingleSignOn masterSSO = (MasterSingleSignOn) sso;

      if (authorisations.hasSecuredAuthorisations()
        && request.getMethod().equals("GET")) {
        String loggedInPageURI = masterSSO.getLoggedInPage().getUri();
        rd = request.getRequestDispatcher(loggedInPageURI);
        rd.forward(request, response);
        return;
      }
    }

    int loginType = config.getLoginType();
    // Logout is tested before master logout, so a request carrying both parameters performs only
    // the process logout.
    boolean gtxLogout = request.getParameter("gtxLogout") != null;
    boolean masterGtxLogout = request.getParameter("masterGtxLogout") != null;

    /*
     * --------------------------------------------------------------------
     * 3. If the request is for a logout the revoke authorisation.
     * --------------------------------------------------------------------
     */
    if (gtxLogout) {
      logout(request, response);
      return;
    }
    /*
     * ----------------------------------------------------------------
     * 3. If the request is for a master logout the Invalidate the session.
     * ----------------------------------------------------------------
     */
    if (masterGtxLogout) {
      masterlogout(request, response);
      return;
    }

    // The NO_SECURITY config authorises without a store check, using empty credentials. When the
    // session is marked PortalAuthorised, it reads them through retrieveCredentials with login
    // type 1 instead of the config's type.
    if (config.getName().equals("NO_SECURITY")) {
      if (!authorisations.isAuthorised(initialProcess)) {
        Authorisation authorisation =
          new Authorisation(config.getName(), config.getSecuredProcesses());
        Credentials credentials = new Credentials("", "");

        if (session.getAttribute("PortalAuthorised") != null) {
          ShipsLog.out.asInfo("",
          "[Secure Acceptor] Authorisation from Portal Server detected for session ["
            + sessionId + "]");
          credentials = retrieveCredentials(request, 1,
                                            response);
        }

        authorisation.setCredentials(credentials);
        authorisations.addAuthorisation(authorisation);
      }

      // Every NO_SECURITY request is forwarded, whether or not it was just authorised.
      rd = request.getRequestDispatcher(forwardURI);
      setRequestAttributes(request, requestURIConfig.getRequestURI());
      rd.forward(request, response);
      return;
    }

    /*
     * ----------------------------------------------------------------
     * 4. Retrieve and validate any user credentials present on the request.
     * ----------------------------------------------------------------
     */

    ShipsLog.out.asTrace("[Secure Acceptor] Session: [" + sessionId + "] retrieving credentials.");

    // May revoke the session's authorisation for this process when the username changes, before
    // the check below.
    Credentials credentials = retrieveCredentials(request, loginType, response);

    if (credentials instanceof CredentialsReferred) {
      ShipsLog.out.asInfo("[Secure Acceptor] Session: [" + sessionId + "] authorisation referred.");
      return;
    }

    // Challenges when there are no credentials or when the login form ID is stale; the stale check
    // runs after credentials were read.
    if (credentials == null || isStaleLoginPost(request)) {

      ShipsLog
        .out
        .asInfo("[Secure Acceptor] Session: ["
          + sessionId
          + "] has not been authorised. Challenging...");

      challenge(request, response, loginType);
      return;
    }

    ShipsLog.out.asDebug("[Secure Acceptor] All info for authorisation attempt available");

    // An already authorised session counts as a successful login
    int errorcode = 1;

    // errorcode starts at 1, so an already authorised session skips the store and is forwarded.
    // Portal-authorised and external logins also get 1 without a store check; otherwise authorise
    // reads the credentials again and asks the store.
    if (!authorisations.isAuthorised(initialProcess)) {
      ShipsLog.out.asInfo("", "[Secure Acceptor] Attempting to authorise session ["
        + sessionId + "]");
      if (session.getAttribute("PortalAuthorised") != null) {
        ShipsLog.out.asInfo("",
        "[Secure Acceptor] Authorisation from Portal Server detected for session ["
          + sessionId + "]");
        errorcode = 1;

      } else {

        if (loginType == SecurityConfig.LOGINTYPE_EXTERNAL) {
          errorcode = 1;
        } else {
          errorcode = authorise(request, response);
        }

      }

      /* Add the authorisation to the session's authorisations object on success or licence failure */
      if (errorcode == 1
        || errorcode == 17
        || errorcode == 16) {
        // Codes 1, 16 and 17 add an authorisation; every other code leaves the session
        // unauthorised for this process.
        Authorisation authorisation =
          new Authorisation(config.getName(), config.getSecuredProcesses());
        authorisation.setCredentials(credentials);
        authorisations.addAuthorisation(authorisation);
      }
      // The result is recorded on the credentials for every attempt, including failures.
      credentials.setLoginResult(errorcode);
    } else {
      // An already authorised external session is re-synced with the identity the request now
      // carries.
      if (loginType == SecurityConfig.LOGINTYPE_EXTERNAL) {
        checkForExternalAuthEvent(
          request,
          response,
          initialProcess,
          authorisations);
      }
    }

    /*
     * ---------------------------------------------------
     * 5. Authorised users receive the requested resource.
     * ---------------------------------------------------
     */
    if (errorcode == 1 ||
      errorcode == 17 ||
      errorcode == 16) {

      // The same three codes that added an authorisation above also let the request through here.
      ShipsLog.out.asDebug("[Secure Acceptor] Session ["
        + sessionId + "] authorised...");

      sso = requestURIConfig.getSingleSignOn();
      String requestURI = requestURIConfig.getRequestURI();

      // On a first login the session is replaced by a new one with a new ID, and the cookie is
      // rewritten because the container issues a new Set-Cookie header.
      if (loggingIn) {
        session = getNewSession(request, session);
        enhanceSessionCookie(request, response);
      }

      // With single sign-on, a GET shows the logged-in page and any other method is forwarded to
      // forwardURI without storing the request URI. Without it, setRequestAttributes runs before
      // the forward.
      if (sso != null) {
        /* Handling user login */
        if (request.getMethod().equals("GET")) {

          String loggedInPageURI = sso.getLoggedInPage().getUri();
          rd = request.getRequestDispatcher(loggedInPageURI);
          ShipsLog.out.asDebug("[Secure Acceptor] GET request detected for uri ["
                               + requestURI + "]. Display page :["
                               + loggedInPageURI + "]");

          rd.forward(request, response);

        } else {
          ShipsLog.out.asDebug("[Secure Acceptor] POST request detected for uri ["
                               + requestURI + "]. Forward to :["
                               + forwardURI + "]");
          rd = request.getRequestDispatcher(forwardURI);
          rd.forward(request, response);
        }

      } else {

        /*
         * If there is no single login/logoff link, we just forward to the
         * requested page.
         */
        
        ShipsLog.out.asDebug("[Secure Acceptor] POST request detected for uri ["
            + requestURI + "]. Forward to :["
            + forwardURI + "]");
        
        rd = request.getRequestDispatcher(forwardURI);
        
        setRequestAttributes(request, requestURI);
        // Rewrites the cookie only if a Set-Cookie header is present at this point.
        enhanceSessionCookie(request, response);

        rd.forward(request, response);
      }

      return;

    } else {
      /*
       * ----------------------------------------------
       * 6. Unauthorised users receive an error...
       * ----------------------------------------------
       */

      if (loginType == SecurityConfig.LOGINTYPE_BASIC) {
        // A failed basic login is challenged again; other login types get the login error page
        // chosen by the code.
        challenge(request, response, loginType);
      } else {
        sendLoginErrorPage(request, response, errorcode);
      }
    }
  }

  /**
   * Handles only two transitions: an external identity newly present is copied into the session's
   * username and exposed as the userIdentity and userProperties request attributes, and an
   * identity that has gone is blanked. When both sides have an identity, or neither does, nothing
   * changes, even if the names differ.
   */
  void checkForExternalAuthEvent(HttpServletRequest request,
                                 HttpServletResponse response,
                                 String initialProcess,
                                 Authorisations authorisations) {
    Credentials requestCredentials = getExternalCredentials(request, response);
    Credentials sessionCredentials = authorisations
      .getCredentials(initialProcess);

    boolean sessionHasIdentity =
      (sessionCredentials != null &&
        sessionCredentials.getUsername() != null && sessionCredentials
        .getUsername().length() > 0);

    boolean requestHasIdentity =
      (requestCredentials != null &&
        requestCredentials.getUsername() != null && requestCredentials
        .getUsername().length() > 0);

    if (!sessionHasIdentity && requestHasIdentity) {
      sessionCredentials.setUsername(requestCredentials.getUsername());

      request.setAttribute("userIdentity",
                           requestCredentials.getUsername());
      String userPropertiesString = getUserPropertiesString(requestCredentials
        .getUserAttributes());
      request.setAttribute("userProperties",
                           userPropertiesString);
    }

    if (sessionHasIdentity && !requestHasIdentity) {
      // the external identity is gone, clear it from the session
      sessionCredentials.setUsername("");

      request.setAttribute("userIdentity", "");
    }

  }

  /**
   * Joins entries as key=value separated by commas in map iteration order, e.g. {role=x, dept=y}
   * gives "role=x,dept=y"; a null map gives "".
   */
  private String getUserPropertiesString(Map<String, String> userAttributes) {
    if (userAttributes == null) {
      return "";
    }

    StringBuilder sb = new StringBuilder();

    for (Map.Entry<String, String> entry : userAttributes.entrySet()) {

      if (sb.length() > 0) {
        sb.append(',');
      }

      sb.append(entry.getKey()).append('=').append(entry.getValue());
    }

    return sb.toString();
  }

  /**
   * Acts only when a Set-Cookie header is already present. It replaces the header with a
   * JSESSIONID cookie scoped to cookieDomain and marked HttpOnly, and also secure when the request
   * is HTTPS or secure cookies are forced. setHeader replaces all earlier Set-Cookie values.
   */
  protected void enhanceSessionCookie(HttpServletRequest request, HttpServletResponse response) {
    if (response.containsHeader("SET-COOKIE")) {
      final String sessionId = request.getSession(false).getId();
      if (sessionId!=null) {
        if (request.isSecure()
            || WebClientProperties.forceSecureSessionCookies()
            ) {
          response.setHeader("SET-COOKIE", "JSESSIONID=" + sessionId + "; Path=" + cookieDomain + "; secure; HttpOnly");
        }
        else {
          response.setHeader("SET-COOKIE", "JSESSIONID=" + sessionId + "; Path=" + cookieDomain + "; HttpOnly");
        }
      }
    }
  }

  /**
   * Replaces the session to obtain a new session ID, copying only loginid, Authorisations and
   * UserIdentity; every other attribute is dropped. The values are read before invalidate because
   * an invalidated session rejects attribute access.
   */
  public HttpSession getNewSession(HttpServletRequest request, HttpSession session) {
    ShipsLog.out.asDebug("[Secure Acceptor] Requesting new session id...");
    String currentSessionId = session.getId();
    String currentLoginID = (String) session.getAttribute("loginid");
    Authorisations authorisations = (Authorisations) session
      .getAttribute("Authorisations");
    UserIdentity userIdentity = (UserIdentity) session
      .getAttribute("UserIdentity");

    session.invalidate();
    HttpSession newSession = request.getSession(true);

    newSession.setAttribute("loginid", currentLoginID);
    newSession.setAttribute("Authorisations", authorisations);

    if (userIdentity != null) {
      newSession.setAttribute(
        "UserIdentity",
        userIdentity);
    }

    String newSesionId = newSession.getId();
    ShipsLog.out.asDebug("[Secure Acceptor] Invalidated session "
      + currentSessionId + ", new session ID is " + newSesionId);
    
    return newSession;
  }

  /**
   * Stores the request URI only for kill-session or URL-event requests that are not marked as
   * UnifiedAcceptorRequest.
   */
  void setRequestAttributes(HttpServletRequest request, String requestURI) {
    if ((isKillSession(request) &&
      !"true".equals(request.getAttribute("UnifiedAcceptorRequest")))
      || (checkRequestForURLEvent(request) &&
              !"true".equals(request.getAttribute("UnifiedAcceptorRequest")))) {

      AcceptorUtils.storeRequestURI(request, requestURI);
    }
  }

  /**
   * Revokes only this initial process's authorisation and clears the process objects; the session
   * and the authorisations of other processes remain. It then redirects to the single sign-on
   * redirect URI if one is configured, otherwise back to this URI, where the user is challenged
   * again.
   */
  private void logout(HttpServletRequest request, HttpServletResponse response)
    throws IOException {
    HttpSession session = request.getSession();
    String initialProcess = request.getParameter("gtxInitialProcess");

    Authorisations authorisations =
      (Authorisations) session.getAttribute("Authorisations");
    RequestURIConfig requestURIConfig = configsUtil
      .getRequestURIConfig(request);

    ShipsLog.out.asInfo("[Secure Acceptor] Logout request detected for requestURI: ["
                        + request.getRequestURI() + "]");
    Authorisation authorisation =
      authorisations.removeAuthorisation(initialProcess);

    if (authorisation != null) {
      ShipsLog.out.asInfo("[Secure Acceptor] Authorisation on ["
            + authorisation.getSecurityName()
          + "] for session [" + getSessionID(request) + "] revoked");
    }

    // Need to clear process objects (e,g pageBuilder) too

    session.removeAttribute("lastPageBuilder");
    session.removeAttribute("LastActiveProcessWindow");
    session.removeAttribute("controller");
    session.removeAttribute("LogicalSessionMappingListener");
    session.removeAttribute("UserIdentity");
    ShipsLog.out.asInfo("[SecureAcceptor] ProcessWindow for " + initialProcess
                        + " removed");

    String redirectURI = getRedirectURI(requestURIConfig);

    if (redirectURI != null) {
      ShipsLog.out.asInfo("",
      "[Secure Acceptor] Detected redirect page: " + redirectURI
        + " Redirecting there");
      response.sendRedirect(redirectURI);
    } else {
      /*
       * By default, we redirect to the initial login for this security
       * config.
       */
      String requestURI = request.getRequestURI();
      // For example, URI "/x/acc" and process "P" give "/x/acc?gtxInitialProcess=P".
      String defaultLoginURI = requestURI + "?gtxInitialProcess="
        + initialProcess;
      ShipsLog.out.asInfo(
        "",
        "[Secure Acceptor] Default redirect to initial login page: ["
          + defaultLoginURI + "]");
      response.sendRedirect(defaultLoginURI);
    }
  }

  /**
   * Unlike logout, invalidates the whole session, which ends the authorisations of every process
   * at once, then redirects the same way logout does.
   */
  private void masterlogout(HttpServletRequest request,
                            HttpServletResponse response) throws IOException {
    HttpSession session = request.getSession();
    String initialProcess = request.getParameter("gtxInitialProcess");

    RequestURIConfig requestURIConfig = configsUtil
      .getRequestURIConfig(request);

    ShipsLog
      .out
      .asInfo("[Secure Acceptor] Master Logout request detected for requestURI: ["
        + request.getRequestURI() + "]");

    session.invalidate();
    ShipsLog.out.asInfo("[Secure Acceptor] Session ["
      + getSessionID(request) + "] invalidated...");

    String redirectURI = getRedirectURI(requestURIConfig);

    if (redirectURI != null) {
      ShipsLog.out.asInfo("",
      "[Secure Acceptor] Detected redirect page: " + redirectURI
        + " Redirecting there");
      response.sendRedirect(redirectURI);
    } else {

      /*
       * By default, we redirect to the initial login for this security
       * config.
       */
      String requestURI = request.getRequestURI();
      String defaultLoginURI = requestURI + "?gtxInitialProcess="
        + initialProcess;
      ShipsLog.out.asInfo(
        "",
        "[Secure Acceptor] Default redirect to initial login page: ["
          + defaultLoginURI + "]");

      response.sendRedirect(defaultLoginURI);
    }
  }

  /**
   * Returning null makes both logout methods fall back to the default login redirect.
   */
  private String getRedirectURI(RequestURIConfig requestURIConfig) {
    if (requestURIConfig == null ||
      requestURIConfig.getSingleSignOn() == null) {
      ShipsLog.out.asWarning("[SecureAcceptor] SingleSignOn is null");
      return null;
    }
    
    return requestURIConfig.getSingleSignOn().getRedirectURI();
  }

  /**
   * An IllegalStateException, whether thrown by doGetImpl for a lost or expiring session or by a
   * container call on an invalidated session, leads to the expired page. Any other exception
   * forwards to the error page and then invalidates the session.
   */
  protected void doGet(HttpServletRequest request, HttpServletResponse response) {
    try {
      doGetImpl(request, response);
      
    } catch (IllegalStateException ex1) {
      ShipsLog.out.asDebug("[SecureAcceptor] Session ["
        + getSessionID(request) + "] has timed out");
      replyWithExpiredPage(request, response);
      
    } catch (Exception ex2) {
      ShipsLog.out.asError(ex2);
      try {
        RequestDispatcher rd = request.getRequestDispatcher(StandardPages
          .getErrorPageUrl(request));
        rd.forward(request, response);
        // Invalidating after the error forward drops any partial login state, so the next request
        // starts afresh.
        request.getSession().invalidate();
      } catch (Exception ex1) {
        ShipsLog.out.asError(ex1);
      }
    }
  }

  /**
   * Uses the expiry page configured for the request, or the standard one; forwarding errors are
   * only logged.
   */
  private void replyWithExpiredPage(HttpServletRequest request,
                                    HttpServletResponse response) {

    try {

      SessionExpiredPage page = configsUtil.getSessionExpiredPage(request);
      String uri = null;

      if (page != null && page.getUri() != null) {
        uri = page.getUri();

      } else {
        ShipsLog.out.asDebug("[SecureAcceptor] Request URI ["
          + request.getRequestURI() + "] has no expiry page association. Using default...");
        uri = StandardPages.getExpiredPageUrl(request);
      }

      RequestDispatcher rd = request.getRequestDispatcher(uri);
      rd.forward(request, response);

    } catch (IOException ioe) {
      ShipsLog.out.asError(ioe);
    } catch (ServletException se) {
      ShipsLog.out.asError(se);
    }
  }

  /**
   * Returns 0 when there are no credentials or the store throws, which doGetImpl treats as a
   * failure. The store's logout in finally ends the store session whether or not login succeeded.
   */
  private int authorise(HttpServletRequest request,
                        HttpServletResponse response) {
    SecurityConfig config = configsUtil.getSecurityConfig(request);
    int loginType = config.getLoginType();

    Credentials credentials = retrieveCredentials(request, loginType, response);

    int loginResult = 0;

    if (credentials == null) {
      ShipsLog
        .out
        .asWarning("[SecureAcceptor] Couldn't retrieve user credentials for request "
          + request.getRequestURI());
      return loginResult;
    }

    ISecurityStore securityStore = getSecurityStore(config);

    String username = credentials.getUsername();
    String password = credentials.getPassword();

    try {

      loginResult = securityStore.login(username, password);

    } catch (Exception ex) {
      ShipsLog.out.asError(ex);

    } finally {
      securityStore.logout();
    }

    return loginResult;
  }

  /**
   * Creates a new store on each call: external login gets a DummySecurityStore, other types the
   * provider from the config.
   */
  private ISecurityStore getSecurityStore(SecurityConfig config) {
    ISecurityStore store = null;

    if (config.getLoginType() == SecurityConfig.LOGINTYPE_EXTERNAL) {
      store = new DummySecurityStore();
    } else {
      store = SecurityStoreFactory.createStore(config.getSecurityProvider());
    }
    return store;
  }

  /**
   * POST shares the whole GET path; doGetImpl tells the two apart through getMethod where it
   * matters.
   */
  protected void doPost(HttpServletRequest request, HttpServletResponse response) {
    doGet(request, response);
  }

  /**
   * Uses the given page if present, otherwise the standard security-init error page.
   */
  private void sendErrorPage(HttpServletRequest request,
                             HttpServletResponse response,
                             GeneralErrorPage errorPage) {
    String uri = StandardPages.getSecurityInitErrorPageUrl();

    if (errorPage != null) {
      uri = errorPage.getUri();
    }
    sendPage(request, response, uri);
  }

  /**
   * Exposes errorCode to the page, and for code -1 with credentials also failedLogin, the store's
   * count plus one, e.g. 2 becomes 3. The page is chosen by initial process and code, falling back
   * to the standard unauthorised page.
   */
  private void sendLoginErrorPage(HttpServletRequest request,
                                  HttpServletResponse response,
                                  int errorcode) {

    SecurityConfig config = configsUtil.getSecurityConfig(request);
    int loginType = config.getLoginType();

    Credentials credentials = retrieveCredentials(request, loginType, response);

    // Find out whether the user has failed the password or there is /
    // have been another kind of failure.
    if (errorcode == -1 && credentials != null) {
      ISecurityStore securityStore = getSecurityStore(config);
      String username = credentials.getUsername();
      int failedLogin = securityStore.getFailedLogin(username);
      request.setAttribute("failedLogin", Integer.valueOf(failedLogin + 1));
    }

    request.setAttribute("errorCode", Integer.valueOf(errorcode));

    String initialProcess = request.getParameter("gtxInitialProcess");

    LoginErrorPage errorPage =
      configsUtil.getLoginErrorPage(initialProcess, request, errorcode);
    String uri = null;

    if (errorPage != null) {
      uri = errorPage.getUri();
    } else {
      uri = StandardPages.getUnauthorisedPageUrl();
      ShipsLog
        .out
        .asWarning("", "No error page association for error code: ["
                           + errorcode + "]");
    }

    sendPage(request, response, uri);
  }


}
