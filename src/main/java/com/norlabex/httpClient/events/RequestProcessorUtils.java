/*
 * Prepares the kernel side of an HTTP client session. It picks the login credentials for a
 * request, obtains a controller for the HTTP session, and initialises that controller by building
 * kernel and EJB initialisation values and connecting a client connector. initialiseController
 * needs both a Credentials object, as getCredentials returns, and a controller, as getController
 * returns, and it stores the resulting connected client in the HTTP session. checkVxmlLogging
 * optionally opens a per-session VXML log. One shared instance is reached through getInstance and
 * can be replaced with setInstance, and a class-wide counter gives new controllers distinct
 * identifiers.
 */
package com.norlabex.httpClient.events;

import com.norlabex.common.channel.http.AuthorisationHeaderUtil;
import com.norlabex.common.channel.http.requestTranslator.KernelInitialisation;
import com.norlabex.common.channel.platform.IAgent;
import com.norlabex.common.channel.web.properties.WebClientProperties;
import com.norlabex.common.comms.ConnectedClient;
import com.norlabex.common.comms.ConnectedClientIdentifier;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.ServerBusyException;
import com.norlabex.common.comms.UniversalControllerException;
import com.norlabex.common.comms.initialisation.ProcEngEJBInitVals;
import com.norlabex.common.util.DateUtil;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.common.util.logging.vxml.VxmlLog;
import com.norlabex.httpClient.cache.SessionState;
import com.norlabex.httpClient.exceptions.ProcessingException;
import com.norlabex.httpClient.security.Authorisations;
import com.norlabex.httpClient.security.Credentials;
import com.norlabex.j2ee.comms.AJAXClientInterface;
import com.norlabex.j2ee.comms.ClientConnectorFactory;
import com.norlabex.j2ee.comms.Handler;
import com.norlabex.j2ee.comms.IClientConnector;
import com.norlabex.j2ee.comms.UniversalControllerFactory;
import com.norlabex.systemProperties.SystemProperties;

import java.rmi.RemoteException;
import java.util.HashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Internal HELPER utility class that contains the common methods needed for
 * request processors.<BR>
 * <BR>
 * This utility class bridges the 'kernel' request processing to the 'client'
 * request processing.
 */
public class RequestProcessorUtils
{
  /**
   * Shared instance, created lazily by getInstance or set through setInstance; it stays null until
   * one of these runs.
   */
  private static RequestProcessorUtils instance = null;
  /**
   * Next suffix for new controller identifiers; it starts at 1, only grows, and is read and
   * incremented under the class lock in getController.
   */
  private static long sessionIDInc = 1;


  /**
   * Returns the shared instance, creating a plain RequestProcessorUtils on first use when none was
   * set; a subclass installed with setInstance is returned instead.
   */
  public static RequestProcessorUtils getInstance()
  {
    if (instance == null) {
      instance = new RequestProcessorUtils();
    }
    return instance;
  }


  /**
   * Replaces the shared instance for all later getInstance calls, so a subclass overriding
   * decodeAuthorisationHeader or createVxmlLog set here is what callers get; passing null makes
   * the next getInstance create a default instance.
   */
  public static void setInstance(RequestProcessorUtils utils)
  {
    instance = utils;
  }


  /**
   * Obtain a controller for this httpSession.
   */
  public IUniversalController getController(IUniversalController usedController,
                                            ServletContext acceptorContext,
                                            HttpSession userSession,
                                            String handlerName,
                                            String username,
                                            String clientIPAddress)
                             throws ServerBusyException, ProcessingException
  {
    IUniversalController controller;

    try {
      // A non-null usedController is reused and rebound to the current HTTP session id instead of
      // creating a new one, so no counter value is consumed.
      if (usedController != null) {
        // this is a recovering client, so reuse old controller
        controller = usedController;
        controller.reuse(userSession.getId());
      } else {
        // The handler is looked up in the servlet context under the handlerName attribute and
        // passed as found to the factory.
        Handler handler = (Handler) acceptorContext.getAttribute(handlerName);
        long suffix;
        // The class lock makes the read and increment one step across request threads, so two
        // controllers created for the same session still get distinct suffixes.
        synchronized (RequestProcessorUtils.class) {
          suffix = sessionIDInc++;
        }
        // The controller id joins the session id and the suffix; for example session id ABC with
        // the counter at 3 gives ABC_3 and leaves the counter at 4.
        controller = UniversalControllerFactory.createController(userSession.getId() + "_" + suffix,
                                                                 handler,username,clientIPAddress);
      }
    } catch (UniversalControllerException uce) {
      uce.printStackTrace(System.err);
      // Controller failures are printed to standard error and rethrown as ProcessingException
      // carrying only the exception's text.
      throw new ProcessingException(uce.toString());
    }

    return controller;
  }


  /**
   * Create account, initialise parameters, set session attributes etc
   * ready for the client to begin kernel session on first request.
   */
  public void initialiseController(IAgent agent,
                                   String initialProcessName,
                                   Credentials credentials,
                                   HttpServletRequest request,
                                   IUniversalController controller,
                                   HttpSession userSession,
                                   SessionState sessionState,
                                   boolean isSOAP) throws UniversalControllerException
  {
    // Runtime parameters come from the request, agent and username; buildInitialisationValues may
    // add login entries to this same map before it is passed on.
    HashMap runtimeParameters = KernelInitialisation.createProcessRuntimeParameters(request,agent,credentials.getUsername());
    String initialParametersString = KernelInitialisation.determineInitialProcessParametersString(request,credentials.getUserAttributes());
    String jsonDistributedSessionValues;
    // A session flagged with RECOVERING restarts from the distributed session values saved under
    // DSV, using an empty JSON object when none were saved; otherwise the kernel gets null.
    if (userSession.getAttribute("RECOVERING") != null) {
      // Want to start with last thing the client knew about...
      Object attribute = userSession.getAttribute("DSV");
      jsonDistributedSessionValues = (attribute == null ? "{}":attribute.toString());
      ShipsLog.out.asInfo("DSV002",jsonDistributedSessionValues,"Recovering: DSV=''{0}''");
    } else {
      // No distributed session values when not recovering
      jsonDistributedSessionValues = null;
    }

    // look to see if there is a timezone parameter first, if not check for time offset:
    String tzString = request.getParameter("tz");
    // The tz parameter wins when present; only without it is tzoffset read, as an integer
    // converted by DateUtil.asTimeZoneID.
    if (tzString == null) {
      // A non-numeric tzoffset such as abc throws NumberFormatException, which is swallowed,
      // leaving tzString null so no timezone id is written to the kernel values.
      try {
        String tzOffset = request.getParameter("tzoffset");
        if (tzOffset != null) {
          tzString = DateUtil.asTimeZoneID(Integer.parseInt(tzOffset));
        }
      } catch (NumberFormatException nfe) {
        //ignore this and do nothing
      }
    }
    
    // Everything gathered so far is packed into one ProcEngEJBInitVals object, which both the
    // client interface step and the connector below read.
    ProcEngEJBInitVals initVals = buildInitialisationValues(agent,
                                                            runtimeParameters,
                                                            initialParametersString,
                                                            initialProcessName,
                                                            credentials,
                                                            sessionState,
                                                            jsonDistributedSessionValues,
                                                            tzString);

    String connectorSipAddress = KernelInitialisation.determineSipAddrOfConnector(request);
    // The client is identified by the connector's SIP address, the HTTP session id and the agent.
    ConnectedClientIdentifier clientID = new ConnectedClientIdentifier(connectorSipAddress,userSession.getId(),agent);

    // SOAP clients never get an AJAX client interface; other clients get one only while server
    // push is on, wrapping the controller, and a RemoteException from creating it is rethrown as
    // UniversalControllerException.
    if (!isSOAP) {
      // With server push on, the client interface calls back into the controller
      if (WebClientProperties.isServerPushOn(null)) {
        try {
          initVals.getEjbInitVals().clientInterface = new AJAXClientInterface(controller);
        } catch (RemoteException re) {
          throw new UniversalControllerException(re);
        }
      }
    }
    // The connector receives the client interface held in the initialisation values, so it sees
    // the AJAX interface whenever one was just set above.
    IClientConnector connector = ClientConnectorFactory.createClientConnector(initVals,
                                                                              controller,
                                                                              initVals.getEjbInitVals().clientInterface);
    
    // Connecting yields the ConnectedClient, kept in the HTTP session under ConnectedClientObject.
    ConnectedClient cc = connector.connect(clientID);
    userSession.setAttribute("ConnectedClientObject",cc);
  }


  /*
   * Builds the structure to pass to the client notification of session initialisation data.
   * The tzID is only set when a timezone is given.
   */
   private ProcEngEJBInitVals buildInitialisationValues(IAgent agent,
                                                        HashMap runtimeParameters,
                                                        String initialParametersString,
                                                        String initialProcessName,
                                                        Credentials credentials,
                                                        SessionState sessionState,
                                                        String jsonDistributedSessionValues,
                                                        String tzString)
   {
    // Fills two parts of a new ProcEngEJBInitVals: kernel session values (credentials, runtime
    // parameters, distributed session values, timezone) and EJB values (agent, session state,
    // initial process and its parameters).
    ProcEngEJBInitVals initVals = new ProcEngEJBInitVals();

    //Build up the initialisation structure
    ProcEngEJBInitVals.KernelSessInitVals kernelSessVals = initVals.getKernelSessVals();
    kernelSessVals.username = credentials.getUsername();
    kernelSessVals.password = credentials.getPassword();

    // Integer.MIN_VALUE marks credentials with no login result; any other value adds LOGIN_RESULT
    // and USER_ATTRIBUTES to the caller's runtime map, which is changed in place.
    if (credentials.getLoginResult() != Integer.MIN_VALUE) {
      runtimeParameters.put("LOGIN_RESULT",credentials.getLoginResult());
      runtimeParameters.put("USER_ATTRIBUTES",credentials.getUserAttributes());
    }
    kernelSessVals.clientRuntimeParams = runtimeParameters;
    kernelSessVals.jsonDistributedSessionValues = jsonDistributedSessionValues;
    // A null timezone leaves tzId as the new structure holds it rather than writing null.
    if (tzString != null) {
      kernelSessVals.tzId = tzString;
    }
    
    ProcEngEJBInitVals.EJBInitVals ejbInitVals = initVals.getEjbInitVals();
    ejbInitVals.agent       = agent;
    ejbInitVals.sessionState = sessionState;
    ejbInitVals.initialParameters = initialParametersString;
    ejbInitVals.initialProcess = initialProcessName;

    return initVals;
  }


  /**
   * Chooses credentials by a fixed precedence: custom security when webClient.security.securityOn
   * is true and the session holds Authorisations, then a supplied authorisation header, and last
   * the username and password read from the request by KernelInitialisation.
   */
  public Credentials getCredentials(String initialProcessName,
                                    String authorisationHeader,
                                    HttpServletRequest request)
  {
    Credentials credentials;

    boolean customSecurityOn = SystemProperties.getInstance().getValueAsBoolean("webClient.security.securityOn");
    // getSession() creates an HTTP session when the request has none, so there is always a session
    // to read Authorisations from.
    HttpSession session = request.getSession();
    Authorisations authorisations = (Authorisations)session.getAttribute("Authorisations");
    
    // With custom security on but no Authorisations in the session, control falls through to the
    // header or request credentials.
    if ((customSecurityOn) && (authorisations!=null)) {
    	// If we are using the new custom security, then use these
    	credentials =  authorisations.getCredentials(initialProcessName);
    } else if (authorisationHeader != null) {
      // If we got login via an authorisation header (ie login box), use these credentials
      credentials = decodeAuthorisationHeader(authorisationHeader);
    } else {
      // Otherwise, assume we are logging in with the URL credentials
      credentials = new Credentials(KernelInitialisation.determineUsername(request),
                                    KernelInitialisation.determineUserPassword(request));
    }
    
    return credentials;
  }


  /*
   * Override for other servlet containers.
   */
  protected Credentials decodeAuthorisationHeader(String authorisationHeader)
  {
    // Username and password are both parsed from the same header value.
    return new Credentials(AuthorisationHeaderUtil.getUsername(authorisationHeader),
                           AuthorisationHeaderUtil.getPassword(authorisationHeader));
  }


  /**
   * Creates a VXML log for the session only when vxml.log.allowlogging is true; otherwise nothing
   * happens.
   */
  public void checkVxmlLogging(IAgent agent, HttpSession userSession)
  {
    // Create the new VXML log, if enabled
    if (SystemProperties.getInstance().getValueAsBoolean("vxml.log.allowlogging")) {
      // The platform name appears only in the first trace line; the log itself is created for the
      // session id.
      createVxmlLog(agent.getPlatform().getName(),
                    userSession.getId());
    }
  }


  protected void createVxmlLog(String name, String sessionID)
  {
    VxmlLog.createVxmlLog(sessionID);
    VxmlLog.getLog().asTrace("VXML client connected (" + name + " platform).");
  }
}
