/*
 * Bridges desktop telephony requests to an Avaya switch through JTAPI. Each request method wraps
 * its work in a BlockingOperation that performOperation runs on its own thread. If the work has
 * not finished within operationTimeout milliseconds, a timeout failure is posted and a reconnect
 * poller starts. Outcomes come back through sendAcknowledgement, which turns numeric report codes
 * into desktop events. As the terminal's call observer, the class receives JTAPI event batches in
 * callChangedEvent and dispatches them by event ID to handlers that find or create the
 * TelephonyInteraction and report its progress.
 */
package com.norlabex.interactionManager.providers.avaya;

import com.avaya.jtapi.tsapi.ITsapiException;
import com.avaya.jtapi.tsapi.LucentAddress;
import com.avaya.jtapi.tsapi.LucentAgent;
import com.avaya.jtapi.tsapi.LucentCall;
import com.avaya.jtapi.tsapi.LucentCallInfo;
import com.avaya.jtapi.tsapi.LucentTerminal;
import com.avaya.jtapi.tsapi.LucentTerminalConnection;
import com.avaya.jtapi.tsapi.LucentV6Agent;
import com.avaya.jtapi.tsapi.LucentV7Agent;
import com.avaya.jtapi.tsapi.LucentV7CallInfo;
import com.avaya.jtapi.tsapi.OriginalCallInfo;
import com.avaya.jtapi.tsapi.TsapiPlatformException;
import com.avaya.jtapi.tsapi.UserEnteredCode;
import com.avaya.jtapi.tsapi.UserToUserInfo;
import com.norlabex.common.security.pwencrypter.SimpleEncryption;
import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.NameValuePair;
import com.norlabex.interactionManager.TelephonyData;
import com.norlabex.interactionManager.TelephonyInteraction;
import com.norlabex.interactionManager.common.ChannelProperties;
import com.norlabex.interactionManager.init.AbstractTelephonyChannelProvider;
import com.norlabex.interactionManager.init.ConfiguratorStore;
import com.norlabex.interactionManager.init.LoginParameters;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.telephony.Address;
import javax.telephony.Call;
import javax.telephony.CallObserver;
import javax.telephony.Connection;
import javax.telephony.InvalidArgumentException;
import javax.telephony.InvalidPartyException;
import javax.telephony.InvalidStateException;
import javax.telephony.JtapiPeer;
import javax.telephony.JtapiPeerFactory;
import javax.telephony.JtapiPeerUnavailableException;
import javax.telephony.MethodNotSupportedException;
import javax.telephony.PlatformException;
import javax.telephony.PrivilegeViolationException;
import javax.telephony.Provider;
import javax.telephony.ProviderObserver;
import javax.telephony.ProviderUnavailableException;
import javax.telephony.ResourceUnavailableException;
import javax.telephony.Terminal;
import javax.telephony.TerminalConnection;
import javax.telephony.callcenter.Agent;
import javax.telephony.callcenter.AgentTerminal;
import javax.telephony.callcenter.AgentTerminalObserver;
import javax.telephony.callcontrol.CallControlCall;
import javax.telephony.callcontrol.CallControlCallObserver;
import javax.telephony.callcontrol.CallControlTerminalConnection;
import javax.telephony.callcontrol.events.CallCtlConnAlertingEv;
import javax.telephony.callcontrol.events.CallCtlConnEstablishedEv;
import javax.telephony.callcontrol.events.CallCtlConnNetworkReachedEv;
import javax.telephony.callcontrol.events.CallCtlConnQueuedEv;
import javax.telephony.events.CallEv;
import javax.telephony.events.ConnDisconnectedEv;
import javax.telephony.events.TermConnActiveEv;
import javax.telephony.events.TermConnCreatedEv;
import javax.telephony.events.TermConnEv;
import javax.telephony.events.TermConnRingingEv;

/**
 * makeCallObserver registers this same instance as the call observer, so one object both serves
 * the desktop's request methods and receives event batches through callChangedEvent. Its fields
 * are therefore read and written from operation threads, the polling thread and the event
 * callback.
 */
public class AvayaChannelProvider extends AbstractTelephonyChannelProvider implements IAvayaChannelProvider, CallObserver, CallControlCallObserver {

    /**
     * Static and non-final, so setUuiSeparator on any instance changes the separator every
     * instance uses. That separator builds outgoing UUI text in createUserToUserInfoData and
     * splits incoming text in getUserData, so a change between building and reading splits data on
     * the wrong character.
     */
    protected static String UUI_SEPARATOR = String.valueOf((char)29); // default - invisible char (dec 29) - can be overridden by the UUI_SEPARATOR_CHAR property

    private static final long serialVersionUID = -6085328851669727497L;

    private static final String WORKMODE_COULD_NOT_BE_SPECIFIED = ", and so the workmode could not be specified";
    /**
     * Returned by getCLIorDNIS and convertTurretIDToAgentOrTerminalOrExternalID when there is no
     * event, no connection of this agent on the call, or no address to name.
     */
    private static final String UNKNOWN_ID = "<unknown>";
    /**
     * Reason carried by the failure events that the operations' doOnTimeout methods post when
     * performOperation stops waiting.
     */
    private static final String OPERATION_TIMED_OUT = "Operation timed out: Connection to server may be down";
    private static final String NO_CALL_FOUND = "No call found to ";
    /**
     * Package-visible reasons sent with failure acknowledgements when a call ID cannot be matched
     * to one of this terminal's connections.
     */
    static final String NO_CALL_FOUND_TO_CONFERENCE = NO_CALL_FOUND+"conference.";
    static final String NO_CALL_FOUND_TO_TRANSFER = NO_CALL_FOUND+"transfer.";
    static final String NO_CALL_FOUND_TO_RELEASE = NO_CALL_FOUND+"release.";
    static final String NO_CALL_FOUND_TO_HOLD = NO_CALL_FOUND+"hold.";
    static final String NO_CALL_FOUND_TO_RETRIEVE = NO_CALL_FOUND+"retrieve.";
    /**
     * Transfer failure reasons picked by exception type in executeTransfer and
     * executeSingleStepTransfer; any other exception there is reported as
     * INTERNAL_OPERATION_TIMED_OUT.
     */
    private static final String INVALID_ARGUMENT_EXCEPTION = "The TerminalConnection provided as controlling the transfer is not valid or part of this Call.";
    private static final String INVALID_STATE_EXCEPTION = "The transfer controller is not talking.";
    private static final String INVALID_PARTY_EXCEPTION = "The destination address is not valid and/or complete.";
    private static final String RESOURCE_UNAVAILABLE_EXCEPTION = "An internal resource is not available.";
    private static final String INTERNAL_OPERATION_TIMED_OUT = "Operation timed out";

    /**
     * Volatile because the observers are created on operation threads and read by cleanup and the
     * polling thread. The make*Observer methods create them, and resetLoginValues nulls the call
     * and agent terminal ones.
     */
    protected volatile ProviderObserver providerObserver;
    protected volatile CallObserver callObserver;
    protected volatile AgentTerminalObserver agentTerminalObserver;
    /**
     * Device ID chosen at registration. The address and terminal are both looked up with it, and
     * the polling thread uses it to fetch the terminal again after reconnecting.
     */
    protected String deviceLoggedInto;
    /**
     * Agent returned by addAgent at login. It is null before login and after resetLoginValues;
     * getAgentState and isAvailable read it directly.
     */
    protected Agent agent;
    /**
     * Telephony login stored once addAgent succeeds. isAgentLoggedIn matches it against the
     * terminal's agents, and ConnectOperation refuses to dial it.
     */
    protected String username;
    protected volatile JtapiPeer jtapiPeer;
    protected Provider        provider;
    protected AgentTerminal   terminal;
    protected Address         address;
    /**
     * Built by InitialiseOperation and reused unchanged by the polling thread, so a reconnect uses
     * the same service, login and password.
     */
    protected String          providerString;

    /**
     * Holds the UUI waiting to go out with each interaction's next outgoing or consult call.
     * setUserData and getUserData fill it, ConnectOperation and doConsult read it, and
     * removeInteraction drops the entry. Synchronized because every operation runs on a thread of
     * its own.
     */
    protected Map<InteractionInterface, UserToUserInfo> pendingUUIMap = Collections.synchronizedMap(new HashMap<InteractionInterface, UserToUserInfo>());

    /**
     * ID of the call this device is working on, as made by makeUniqueID. Ringing, active, created,
     * hold and retrieve paths set it; removeInteraction clears it when the current call's
     * interaction goes.
     */
    private String currentCall_ID;
    /**
     * ID of the call a consultation was started from, set by makeConsultCall.
     * isTheOriginalCallWhileCCActive compares against it.
     */
    protected String consultOrigCallID;
    /**
     * Starts empty rather than null because sendAcknowledgement calls consultCallID.equals when
     * any call ends, even if no consult has ever happened. handleTerminalConnectionCreated
     * replaces it with the new call's ID while a consult is in progress.
     */
    protected String consultCallID = "";
    /**
     * ID given to a call whose dialling failed, set in handleConnDisconnectedEv so
     * releaseTheFailedCall can drop it. Report code 8 clears it.
     */
    protected String makeCallFailedCallID = null;

    /**
     * Raised before getProvider in InitialiseOperation; lowered there on failure and by
     * resetLoginValues.
     */
    private boolean waitingForConnect;
    /**
     * Raised before addAgent. When the agent was already logged in, RegisterOperation acknowledges
     * the login itself and lowers it.
     */
    private boolean waitingForLogin;
    /**
     * True from just before connect until the far end becomes active, the connection fails, the
     * call ends, or another party's terminal starts ringing. handleConnFailedEv reports a
     * make-call failure only while it is set.
     */
    private boolean makingCall; // flag that is set when a call is made
    /**
     * While set, failed connections are reported as a rejected consult call, and this terminal's
     * newly created connections become the consult call ID. makeConsultCall raises it and lowers
     * it on failure.
     */
    private boolean consultCallInProgress;
    /**
     * Raised before a transfer request and lowered only when that request throws.
     */
    private boolean transferCallInProgress;
    /**
     * Raised before a conference request. The next talking event clears it instead of being
     * reported as a retrieve. While it is set, every created terminal connection, not only this
     * terminal's, is added to the call maps.
     */
    private boolean conferenceCallInProgress;
    
    /**
     * Maps call ID to Call, while callsOnDeviceHM_Indexer holds the reverse. addCall and
     * removeCall keep the two in step; changing one without the other breaks getIndexFromCall and
     * the current-call lookups.
     */
    protected  HashMap callsOnDeviceHM;
    private  HashMap callsOnDeviceHM_Indexer;
    /**
     * IDs of held calls. removeCall takes an ID out when its call is removed.
     */
    protected  HashSet callsOnDevice_Held;
    /**
     * Maps terminal-connection ID to Call for calls whose far end was established.
     * removeInteraction uses it to find the Call to forget.
     */
    private  HashMap interactionCallIdHM_Indexer;
    /**
     * Volatile because the polling thread writes it. It is true from the moment polling starts
     * until a provider is obtained again.
     */
    protected volatile boolean isServerDown;
    /**
     * When false, performOperation runs the work inline on the caller's thread, with no timeout
     * and no polling.
     */
    protected boolean threadingOn = true;
    private Thread pollingThread;
    private static final long DEFAULT_OPERATION_TIMEOUT = 5000;
    /**
     * Milliseconds performOperation waits for an operation before calling its doOnTimeout.
     */
    protected long operationTimeout = DEFAULT_OPERATION_TIMEOUT;
    /**
     * True from a Connection Created event until the connection connects, a terminal connection is
     * created, or a disconnect is handled. A disconnect that arrives while it is still true is
     * treated as a failed dial.
     */
    private volatile boolean makingConnection;
    /**
     * True while a single-step transfer is being completed as a consult transfer. During that time
     * held events are not reported, and the consult call's dialling triggers executeTransfer.
     */
    protected volatile boolean attemptingSingleStep;
    /**
     * True between performAlternate's hold request and the retrieved event, so that event also
     * posts an alternate success. It is cleared when either half fails.
     */
    protected volatile boolean attemptingAlternate;
    /**
     * Number of reconnect attempts the polling thread makes; 0 means it keeps trying until it
     * succeeds. initialise overrides it with MAX_RETRIES when that parses as an integer.
     */
    private int maxRetries = 5;

    // Property names
    protected static final String SERVICE_NAME = "SERVICE_NAME";
    /**
     * Each name is looked up first in the list passed to initialise. For SERVICE_NAME,
     * AVAYA_LOGIN, AVAYA_PASSWORD and OPERATION_TIMEOUT, a missing value falls back to the
     * configurator property of the same name.
     */
    protected static final String AVAYA_LOGIN = "AVAYA_LOGIN";
    protected static final String AVAYA_PASSWORD = "AVAYA_PASSWORD";
    protected static final String OPERATION_TIMEOUT = "OPERATION_TIMEOUT";
    protected static final String MAX_RETRIES = "MAX_RETRIES";
    protected static final String UUI_SEPARATOR_CHAR = "UUI_SEPARATOR_CHAR";

    protected static final String FAIL_CONN_EARLY_JTAPIPEER_CREATION = "Failed to create JTapiPeer";
    protected static final String FAIL_EARLY_PROVIDER_NOT_IN_SERVICE = "Provider not in service";

    protected static final String FAIL_LOGOUT_EARLY_NO_TERMINAL_OBJECT = "No terminal object from which to logout";

    protected static final String FAIL_LOGIN_EARLY_TERMINAL_ALREADY_HAS_AN_AGENT_LOGGEDIN = "An agent is already logged into this terminal";
    // Work state constants
    public static final int WORK_STATE = 1;
    /**
     * Desktop-side additional state. WORK_STATE selects the work-ready or work-not-ready agent
     * states when availability is set, and getWorkState maps agent states back onto these two
     * values.
     */
    public static final int NOT_WORK_STATE = 0;

    // Maps between the desktop's work modes and the Avaya work modes
    private static Map<Integer, Integer> avayaWorkModeMap = new HashMap<>();
    /**
     * The two maps are inverses: desktop mode 1 becomes Avaya mode 2 and back, 2 becomes 1 and
     * back, and 3 becomes 0 and back. Any other value maps to -1 in getAvayaWorkMode and
     * getCiboodleWorkMode.
     */
    private static Map<Integer, Integer> ciboodleWorkModeMap;
    static {
        avayaWorkModeMap.put(1, 2);
        avayaWorkModeMap.put(2, 1);
        avayaWorkModeMap.put(3, 0);

        ciboodleWorkModeMap = new HashMap<>();
        ciboodleWorkModeMap.put(2, 1);
        ciboodleWorkModeMap.put(1, 2);
        ciboodleWorkModeMap.put(0, 3);
    }

    //------------- INITIALISATION METHODS ------------------------------------------------------------------
    public AvayaChannelProvider(){
        // Creates the empty call maps and held set. resetLoginValues later replaces them with new
        // ones rather than clearing them.
        super();
        this.callsOnDeviceHM = new HashMap();
        this.callsOnDevice_Held = new HashSet();
        this.callsOnDeviceHM_Indexer = new HashMap();
        this.interactionCallIdHM_Indexer = new HashMap();
    }

    /**
     * This method removes all the listeners and shuts down the provider
     */
    @Override
    protected void concreteCleanUpHook() {

        // Detaches the provider and terminal observers before shutting the provider down. Each
        // removal happens only when both the observer and its target exist.
        if (providerObserver != null) {
            if (provider != null) {
                provider.removeObserver(providerObserver);
            }
        }

        if (terminal != null) {
            if (callObserver != null) {
                terminal.removeCallObserver(callObserver);
            }
            if (agentTerminalObserver != null) {
                terminal.removeObserver(agentTerminalObserver);
            }
        }

        doShutdown();
    }

    /**
     * Uses the value passed to initialise when there is one, and only when it is null reads the
     * OPERATION_TIMEOUT configuration property. A value that does not parse leaves the current
     * timeout. Example: "8000" gives an 8000 ms wait, while "8s" logs the error and keeps 5000.
     */
    private void setOperationTimeout(String timeout) {
        String timeoutProperty;
        if (timeout != null) {
            timeoutProperty = timeout;
        } else {
            timeoutProperty = ConfiguratorStore.getConfigConfigurator().
                    getProperty(OPERATION_TIMEOUT);
        }

        if (timeoutProperty != null) {
            try {
                operationTimeout = Integer.parseInt(timeoutProperty);        // units are milliseconds
            } catch (NumberFormatException e) {
                addDebugLogMessage("Could not parse " + OPERATION_TIMEOUT +
                        " property properly... Reverting to default operation timeout of " +
                        DEFAULT_OPERATION_TIMEOUT + "ms");
                addDebugLogMessage(Arrays.toString(e.getStackTrace()));
            }
        }
    }

    /**
     * A null or empty value leaves the separator unchanged, which after an earlier call may no
     * longer be the default. Any other string, even one several characters long, becomes the
     * separator.
     */
    protected void setUuiSeparator(String separator) {
        addDebugLogMessage("Setting UUI_SEPARATOR");

        if(separator != null && !separator.equals("")) {

            addDebugLogMessage("UUI_SEPARATOR [" + separator + "]");

            UUI_SEPARATOR = separator;

        } else {
            addDebugLogMessage("UUI_SEPARATOR remains default char29");
        }
    }

    /**
     * Walks every connection of the call and returns the first of this terminal's terminal
     * connections that supports call control. It returns null for a null call, no connections, or
     * no match. ConnectOperation uses it to see whether the current call is held, and conference
     * execution uses it to check that the consult call is still here.
     */
    CallControlTerminalConnection get_CCTermConn_From_CCCall(CallControlCall ccCall) {

        if(ccCall == null) {
            return null;
        }

        Connection[] conns = ccCall.getConnections();

        if(conns == null) {
            return null;
        }

        // Start checking all connections/terminal connections
        for(int i = 0; i < conns.length; i++) {
            TerminalConnection[] termConns = conns[i].getTerminalConnections();

            if(termConns == null) {
                continue;
            }

            // Check each terminal connection (see if it's mine)
            for(int j = 0; j < termConns.length; j++) {
                TerminalConnection thisTC = termConns[j];

                if(isTermConnMine(thisTC)) {
                    if(thisTC instanceof CallControlTerminalConnection) {
                        return (CallControlTerminalConnection) thisTC;
                    }
                }
            }
        }

        return null;
    }


    //------------- PUBLIC INTERFACE METHODS ----------------------------------------------------------------

    private interface BlockingOperation {
        /**
         * perform does the blocking JTAPI work and reports its own failures. doOnTimeout runs on
         * the caller's thread, and only when perform has not returned within operationTimeout.
         */
        void perform();
        void doOnTimeout();
    }

    /**
     * Runs one operation's perform on a thread of its own, so performOperation can bound the wait
     * with join.
     */
    private static class OperationThread extends Thread {
        private final BlockingOperation operation;

        public OperationThread(BlockingOperation operation) {
            this.operation = operation;
        }

        @Override
        public void run() {
            operation.perform();
        }
    }

    /**
     * With threading on, starts the operation and joins for operationTimeout ms. If the worker is
     * still alive afterwards, the timeout failure is posted and the reconnect poller starts. The
     * worker is not stopped, so its own acknowledgement may still follow. Example: with a 5000 ms
     * timeout and a perform that blocks for 7000 ms, doOnTimeout fires at 5000 ms and the worker
     * finishes 2000 ms later. An interrupted join falls through to the same alive check.
     */
    private void performOperation(BlockingOperation operation) {
        if (threadingOn) {
            Thread thread = new OperationThread(operation);
            thread.start();
            try {
                addDebugLogMessage("Attempting operation with timeout of " +
                   operationTimeout +"ms...");
                thread.join(operationTimeout);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (thread.isAlive()) {
                addDebugLogMessage("Requested operation timed out.");
                operation.doOnTimeout();
                startPolling();
            }
        } else {
            operation.perform();
        }
    }

    /**
     * Connects to the switch. It creates the JTAPI peer and the provider observer, fills a missing
     * service name, login or password from configuration, and then opens the provider with the
     * assembled provider string.
     */
    private class InitialiseOperation implements BlockingOperation {

        private String serviceName;
        private String login;
        private String encryptedPassword;

        public InitialiseOperation(String serviceName, String login, String encryptedPassword) {
            this.serviceName = serviceName;
            this.login = login;
            this.encryptedPassword = encryptedPassword;
        }

        @Override
        public void perform() {
            // Nothing else can run without a peer, so report code 1 posts a connect failure and no
            // provider is requested.
            if (!initJtapi()) {
                sendAcknowledgement(1, FAIL_CONN_EARLY_JTAPIPEER_CREATION, null);
                return;
            }
            // Created before the provider so it can be attached as soon as getProvider returns.
            makeProviderObserver();

            // Constructor arguments take precedence; a null one falls back to the configuration
            // property of the same name.
            if (serviceName == null) {
                serviceName = ConfiguratorStore.getConfigConfigurator().getProperty(SERVICE_NAME);
            }
            if (encryptedPassword == null) {
                encryptedPassword = ConfiguratorStore.getConfigConfigurator().getProperty(AVAYA_PASSWORD);
            }
            // The password, from either source, passes through SimpleEncryption.decrypt before it
            // goes into the provider string.
            String decryptedPassword = decrypt(encryptedPassword);

            if (login == null) {
                login = ConfiguratorStore.getConfigConfigurator().getProperty(AVAYA_LOGIN);
            }

            // The provider string takes the form service;loginID=login;passwd=password. Example:
            // service SVC and login ops1 give SVC;loginID=ops1;passwd= followed by the decrypted
            // password. It is kept in a field so the polling thread reconnects with the same
            // string.
            StringBuilder psSB = new StringBuilder();
            psSB.append(serviceName);
            psSB.append(";loginID=");
            psSB.append(login);
            psSB.append(";passwd=");
            psSB.append(decryptedPassword);
            providerString = psSB.toString();

            addDebugLogMessage("Adding a callObserver to the terminal.\n\n");

            try {
                // waitingForConnect is raised before the request and lowered here only on failure.
                // Any exception from getProvider or addObserver becomes a connect failure that
                // carries its message.
                setWaitingForConnect(true);
                getProvider(providerString);
                addInfoLogMessage("Provider created successfully.\n\n");
                provider.addObserver(providerObserver);
            } catch (Exception e) {
                addErrorLogMessage("initialise() caught " + e + "\n");
                addErrorLogMessage("Message: " + e.getMessage() + "\n\n");
                setWaitingForConnect(false);
                sendAcknowledgement(1, e.getMessage(), null);
            }
        }
        private String decrypt(String passwordProperty) {
            return SimpleEncryption.decrypt(passwordProperty);
        }

        /**
         * Reports the connect as failed; performOperation starts polling for a provider right
         * after this returns.
         */
        @Override
        public void doOnTimeout() {
            postConnectFailureEvent("TELEPHONY", OPERATION_TIMED_OUT);
        }
    }

    /**
     * Reads every setting from the passed list. MAX_RETRIES, the timeout and the separator are
     * applied before the operation starts, because performOperation's wait, and any polling it
     * triggers, use those values.
     */
    public void initialise(List initialiseProperties) {
        ChannelProperties channelProperties = new ChannelProperties(initialiseProperties, getChannelID());
        String serviceName = channelProperties.getValueFromNameValuePairList(SERVICE_NAME);
        String login = channelProperties.getValueFromNameValuePairList(AVAYA_LOGIN);
        String password = channelProperties.getValueFromNameValuePairList(AVAYA_PASSWORD);
        String timeout = channelProperties.getValueFromNameValuePairList(OPERATION_TIMEOUT);
        String uuiSeperator = channelProperties.getValueFromNameValuePairList(UUI_SEPARATOR_CHAR);
        String maxRetries = channelProperties.getValueFromNameValuePairList(MAX_RETRIES);

        // An unparseable MAX_RETRIES keeps the previous count, which is 5 unless it was changed
        // earlier.
        if (maxRetries != null) {
            try {
                this.maxRetries = Integer.parseInt(maxRetries);
            } catch (NumberFormatException e) {
                addDebugLogMessage("Could not parse " + MAX_RETRIES +
                        " property properly... Keeping " + this.maxRetries + " retries");
            }
        }
        setOperationTimeout(timeout);
        setUuiSeparator(uuiSeperator);
        performOperation(new InitialiseOperation(serviceName, login, password));
    }

    /**
     * Only one poller runs at a time. isServerDown is raised before the thread starts, so readers
     * see the outage at once.
     */
    private void startPolling() {
        // only start if not already running
        if (pollingThread == null || !pollingThread.isAlive()) {
            // Start a new Thread which repeatedly tries to get a provider and add observer
            isServerDown = true;
            addDebugLogMessage("Creating polling thread");
            pollingThread = new Thread("GT-X Avaya polling thread") {

                @Override
                public void run() {
                    boolean keepPolling = true;
                    int count = 0;
                    // Each pass replaces the provider through getProvider, which first shuts down
                    // any existing one. It then reattaches the provider observer and fetches the
                    // terminal for deviceLoggedInto again. A failed terminal lookup is only
                    // logged, and the pass still counts as a reconnect.
                    while (keepPolling) {
                        try {
                            getProvider(providerString);
                            addErrorLogMessage("ACP403 Polling ");
                            addDebugLogMessage("Got new provider!");
                            provider.addObserver(providerObserver);
                            addDebugLogMessage("Adding Observer");
                            try {
                                terminal = (AgentTerminal) provider.getTerminal(deviceLoggedInto);
                                addDebugLogMessage("Got hold on terminal!");
                            } catch (InvalidArgumentException e) {
                                addDebugLogMessage(Arrays.toString(e.getStackTrace()));
                            }
                            keepPolling = false;
                            addDebugLogMessage("Server back online");
                            isServerDown = false;
                            // Reconnecting does not restore the agent's login, so a login failure
                            // event tells the desktop to connect and log in again.
                            postLoginFailureEvent("TELEPHONY",
                                                  "Server is back up - you will " +
                                                  "have to connect and log back in before the next call");
                        } catch (TsapiPlatformException e) {
                            // These four failures mean the server is still unreachable, and the
                            // loop tries again immediately without pausing.
                            addDebugLogMessage(
                                    "Platform Exception - Could not find server, polling again...");
                            addDebugLogMessage(Arrays.toString(e.getStackTrace()));
                        } catch (ProviderUnavailableException e) {
                            addDebugLogMessage(
                                    "Provider Unavailable - Could not find server, polling again...");
                            addDebugLogMessage(Arrays.toString(e.getStackTrace()));
                        } catch (ResourceUnavailableException e) {
                            addDebugLogMessage(
                                    "Resource Unavailable - Could not find server, polling again...");
                            addDebugLogMessage(Arrays.toString(e.getStackTrace()));
                        } catch (MethodNotSupportedException e) {
                            addDebugLogMessage(
                                    "Method Unavailable - Could not find server, polling again...");
                            addDebugLogMessage(Arrays.toString(e.getStackTrace()));
                        }
                        // Counts every pass. With maxRetries 5 and no success, the loop stops
                        // after the fifth attempt; with 0 it runs until a provider is obtained.
                        count++;
                        if (maxRetries != 0 && (count >= maxRetries)) {
                            keepPolling = false;
                            addDebugLogMessage("Maximum number of retries");
                        }
                    }
                    // isServerDown still being true means every attempt failed, so the outage is
                    // reported as a login failure.
                    if (isServerDown) {
                        addDebugLogMessage("Could not reconnect to server");
                        postLoginFailureEvent("TELEPHONY",
                                              "Server is unavailable - you will " +
                                              "have to connect and log back in before the next call");
                    }
                }
            };
            pollingThread.start();
        }
    }

    /**
     * Returns false only when no JTAPI peer can be created; on success doGetJtapiPeer has stored
     * the peer in jtapiPeer.
     */
    protected boolean initJtapi() {
        try
        {
            doGetJtapiPeer();
            addInfoLogMessage("JtapiPeer created successfully.\n\n");
        }
        catch (JtapiPeerUnavailableException e)
        {
            addFatalErrorLogMessage
                ("JtapiPeerFactory.getJtapiPeer: caught JtapiPeerUnavailableException\n");
            addFatalErrorLogMessage("Message: "+e.getMessage()+"\n\n");
            addFatalErrorLogMessage
                ("Error: JtapiPeer could not be created.  Verify your Jtapi client install.\n\n");
            return false;
        }
        return true;
    }

    /**
     * Logs the agent into a device. It resolves credentials, validates the provider, login state
     * and device, and fetches the address and agent terminal. It refuses a terminal held by
     * another agent, attaches observers, adds the agent, and then adopts any call already on the
     * terminal. Failures go out as report code 5, and those after the device is set undo the
     * partial login through resetLoginValues.
     */
    private class RegisterOperation implements BlockingOperation {

        private final LoginParameters loginParams;

        public RegisterOperation(LoginParameters loginParams) {
            this.loginParams = loginParams;
        }

        @Override
        public void perform() {
            // Explicit telephony credentials are used as given. Otherwise the desktop settings
            // LOGINID_ and PASSWORD_ followed by the desktop username are tried, and if that login
            // ID is missing or empty the desktop username and password are used. Example: desktop
            // user ops1 with no LOGINID_ops1 setting logs in as ops1.
            String agentUsername = loginParams.getTelephonyUsername();
            String agentPassword = loginParams.getTelephonyPassword();
            String place = getPlaceToLogInto(loginParams);

            int workmode = -1;

            if (!loginParams.telephonyUsernameSupplied()) {

                agentUsername = getDesktopSettingProperty("LOGINID_"+loginParams.getUsername());
                agentPassword = getDesktopSettingProperty("PASSWORD_"+loginParams.getUsername());

                if (agentUsername == null || agentUsername.length() == 0) {
                    agentUsername = loginParams.getUsername();
                    agentPassword = loginParams.getPassword();
                }

                // The work mode is read only when no telephony username was supplied. A missing or
                // non-numeric TELEPHONY_WORKMODE makes parseInt throw NumberFormatException, which
                // keeps -1.
                try {
                    workmode = Integer.parseInt(loginParams.getAdditionalParameter("TELEPHONY_WORKMODE"));
                } catch (NumberFormatException nfe) {
                    // keep the default work mode
                }
            }

            if (provider == null) {
                addErrorLogMessage("Register failed - No provider");
                sendAcknowledgement(5, "Failed before event sent: Session not connected", null);
                return;
            }
            // The provider and login checks run before deviceLoggedInto is touched, so these early
            // failures leave existing login state alone.
            if (isLoggedIn()) {
                addErrorLogMessage("Already logged in");
                sendAcknowledgement(5, "Failed before event sent: Failed login before event sent: This session already has user logged in ", null);
                return;
            }

            // Set before it is validated; a null or empty place is rejected and cleared again by
            // resetLoginValues.
            deviceLoggedInto = place;

            if (deviceLoggedInto == null || deviceLoggedInto.compareTo("")==0) {
                addErrorLogMessage("Device ID unspecified");
                resetLoginValues();
                sendAcknowledgement(5, "Invalid terminal", null);
                return;
            }

            addInfoLogMessage("Trying to log in agent: "+agentUsername);

            Terminal term = null;

            try {
                // The address and the terminal both come from the device ID, and any lookup
                // failure is reported with the exception's message.
                address = (Address) provider.getAddress(deviceLoggedInto);
                addDebugLogMessage("Address "+deviceLoggedInto+" created successfully.\n\n");
                term = provider.getTerminal(deviceLoggedInto);
            } catch (Exception e) {
                addErrorLogMessage("Login Failed: "+e.getMessage());
                resetLoginValues();
                sendAcknowledgement(5, e.getMessage(), null);
                return;
            }

            // Only an AgentTerminal can host agents, so any other terminal type is rejected.
            if (!(term instanceof AgentTerminal)) {
                addErrorLogMessage("Terminal not of type AgentTerminal");
                resetLoginValues();
                sendAcknowledgement(5, "Failed before event sent: Type match error", null);
                return;
            }
            terminal = (AgentTerminal) term;

            // Check we're not trying log into a terminal which has already been allocated to somebody else

            try {
                // currentState starts at 2, the logged-out state. A logged-in agent with a
                // different ID blocks the login. One with the same ID leaves its state in
                // currentState, so the login re-attaches to that agent. Example: ops1 already
                // present in state 4 gives currentState 4.
                int currentState = 2;
                Agent[] agents = terminal.getAgents();
                if (agents != null) {
                    for (int i = 0; i < agents.length; i++) {
                        Agent thisAgent = agents[i];
                        if (thisAgent.getState() != 2) {
                            if (!agentUsername.equals(thisAgent.getAgentID())) {
                                addErrorLogMessage("Login Failed: Terminal already in use.");
                                resetLoginValues();
                                sendAcknowledgement(5, "Terminal already in use.", null);
                                return;
                            } else {
                                currentState = thisAgent.getState();
                            }
                        }
                    }
                }

                addDebugLogMessage("AgentTerminal "+deviceLoggedInto+" created successfully.\n\n");

                // Observers are attached before the agent is added, so events caused by the login
                // reach this object.
                makeCallObserver();
                makeAgentTerminalObserver();

                terminal.addCallObserver(callObserver);
                terminal.addObserver(agentTerminalObserver);

                // Now, login
                try {
                    setWaitingForLogin(true);
                    doAddAgent(agentUsername, agentPassword, currentState, workmode);
                    username = agentUsername;
                    // When the agent was already logged in, report code 4 is sent here and the
                    // wait is cleared. For a fresh login from state 2, this method sends no
                    // acknowledgement.
                    if (currentState != 2) {
                        if (isWaitingForLogin()) {
                            sendAcknowledgement(4, null, null);
                            setWaitingForLogin(false);
                        }
                    }

                    // A call that is already active or ringing on the terminal at login is handed
                    // to callInProgress, using the call ID stored in its telephony data.
                    InteractionInterface interaction = getRemainingInteraction();
                    if (interaction != null) {
                        // use call id from the telephony data
                        callInProgress(((TelephonyData) interaction.getConnectionData()).getTelephonySystemCallID(), (TelephonyInteraction) interaction);
                    }

                } catch (Exception e) {
                    addErrorLogMessage("Unable to log in agent "+agentUsername);
                    throw e;
                }

            } catch (Exception e) {
                // Undoes the partial login. terminal is set by this point, so both observers can
                // be removed before resetLoginValues clears everything, and report code 5 then
                // carries the exception message.
                addErrorLogMessage("login() caught "+e+"\n");

                // Not successful, so remove the current call and agent observers and set current values back to null
                terminal.removeCallObserver(callObserver);
                terminal.removeObserver(agentTerminalObserver);

                resetLoginValues();
                sendAcknowledgement(5, "Agent, "+agentUsername+", may be logged in " +
                                    "elsewhere or their username may be invalid.  Error message is: "+e.getMessage(), null);
                setWaitingForLogin(false);
            }
        }

        @Override
        public void doOnTimeout() {
            postLoginFailureEvent("TELEPHONY", OPERATION_TIMED_OUT);
        }
    }
	
	/**
	 * Runs RegisterOperation under the operation timeout; a timeout posts a login failure.
	 */
	public void register(LoginParameters loginParams){
        performOperation(new RegisterOperation(loginParams));
	}

    /**
     * Drops all per-login state. Observers are removed while terminal is still set, then the
     * references are nulled and the call maps, held set and pending UUI map are replaced with new
     * empty ones. Used after failed logins, on logout and when the provider is removed.
     */
    public void resetLoginValues() {
        removeObservers();
        address = null;
        terminal = null;
        deviceLoggedInto = null;
        agent = null;
        resetCurrentCall_ID() ;
        pendingUUIMap = Collections.synchronizedMap(new HashMap<InteractionInterface, UserToUserInfo>());
        callObserver = null;
        agentTerminalObserver = null;

        this.callsOnDeviceHM    = new HashMap();
        this.callsOnDevice_Held = new HashSet();
        this.callsOnDeviceHM_Indexer = new HashMap();
        this.interactionCallIdHM_Indexer = new HashMap();

        waitingForConnect    = false;
        waitingForLogin      = false;
        makingCall           = false;
    }

    /**
     * Clears only the current call ID; the call stays in the call maps.
     */
    private void resetCurrentCall_ID() {
        addDebugLogMessage("Setting this.currentCall_ID = null");
        currentCall_ID = null;
    }

    /**
     * Logs the agent out after checking the provider, login flag, agent and terminal, in that
     * order. Each missing piece is reported as report code 11 before anything is sent to the
     * switch.
     */
    private class UnregisterOperation implements BlockingOperation {

        public UnregisterOperation() {
        }

        @Override
        public void doOnTimeout() {
            postLogoutFailureEvent("TELEPHONY", OPERATION_TIMED_OUT);
        }

        @Override
        public void perform() {
            addInfoLogMessage("Trying to log out agent "+agent);

            if (provider == null) {
                addErrorLogMessage("Unregister failed - no provider");
                sendAcknowledgement(11, "Failed before event sent: Session not connected", null);
                return;
            }

            if (!isLoggedIn()) {
                sendAcknowledgement(11, "Failed before event sent: Not logged in", null);
                return;
            }
            if (agent == null) {
                sendAcknowledgement(11, "Failed before event sent: No current Agent", null);
                return;
            }
            if (terminal == null) {
                sendAcknowledgement(11, FAIL_LOGOUT_EARLY_NO_TERMINAL_OBJECT, null);
                return;
            }

            // Success is not acknowledged here; only an exception from removing the agent is sent
            // as a logout failure with its message.
            try {
                if (terminal != null) {
                    doRemoveAgent();
                }
            } catch (Exception e) {
                addErrorLogMessage("logout() caught "+e+"\n");
                addErrorLogMessage("Message: "+e.getMessage()+"\n\n");
                sendAcknowledgement(11, e.getMessage(), null);
            }
        }
    }

	/**
	 * reasonCode is not passed on; UnregisterOperation removes the agent without one.
	 */
	public void unregister(int reasonCode){
        performOperation(new UnregisterOperation());
	}

    /**
     * Removes every call observer on the terminal, including any this class did not add, but only
     * this object's agent terminal observer.
     */
    public void removeObservers() {
        if (terminal!=null) {
            CallObserver[] allCallObservers = terminal.getCallObservers();
            if (allCallObservers!=null) {
                for (int i=0;i<allCallObservers.length;i++) {
                    terminal.removeCallObserver(allCallObservers[i]);
                }
            }
            if (terminal!=null && agentTerminalObserver!=null) {
                terminal.removeObserver(agentTerminalObserver);
            }
        }
    }

    /**
     * Answers the ringing call named in the interaction's telephony data, after checking that
     * login state is complete.
     */
    private class AcceptOperation implements BlockingOperation {
        private static final String CALL_ID_IS_NOT_ASSOCIATED_WITH_AN_INTERACTION = "Call ID is not associated with an interaction.";
        private final InteractionInterface interaction;

        public AcceptOperation(InteractionInterface interaction) {

            this.interaction = interaction;
        }

        @Override
        public void doOnTimeout() {
            postInteractionAcceptFailureEvent("TELEPHONY", OPERATION_TIMED_OUT);
        }

        @Override
        public void perform() {
            if (!checkAgentState()) {
                addErrorLogMessage("Agent state fail in accept()");
                postInteractionAcceptFailureEvent("TELEPHONY", "Agent not in correct state.");
                return;
            }

            TelephonyData td = getTelephonyDataFromInteraction(interaction);
            String callID = td.getTelephonySystemCallID();

            // Call IDs throughout this class are terminal-connection toString values, so the ID
            // from the telephony data is matched against this terminal's connections.
            TerminalConnection termConn = getTermConnFromCallID(callID);

            addDebugLogMessage("TelephonyData DNIS" + td.getDNIS());
            addDebugLogMessage("callID" + callID);

            if (termConn == null) {
                addErrorLogMessage(CALL_ID_IS_NOT_ASSOCIATED_WITH_AN_INTERACTION);
                postInteractionAcceptFailureEvent(getChannelID(), CALL_ID_IS_NOT_ASSOCIATED_WITH_AN_INTERACTION);
                return;
            }

            addInfoLogMessage("Requesting Call Answer for: "+callID);

            try {
                doAnswer(termConn);
            } catch (Exception e) {
                addErrorLogMessage("answer() caught "+e+"\n");
                addErrorLogMessage("Message: "+e.getMessage()+"\n\n");

                // TSAPI platform errors with codes 13, 33 or 22 post no accept failure. Every
                // other exception, TSAPI or not, posts one with its message.
                if (e instanceof PlatformException && e instanceof ITsapiException) {
                    ITsapiException tpe = (ITsapiException) e;
                    int errCode = tpe.getErrorCode();
                    if (errCode != 13 && errCode != 33 && errCode != 22) {
                        postInteractionAcceptFailureEvent(getChannelID(), e.getMessage());
                    }
                } else {
                    postInteractionAcceptFailureEvent(getChannelID(), e.getMessage());
                }
            }
        }
    }

    @Override
    public void accept(InteractionInterface interaction) {
        performOperation(new AcceptOperation(interaction));
    }

    /**
     * Finds this terminal's connection whose ID equals callID.
     */
    protected CallControlTerminalConnection getTermConnFromCallID(String callID) {
        return getTermConnFromCallID(callID, true);
    }

    /**
     * Returns the first of this terminal's connections whose ID differs from callID.
     */
    protected CallControlTerminalConnection getOtherTermConnFromCallID(String callID) {
        return getTermConnFromCallID(callID, false);
    }

    /**
     * Return the first TerminalConnection for this device whose ID matches the
     * given call ID (or, when getThisOne is false, the first one which doesn't match).
     * If no such TerminalConnection exists, returns null.
     */
    private CallControlTerminalConnection getTermConnFromCallID(String callID, boolean getThisOne) {
        // terminal must be set, so callers run checkAgentState first. Example: with connections A
        // and B and callID A, the result is A when getThisOne is true and B when it is false. A
        // null callID returns null either way.
        TerminalConnection[] termConns = terminal.getTerminalConnections();
        if(termConns == null || callID == null) {
            return null;
        }

        for(int i = 0; i < termConns.length; i++) {
            if(   callID.equals(termConns[i].toString()) == getThisOne) {
                return (CallControlTerminalConnection)termConns[i];
            }
        }

        return null;
    }

    private class ConsultConferenceExecuteOperation implements BlockingOperation {

        private final InteractionInterface interaction;

        public ConsultConferenceExecuteOperation(InteractionInterface interaction) {
            this.interaction = interaction;
        }

        @Override
        public void doOnTimeout() {
            postInteractionConferenceFailureEvent("TELEPHONY", OPERATION_TIMED_OUT);
        }

        @Override
        public void perform() {
            doConsultConferenceExecute(interaction);
        }
    }

    /**
     * Merges a consultation call into its main call. The interaction may name either leg:
     * hasConsultationCall identifies the main leg, isConsultationCall the consult leg, and
     * getAssociatedCallID supplies the other one. The main leg's connection is made conference
     * controller only if it is not already. Failures go out as report code 24.
     */
    protected void doConsultConferenceExecute(InteractionInterface interaction) {

        if (!checkAgentState()) {
            postInteractionConferenceFailureEvent("TELEPHONY", "Failed before event sent: ");
            return;
        }

        TelephonyData td = getTelephonyDataFromInteraction(interaction);
        if (td == null) {
            sendAcknowledgement(24, "Failed before event sent: No telephony data in interaction.", null);
            return;
        }

        String mainCallID, consCallID;
        String callID = td.getTelephonySystemCallID();

        // Example: with main A linked to consult B, an interaction holding B gives consCallID B
        // and mainCallID A. An ID linked to nothing ends as no call found.
        if (hasConsultationCall(callID)) {
            // I am the main call
            mainCallID = callID;
            consCallID = getAssociatedCallID(mainCallID);
        } else if (isConsultationCall(callID)) {
            // I am the consult call
            consCallID = callID;
            mainCallID = getAssociatedCallID(consCallID);
        } else {
            addErrorLogMessage("No call found to conference.");
            sendAcknowledgement(24, NO_CALL_FOUND_TO_CONFERENCE, null);
            return;
        }

        // Get main call
        CallControlTerminalConnection termConn = getTermConnFromCallID(mainCallID);

        if (termConn == null) {
            addErrorLogMessage("Error in CCconferenceExecute(): No call found");
            sendAcknowledgement(24, NO_CALL_FOUND_TO_CONFERENCE, null);
            return;
        }

        CallControlCall callControlCall = (CallControlCall)termConn.getConnection().getCall();

        if(callControlCall==null) {
            addErrorLogMessage("Error in CCconferenceExecute(): No call found");
            sendAcknowledgement(24, NO_CALL_FOUND_TO_CONFERENCE, null);
            return;
        }

        // Set the main call's terminal connection as the conference controller
        if(callControlCall.getConferenceController() != termConn) {
            try {
                doSetConferenceController(callControlCall, termConn);
            } catch (Exception e1) {
                addErrorLogMessage("ccConferenceExecute() caught "+e1+"\n");
                addErrorLogMessage("Message: "+e1.getMessage()+"\n\n");
                sendAcknowledgement(24, e1.getMessage(), null);
                return;
            }
        }

        // Get consult call
        CallControlTerminalConnection consultTermConn = getTermConnFromCallID(consCallID);

        if (consultTermConn == null) {
            addErrorLogMessage("Error in CCconferenceExecute(): No consult call found");
            sendAcknowledgement(24, NO_CALL_FOUND_TO_CONFERENCE, null);
            return;
        }

        CallControlCall consultCall = (CallControlCall)consultTermConn.getConnection().getCall();

        addInfoLogMessage("Requesting Conference Execute");

        // Confirms this terminal still has a call-control connection on the consult call before
        // conferencing.
        CallControlTerminalConnection consultCallTermConn = get_CCTermConn_From_CCCall(consultCall);

        if(consultCallTermConn == null) {
            addErrorLogMessage("Error in CCconferenceExecute(): call in incorrect state");
            sendAcknowledgement(24, "Failed before event sent: Call in incorrect state", null);
            return;
        }

        // Execute the conference
        setConferenceCallInProgress(true);
        // The flag is raised first so the following talking event is read as the conference
        // finishing rather than as a retrieve; it is lowered here only if the request throws.
        // doConference(a, b) calls b.conference(a), so the request goes to whichever leg is
        // talking: a talking consult gives consultCall.conference(main), otherwise
        // main.conference(consultCall).
        try {
            // 98 = TALKING
            if(consultTermConn.getCallControlState()==98) {
                doConference(callControlCall, consultCall);
            } else {
                doConference(consultCall, callControlCall);
            }
        } catch(Exception e1) {
            addErrorLogMessage("ccConferenceExecute() caught "+e1+"\n");
            addErrorLogMessage("Message: "+e1.getMessage()+"\n\n");
            setConferenceCallInProgress(false);
            sendAcknowledgement(24, e1.getMessage(), null);
        }
    }

    public void consultConferenceExecute(InteractionInterface interaction) {
        performOperation(new ConsultConferenceExecuteOperation(interaction));
    }

    private class ConsultConferenceStartOperation implements BlockingOperation {

        private final InteractionInterface interaction;

        public ConsultConferenceStartOperation(InteractionInterface interaction) {
            this.interaction = interaction;
        }
        @Override
        public void doOnTimeout() {
            postInteractionConsultFailureEvent("TELEPHONY", OPERATION_TIMED_OUT);
        }

        @Override
        public void perform() {
            // attemptingSingleStep is cleared because this consult was asked for directly, not as
            // a transfer fallback.
            attemptingSingleStep = false;
            makeConsultCall(2, interaction);
        }
    }

    public void consultConferenceStart(InteractionInterface interaction) {
        performOperation(new ConsultConferenceStartOperation(interaction));
    }

    private class ConsultTransferExecuteOperation implements BlockingOperation {

        private final InteractionInterface interaction;

        public ConsultTransferExecuteOperation(InteractionInterface interaction) {
            this.interaction = interaction;
        }
        @Override
        public void doOnTimeout() {
            postInteractionTransferFailureEvent("TELEPHONY", OPERATION_TIMED_OUT);
        }

        @Override
        public void perform() {
            executeTransfer(interaction);
        }
    }

    public void consultTransferExecute(InteractionInterface interaction) {
        addDebugLogMessage("consultTransferExecute for interaction "+interaction.toString());
        performOperation(new ConsultTransferExecuteOperation(interaction));
    }

    private class ConsultTransferStartOperation implements BlockingOperation {

        private final InteractionInterface interaction;

        public ConsultTransferStartOperation(InteractionInterface interaction) {
            this.interaction = interaction;
        }
        @Override
        public void doOnTimeout() {
            postInteractionConsultFailureEvent("TELEPHONY", OPERATION_TIMED_OUT);
        }

        @Override
        public void perform() {
            attemptingSingleStep = false;
            // Same as the conference start but with action type 1; a failure is still reported as
            // a consult failure, code 29.
            makeConsultCall(1, interaction);
        }
    }

    public void consultTransferStart(InteractionInterface interaction) {
        addDebugLogMessage("consultTransferStart for interaction "+interaction.toString());
        performOperation(new ConsultTransferStartOperation(interaction));
    }

    // actionType: 1 = transfer, 2 = conference
    boolean makeConsultCall(int actionType, InteractionInterface interaction) {
        // Used by transfer and conference starts and by the single-step fallback. It validates
        // agent state, telephony data, the call and a destination, creates a new call, and
        // consults from this terminal's connection. It returns true once the consult request
        // returns, and false after reporting code 29. An unknown action type returns false without
        // any acknowledgement.
        int failType = 29;
        String actionTypeStr;

        switch(actionType) {
            case 1: actionTypeStr = "Transfer";
                    addDebugLogMessage("makeConsultCall - actionType = Transfer");
                    break;
            case 2: actionTypeStr = "Conference";
                    addDebugLogMessage("makeConsultCall - actionType = Conference");
                    break;
            default: return false;
        }

        if (!checkAgentState()) {
            sendAcknowledgement(failType, "Failed before event sent: ", null);
            return false;
        }

        TelephonyData td = getTelephonyDataFromInteraction(interaction);

        if (td == null) {
            addErrorLogMessage("No telephony data in call to consult()");
            sendAcknowledgement(failType, "Failed before event sent: No telephony data in interaction.", null);
            return false;
        }

        String callID = td.getTelephonySystemCallID();

        // Get call to transfer
        CallControlTerminalConnection termConn = getTermConnFromCallID(callID);
        if (termConn == null) {
            addErrorLogMessage("Error in consult(): No call found");
            sendAcknowledgement(failType, (actionType==1) ? NO_CALL_FOUND_TO_TRANSFER : NO_CALL_FOUND_TO_CONFERENCE, null);
            return false;
        }

        String contactNumber = "";

        // Transfer uses the interaction's transfer URL and conference its conference URL. A null
        // or empty one fails before any call is created.
        switch (actionType) {
            case 1:
                contactNumber = getTransferDestinationFromInteraction(interaction);
                break;
            case 2:
                contactNumber = getConferenceDestinationFromInteraction(interaction);
                break;
        }

        if (contactNumber == null || contactNumber.length() == 0) {
            addErrorLogMessage("Must fill in phone number field for "+actionTypeStr);
            sendAcknowledgement(failType, "Failed before event sent: No DNIS information", null);
            return false;
        }

        addInfoLogMessage("Requesting Consult Call - "+actionTypeStr);

        // Create a new call for consultation
        setCcOrigCallID(callID);

        // The original call ID is recorded just above, before the new call exists, so the original
        // leg is known even if the consult fails. A creation failure is reported with a fixed
        // busy-or-invalid message rather than the exception text.
        Call newCall;
        try {
            newCall = doCreateCall(provider);
        } catch (Exception e) {
            addErrorLogMessage("Consult failed: "+e.getMessage());
            sendAcknowledgement(failType, "Dialled number may be invalid or line may be busy", null);
            return false;
        }

        if (!(newCall instanceof CallControlCall)) {
            addErrorLogMessage("Created consult call of wrong type");
            sendAcknowledgement(failType, "Failed before event sent: Type match error", null);
            return false;
        }

        CallControlCall newCcCall = (CallControlCall)newCall;

        // Make the call
        try {
            // The flag is raised before doConsult because the new call's terminal connection
            // arrives as an event, and it is recorded as the consult call ID only while the flag
            // is set.
            setConsultCallInProgress(true);
            doConsult(termConn, contactNumber, newCcCall, interaction);

        } catch (Exception e) {

            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            addErrorLogMessage("Consult failed to do consult: "+e.getMessage()+" "+sw.toString());

            if (e instanceof PlatformException && e instanceof ITsapiException) {
                ITsapiException tpe = (ITsapiException) e;
                int errCode = tpe.getErrorCode();
                int errType = tpe.getErrorType();

                addErrorLogMessage("errorCode="+errCode+" errorType="+errType);

                // For this code and type pair, this terminal's connections on the non-failed parts
                // of the new call are still linked to the main call, as doConsult does on success.
                // Later execute requests can then pair the two legs.
                if (errCode == 0 && errType == 4) {
                    // Associate the failed consult call with the main call
                    Connection[] newConns = newCcCall.getConnections();
                    for (Connection newConn : newConns) {
                        if (newConn.getState() != Connection.FAILED) {
                            TerminalConnection[] newTermConns = newConn.getTerminalConnections();
                            if (newTermConns != null) {
                                for (TerminalConnection newTermConn : newTermConns) {
                                    if (isTermConnMine(newTermConn)) {
                                        addDebugLogMessage("associating mainCallID " + termConn.toString() + " with failed consultCallID " + newTermConn);
                                        associateConsultationCall(termConn.toString(), newTermConn.toString());
                                    }
                                }
                            }
                        }
                    }
                }

                // TSAPI platform exceptions with codes 13, 33 and 22 are not acknowledged.
                if (errCode != 13 && errCode != 33 && errCode != 22) {
                    sendAcknowledgement(failType, INTERNAL_OPERATION_TIMED_OUT, null);
                }
            } else {
                sendAcknowledgement(failType, e.getMessage(), null);
            }

            // A failed fallback ends the single-step attempt. The consult flag is lowered on every
            // failure after it was raised.
            if (attemptingSingleStep) {
                attemptingSingleStep = false;
            }

            setConsultCallInProgress(false);
            return false;
        }

        return true;
    }

    private String getTransferDestinationFromInteraction(InteractionInterface interaction) {
        return interaction.getTransferURL();
    }

    private String getConferenceDestinationFromInteraction(InteractionInterface interaction) {
        return interaction.getConferenceURL();
    }


    /**
     * Nothing to report for telephony; the method returns at once.
     */
    public void markWorkDone(InteractionInterface interaction) {
        // no work to perform
        return;
    }

    /**
     * Dials the interaction's connection URL from this agent's terminal and address. It first
     * checks that the agent is not busy on an unheld call and is not dialling its own login.
     */
    private class ConnectOperation implements BlockingOperation {

        private final TelephonyInteraction interaction;

        public ConnectOperation(InteractionInterface interaction) {
            this.interaction = (TelephonyInteraction) interaction;
        }

        @Override
        public void doOnTimeout() {
            postInteractionFailureEvent("TELEPHONY", OPERATION_TIMED_OUT);
        }

        @Override
        public void perform() {
            Call call = null;
            if (!checkAgentState()) {
                sendAcknowledgement(25, "Failed before event sent: ", null);
                return;
            }

            String DNIS = interaction.getConnectionURL();

            if (DNIS == null || DNIS.compareTo("")==0) {
                addErrorLogMessage("Must provide phone number to dial");
                sendAcknowledgement(25, "Failed before event sent: No DNIS information", null);
                return;
            }

            // The current call's control connection is looked up so that a busy agent can still
            // dial when that call is held.
            CallControlTerminalConnection termConn = get_CCTermConn_From_CCCall((CallControlCall) callsOnDeviceHM.get(getCurrentCall_ID()));

            // Agent busy (7) on a call that isn't held (99)
            if (getAgentState() == 7 &&
                (termConn == null || termConn.getCallControlState() != 99)) {

                // Example: agent state 7 with the current call held (99) passes; state 7 with no
                // current call, or with one that is talking, is refused.
                addErrorLogMessage("Already on call");
                sendAcknowledgement(25, "Failed before event sent: Already on (unheld) call", null);
                return;
            }

            // Compared case-insensitively, so login ABC and number abc are refused.
            if (username != null && username.equalsIgnoreCase(DNIS)) {
                addErrorLogMessage("Cannot dial own phone number");
                sendAcknowledgement(25, "Make call failed - number may be busy or invalid", null);
                return;
            }

            // create the call
            try {
                call = doCreateCall(provider);
                try {
                    addInfoLogMessage("Making call from "+deviceLoggedInto+" to "+DNIS+"...\n\n");

                    // makingCall and the pending outbound interaction are set before connect, so
                    // events for the new call that arrive before connect returns already find
                    // them.
                    setMakingCall(true);
                    storePendingOutboundInteraction(interaction);

                    if (call instanceof LucentCall) {
                        // Lucent calls carry the interaction's pending UUI, which is null when
                        // none was set; other calls connect without UUI.
                        UserToUserInfo uui = getPendingUUI(interaction);
                        ((LucentCall) call).connect((LucentTerminal) terminal, (LucentAddress) address, DNIS, false, uui);
                    } else {
                        call.connect(terminal, address, DNIS);
                    }
                }
                catch (Exception e) {
                    addErrorLogMessage("Connect failed: "+e.getMessage());
                    throw e;
                }
            } catch(Exception e) {
                addErrorLogMessage("connect() caught "+e+"\n");
                addErrorLogMessage("Message: "+e.getMessage()+"\n\n");
                // Only an invalid-party error keeps its own message; every other failure is
                // reported as a busy line.
                postInteractionFailureEvent("TELEPHONY",
                        (e instanceof InvalidPartyException) ? e.getMessage() : "Destination line may be busy", interaction);
            }
        }
    }

    /**
     * Reads the live agent state; agent must be non-null.
     */
    protected int getAgentState() {
        return agent.getState();
    }

    @Override
    public void connect(InteractionInterface interaction)
    {
        performOperation(new ConnectOperation(interaction));
    }

    /**
     * Drops a call by ID. With no ID in the telephony data, the last of this terminal's
     * connections that is not the consult call is chosen, because the loop does not stop at the
     * first match. Example: connections A, B, C with consult B give C.
     */
    private class ReleaseOperation  implements BlockingOperation {

        private final InteractionInterface interaction;

        public ReleaseOperation(InteractionInterface interaction) {
            this.interaction = interaction;
        }

        @Override
        public void doOnTimeout() {
            postInteractionReleaseFailureEvent("TELEPHONY", OPERATION_TIMED_OUT);
        }

        @Override
        public void perform() {
            TelephonyData td = getTelephonyDataFromInteraction(interaction);
            if (td == null) {
                sendAcknowledgement(26, "Failed before event sent: No telephony data in interaction.", null);
                return;
            }

            String releaseID = td.getTelephonySystemCallID();
            addDebugLogMessage("Attempting to release call: "+releaseID);

            // If no call ID is given, release a terminal connection
            // other than the consult call
            if (releaseID == null || releaseID.equals("")) {
                TerminalConnection[] termConns = terminal.getTerminalConnections();
                if (termConns != null) {
                    for (int i = 0; i < termConns.length; i++) {
                        String id = termConns[i].toString();
                        if (!id.equals(getConsultCallID())) {
                            releaseID = id;
                        }
                    }
                }
            }

            releaseCall(releaseID);
        }
    }

    @Override
    public void release(InteractionInterface interaction)
    {
        performOperation(new ReleaseOperation(interaction));
    }

    /**
     * Drops the whole call that handleConnDisconnectedEv recorded as a failed dial. A missing
     * entry fails the instanceof test and is reported as a type error; drop errors are only
     * printed.
     */
    void releaseTheFailedCall() {
        if (!checkAgentState()) {
            sendAcknowledgement(26, "Failed before event sent: ", null);
            return;
        }
        if (!(callsOnDeviceHM.get(makeCallFailedCallID) instanceof CallControlCall)) {
            addErrorLogMessage("type match error in release()");
            sendAcknowledgement(26, "Failed before event sent: Type match error", null);
            return;
        }
        CallControlCall ccCall = (CallControlCall) callsOnDeviceHM.get(makeCallFailedCallID);
        try {
            ccCall.drop();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Chooses how to end a call from the control state of this terminal's connection. Ringing
     * drops the whole call, and held is refused with code 26. Anything else disconnects only this
     * terminal's connection through doRelease.
     */
    void releaseCall(String releaseID) {

        if (!checkAgentState()) {
            sendAcknowledgement(26, "Failed before event sent: ", null);
            return;
        }

        CallControlTerminalConnection termConn = getTermConnFromCallID(releaseID);

        if (termConn == null) {
            addErrorLogMessage("No TerminalConnection on call in release()");
            sendAcknowledgement(26, NO_CALL_FOUND_TO_RELEASE, null);
            return;
        }

        CallControlCall ccCall = (CallControlCall)(termConn.getConnection().getCall());

        if (ccCall == null) {
            addErrorLogMessage("No call associated with terminal connection in release()");
            sendAcknowledgement(26, NO_CALL_FOUND_TO_RELEASE, null);
            return;
        }

        int state = termConn.getCallControlState();

        // 97 = RINGING
        if (state == 97) {
            try {
                ccCall.drop();
            } catch (Exception e) {
                addErrorLogMessage("hangup() caught "+e+"\n");
                addErrorLogMessage("Message: "+e.getMessage()+"\n\n");
                sendAcknowledgement(26, e.getMessage(), null);
            }
            return;
        }

        // 99 = HELD
        if (state == 99) {
            addErrorLogMessage("Attempt to release held call: causes error in Avaya");
            sendAcknowledgement(26, "Cannot release while held", null);
            return;
        }

        addInfoLogMessage("Requesting Call Release for: "+releaseID+
           "(state = "+ stateToString(state )+")");
        try {
            addDebugLogMessage("\nDropping connection...\n\n");
            Connection c = termConn.getConnection();
            doRelease(c);
        } catch (Exception e) {
            addErrorLogMessage("hangup() caught "+e+"\n");
            addErrorLogMessage("Message: "+e.getMessage()+"\n\n");
            sendAcknowledgement(26, e.getMessage(), null);
        }
    }


    /**
     * Doesn't release the current call, but releases the consult call.
     */
    private class ReleaseConsultOperation implements BlockingOperation {
        @Override
        public void doOnTimeout() {
            postInteractionReleaseFailureEvent("TELEPHONY", OPERATION_TIMED_OUT);
        }

        @Override
        public void perform() {
            doReleaseConsult();
        }
    }

    /**
     * Releases the last of this terminal's connections recognised as a consultation call. With
     * none, releaseCall receives a null ID, finds no connection, and reports no call found to
     * release.
     */
    protected void doReleaseConsult() {
        String callToReleaseID = null;

        TerminalConnection[] termConns = terminal.getTerminalConnections();

        if (termConns != null) {
            for (TerminalConnection termConn : termConns) {
                if (isConsultationCall(termConn.toString())) {
                    callToReleaseID = termConn.toString();
                }
            }
        }
        releaseCall(callToReleaseID);
    }

    @Override
    public void releaseConsult(InteractionInterface interaction) {
        // The interaction is not used; the consult leg is found from the terminal's connections.
        performOperation(new ReleaseConsultOperation());
    }

    private class HoldOperation implements BlockingOperation {
        private final InteractionInterface interaction;

        /**
         * Holds the interaction's call through holdCall. A missing telephony data object ends the
         * operation silently.
         */
        public HoldOperation(InteractionInterface interaction) {

            this.interaction = interaction;
        }

        @Override
        public void doOnTimeout() {
            postInteractionHoldFailureEvent("TELEPHONY", OPERATION_TIMED_OUT);
        }

        @Override
        public void perform() {
            TelephonyData td = getTelephonyDataFromInteraction(interaction);
            if (td == null) {
                return;
            }

            String callID = td.getTelephonySystemCallID();
            holdCall(callID);
        }
    }

    @Override
    public void hold(InteractionInterface interaction) {
        performOperation(new HoldOperation(interaction));
    }

    /**
     * Takes a held call off hold. It makes the call current first and puts back the previous
     * current call ID if unhold throws. Only a switch error is acknowledged, as report code 33; a
     * missing call or wrong state is only logged.
     */
    private class RetrieveOperation implements BlockingOperation {

        private final InteractionInterface interaction;


        public RetrieveOperation(InteractionInterface interaction) {
            this.interaction = interaction;
        }

        @Override
        public void doOnTimeout() {
            postInteractionRetrieveFailureEvent("TELEPHONY", OPERATION_TIMED_OUT);
        }

        @Override
        public void perform() {
            if (!checkAgentState()) {
                return;
            }

            TelephonyData td = getTelephonyDataFromInteraction(interaction);
            if (td == null) {
                return;
            }

            String prevCurrentID = getCurrentCall_ID();
            String callID = td.getTelephonySystemCallID();

            CallControlTerminalConnection termConn = getTermConnFromCallID(callID);

            if (termConn == null) {
                addErrorLogMessage(NO_CALL_FOUND_TO_RETRIEVE);
                return;
            }

            // 99 = HELD
            if (termConn.getCallControlState() != 99) {
                addErrorLogMessage("retrieve request failed - must be in HELD state");
                return;
            }

            try {
                addInfoLogMessage("\nRetrieving ...\n\n");
                setCurrentCall_ID(callID);
                doRetrieve(termConn);

            } catch (Exception e) {
                addErrorLogMessage("retrieve() caught "+e+"\n");
                addErrorLogMessage("Message: "+e.getMessage()+"\n\n");
                sendAcknowledgement(33, e.getMessage(), null);
                setCurrentCall_ID(prevCurrentID);
            }
        }
    }

    @Override
    public void retrieve(InteractionInterface interaction) {
        performOperation(new RetrieveOperation(interaction));
    }

    /**
     * False when login state is incomplete; otherwise true only for agent state 4.
     */
    @Override
    public boolean isAvailable() {
        if (!checkAgentState()) {
            return false;
        }
        // 4 = READY
        return (agent.getState() == 4);
    }

    //----------------- TELEPHONY PROVIDER INTERFACE METHODS --------------------------------------------------------

    private class ShutdownOperation implements BlockingOperation {

        /**
         * Shuts the provider down only when it is in service. A missing or out-of-service provider
         * is reported as a disconnect failure with code 3.
         */
        public ShutdownOperation() {

        }

        @Override
        public void doOnTimeout() {
            postDisconnectFailureEvent("TELEPHONY", OPERATION_TIMED_OUT);
        }

        @Override
        public void perform() {
            if (provider == null) {
                sendAcknowledgement(3, "Failed before event sent: Session not connected", null);
                return;
            }
            if (provider.getState() != Provider.IN_SERVICE) {
                sendAcknowledgement(3, FAIL_EARLY_PROVIDER_NOT_IN_SERVICE, null);
                return;
            }

            addInfoLogMessage("\nShutting down provider...\n\n");

            try {
                doShutdown();
            } catch (PlatformException e) {
                addErrorLogMessage("provider.shutdown() caught PlatformException\n");
                addErrorLogMessage("Message: "+e.getMessage()+"\n\n");
                sendAcknowledgement(3, "Could not shut down telephony provider.  Error message: "+e.getMessage(), null);
            }
        }

    }

    public void shutdown(){
        performOperation(new ShutdownOperation());
	}

    /**
     * Removes every observer registered on the provider, not only this class's, then nulls the
     * provider and resets login state. provider must be non-null on entry.
     */
    protected void removeProviderAndListeners() {
        ProviderObserver[] providerObserver;
        if ((providerObserver = provider.getObservers()) != null) {
            for (int i=0;i<providerObserver.length;i++) {
                provider.removeObserver(providerObserver[i]);
            }
        }
        provider = null;
        resetLoginValues();
    }

    /**
     * Always answered with a conference failure, code 24; no request reaches the switch.
     */
    @Override
    public void singleStepConference(InteractionInterface interaction) {
        // Not supported
        sendAcknowledgement(24, "Failed before event sent: Method not supported", null);
    }

    private class SingleStepTransferOperation implements BlockingOperation {

        private final InteractionInterface interaction;

        public SingleStepTransferOperation(InteractionInterface interaction) {
            this.interaction = interaction;
        }

        @Override
        public void doOnTimeout() {
            postInteractionTransferFailureEvent("TELEPHONY", OPERATION_TIMED_OUT);
        }

        @Override
        public void perform() {
            executeSingleStepTransfer(interaction);
        }
    }

    /**
     * Completes a consult transfer. Like conference execution, it works out the main and consult
     * legs from the interaction. It makes the main leg's connection transfer controller and
     * enables transfer on the main call, each only when not already so, before sending the
     * request. Failures are reported as code 20, and it returns true once the request has been
     * sent.
     */
    protected boolean executeTransfer(InteractionInterface interaction) {
        if (!checkAgentState()) {
            sendAcknowledgement(20, "Failed before event sent: ", null);
            return false;
        }

        TelephonyData td = getTelephonyDataFromInteraction(interaction);
        if (td == null) {
            addErrorLogMessage("executeTransfer failed - FAIL_EARLY_NO_TELEPHONY_DATA_IN_INTERACTION");
            sendAcknowledgement(20, "Failed before event sent: No telephony data in interaction.", null);
            return false;
        }

        String mainCallID, consCallID;
        String callID = td.getTelephonySystemCallID();

        if (hasConsultationCall(callID)) {
            // I am the main call
            mainCallID = callID;
            consCallID = getAssociatedCallID(mainCallID);
            addDebugLogMessage("executeTransfer hasConsultationCall - mainCallID = "+mainCallID +" - consCallID = "+consCallID);
        } else if (isConsultationCall(callID)) {
            // I am the consult call
            consCallID = callID;
            mainCallID = getAssociatedCallID(consCallID);
            addDebugLogMessage("executeTransfer isConsultationCall - mainCallID = "+mainCallID +" - consCallID = "+consCallID);
        } else {
           addErrorLogMessage(NO_CALL_FOUND_TO_TRANSFER);
           sendAcknowledgement(20, NO_CALL_FOUND_TO_TRANSFER, null);
           return false;
        }

        // Get the call to be transferred
        CallControlTerminalConnection termConn = getTermConnFromCallID(mainCallID);
        if (termConn == null) {
            addErrorLogMessage(NO_CALL_FOUND_TO_TRANSFER);
            sendAcknowledgement(20, NO_CALL_FOUND_TO_TRANSFER, null);
            return false;
        }

        CallControlCall callControlCall = (CallControlCall) termConn.getConnection().getCall();
        
        // Set it as the transfer controller
        if (callControlCall.getTransferController() != termConn) {
            try {
                doSetTransferController(callControlCall, termConn);
            } catch (Exception e1) {
                addErrorLogMessage("ccTransferExecute() caught "+e1+"\n");
                addErrorLogMessage("Message: "+e1.getMessage()+"\n\n");
                sendAcknowledgement(20, e1.getMessage(), null);
                return false;
            }
        }

        // The transfer needs to be enabled
        if (!callControlCall.getTransferEnable()) {
            try {
                doSetTransferEnable(callControlCall, true);
            } catch (Exception e1) {
                addErrorLogMessage("ccTransferExecute() caught "+e1+"\n");
                addErrorLogMessage("Message: "+e1.getMessage()+"\n\n");
                sendAcknowledgement(20, e1.getMessage(), null);
                return false;
            }
        }

        // Get the call to which we're going to transfer
        addInfoLogMessage("Requesting Transfer Execute");

        CallControlTerminalConnection consultCallTermConn = getTermConnFromCallID(consCallID);

        if (consultCallTermConn == null) {
            addErrorLogMessage(NO_CALL_FOUND_TO_TRANSFER);
            sendAcknowledgement(20, NO_CALL_FOUND_TO_TRANSFER, null);
            return false;
        }

        CallControlCall consultCall = (CallControlCall)consultCallTermConn.getConnection().getCall();

        // Transfer them
        setTransferCallInProgress(true);

        // The in-progress flag, raised just above, is lowered only if the request throws.
        // doTransfer(a, b) calls b.transfer(a), so the request goes to the talking leg: a talking
        // consult gives consultCall.transfer(main), otherwise main.transfer(consultCall).
        try {
            // 98 = TALKING
            if(consultCallTermConn.getCallControlState()==98) {
                doTransfer(callControlCall, consultCall);
            } else {
                doTransfer(consultCall, callControlCall);
            }
        }
        catch(Exception e)
        {
            setTransferCallInProgress(false);
            addErrorLogMessage("ccTransferExecute() caught "+e);
            addErrorLogMessage("Message: "+e.getMessage()+"\n\n");

            // Known JTAPI exceptions get fixed explanatory messages; anything else is reported as
            // a timeout.
            if (e instanceof InvalidStateException) {
                sendAcknowledgement(20, INVALID_STATE_EXCEPTION, null);
            } else if (e instanceof InvalidArgumentException) {
                sendAcknowledgement(20, INVALID_ARGUMENT_EXCEPTION, null);
            } else if (e instanceof InvalidPartyException) {
                sendAcknowledgement(20, INVALID_PARTY_EXCEPTION, null);
            } else if (e instanceof ResourceUnavailableException) {
                sendAcknowledgement(20, RESOURCE_UNAVAILABLE_EXCEPTION, null);
            } else {
                sendAcknowledgement(20, INTERNAL_OPERATION_TIMED_OUT, null);
            }

            return false;
        }

        return true;
    }

    /**
     * Transfers the interaction's call straight to its transfer URL. The main connection is set as
     * transfer controller directly on the call rather than through doSetTransferController. When
     * the switch does not support single-step transfer, the method falls back to a consult
     * transfer.
     */
    protected boolean executeSingleStepTransfer(InteractionInterface interaction) {
        if (!checkAgentState()) {
            sendAcknowledgement(20, "Failed before event sent: ", null);
            return false;
        }

        TelephonyData td = getTelephonyDataFromInteraction(interaction);

        if (td == null) {
            sendAcknowledgement(20, "Failed before event sent: No telephony data in interaction.", null);
            return false;
        }

        String callID = td.getTelephonySystemCallID();

        // Get call to transfer
        CallControlTerminalConnection termConn = getTermConnFromCallID(callID);
        if (termConn == null) {
            addErrorLogMessage(NO_CALL_FOUND_TO_TRANSFER);
            sendAcknowledgement(20, NO_CALL_FOUND_TO_TRANSFER, null);
            return false;
        }

        addErrorLogMessage("TermConn is "+termConn.toString());

        CallControlCall callControlCall = (CallControlCall)termConn.getConnection().getCall();

        // Set it as the transfer controller
        try {
            callControlCall.setTransferController(termConn);
        } catch (Exception e) {
            addErrorLogMessage("SingleStepTransferExecute() caught " + e);
            addErrorLogMessage("Message: " + e.getMessage() + "\n\n");

            if (e instanceof InvalidStateException) {
                sendAcknowledgement(20, INVALID_STATE_EXCEPTION, null);
            } else if (e instanceof InvalidArgumentException) {
                sendAcknowledgement(20, INVALID_ARGUMENT_EXCEPTION, null);
            } else if (e instanceof ResourceUnavailableException) {
                sendAcknowledgement(20, RESOURCE_UNAVAILABLE_EXCEPTION, null);
            } else {
                sendAcknowledgement(20, INTERNAL_OPERATION_TIMED_OUT, null);
            }
            return false;
        }


        // Get the number to which we're going to transfer
        addInfoLogMessage("Requesting SingleStepTransfer Execute");

        String contactNumber = "";

        contactNumber = getTransferDestinationFromInteraction(interaction);

        if (contactNumber != null && contactNumber.length() != 0) {
            // Now we can actually transfer them
            setTransferCallInProgress(true);
            try {
                doSingleStepTransfer(callControlCall, contactNumber);
            } catch (MethodNotSupportedException ex) {
                // Fallback: attemptingSingleStep makes handleCallDialling run executeTransfer as
                // soon as the consult call starts dialling, and it hides the hold of the original
                // call, so the desktop sees a single transfer. The result is makeConsultCall's.
                addErrorLogMessage("Single step transfer not supported.  Falling back to two step transfer");
                attemptingSingleStep = true;
                return makeConsultCall(1, interaction);
            } catch(Exception e) {
                setTransferCallInProgress(false);
                addErrorLogMessage("SingleStepTransferExecute() caught " + e);
                addErrorLogMessage("Message: " + e.getMessage() + "\n\n");

                if (e instanceof InvalidStateException) {
                    sendAcknowledgement(20, INVALID_STATE_EXCEPTION, null);
                } else if (e instanceof InvalidArgumentException) {
                    sendAcknowledgement(20, INVALID_ARGUMENT_EXCEPTION, null);
                } else if (e instanceof InvalidPartyException) {
                    sendAcknowledgement(20, INVALID_PARTY_EXCEPTION, null);
                } else if (e instanceof ResourceUnavailableException) {
                    sendAcknowledgement(20, RESOURCE_UNAVAILABLE_EXCEPTION, null);
                } else {
                    sendAcknowledgement(20, INTERNAL_OPERATION_TIMED_OUT, null);
                }

                return false;
            }
        } else {
            // A missing destination fails after the transfer controller has already been set.
            addErrorLogMessage("No number specified for transfer");
            sendAcknowledgement(20, "No number specified", null);
            return false;
        }
        return true;
    }

    @Override
    public void singleStepTransfer(InteractionInterface interaction) {
        performOperation(new SingleStepTransferOperation(interaction));
    }


    //======================== Observation Callbacks ======================================

    public void sendAcknowledgement(int callTransferred) {
        // Shorthand for an acknowledgement with no reason and no call.
        sendAcknowledgement(callTransferred, null, null);
    }

    String getCLI(CallEv event){
        return getCLIorDNIS(event, true);
    }

    String getDNIS(CallEv event){
        return getCLIorDNIS(event, false);
    }

    /**
     * Picks the calling party (cli true) or the called party for an event. When the original call
     * info holds both devices and the metacode is neither 128 nor 130, the original parties are
     * used. The exception is a 134 event on an outbound interaction, which reports this agent's
     * login as caller and the first other party as called. Otherwise the call's current addresses
     * are used. The call is read as both CallControlCall and LucentCallInfo.
     */
    private String getCLIorDNIS(CallEv event, boolean cli){
        if(event == null) {
            return UNKNOWN_ID;
        }
        TerminalConnection termConn = getAgentsTerminalConnectionForCall(event.getCall());
        if (termConn == null) {
            return UNKNOWN_ID;
        }
        TelephonyInteraction interaction = getInteraction(termConn.toString());
        CallControlCall call = (CallControlCall)event.getCall();
        LucentCallInfo callInfo = (LucentCallInfo)event.getCall();
        OriginalCallInfo origInfo = callInfo.getOriginalCallInfo();

        if(isOriginalCallInfoPopulated(origInfo) && event.getMetaCode() != 128 && event.getMetaCode() != 130) {
            if(event.getMetaCode() == 134 && isEventForOutboundCall(interaction)) {  // only applicable for outbound calls
                return cli ? username : convertTurretIDToAgentOrTerminalOrExternalID(getOtherParticipantsAddress(call));
            } else {
                return cli ? getOrigCallerID(origInfo) : getOrigCalledID(origInfo);
            }
        } else {
            return cli ? convertTurretIDToAgentOrTerminalOrExternalID(call.getCallingAddress()) :
                getCalledAgentOrTerminalOrExternalID(call.getCalledAddress());
        }
    }

    /**
     * Outbound means the interaction's connection data type is OUTBOUND_TELEPHONE.
     */
    private boolean isEventForOutboundCall(InteractionInterface gtInteraction) {
        return gtInteraction.getConnectionData().getType().equals("OUTBOUND_TELEPHONE");
    }

    private String getOrigCallerID(OriginalCallInfo origInfo){
       return convertTurretIDToAgentOrTerminalOrExternalID(origInfo.getCallingDevice());
    }

    /**
     * Return the address of the first connection which isn't ours
     */
    private Address getOtherParticipantsAddress(CallControlCall call)
    {
        // Returns null when the call has no connections or all of them belong to this terminal.
        Connection[] connections = call.getConnections();
        if(connections == null) {
            return null;
         }
        for(int i=0; i < connections.length; i++) {
            if(!isConnectionMine(connections[i])) {
                return connections[i].getAddress();
            }
        }
        return null;
    }

    private String getOrigCalledID(OriginalCallInfo origInfo) {
        return getCalledAgentOrTerminalOrExternalID(origInfo.getCalledDevice());
    }

    /**
     * Return the first address on the call which differs from the given one
     */
    Address getOtherAddress(Call call, Address address) {
        // Example: connections at X, Y and Z with address X give Y. When every address matches, or
        // there are no connections, the result is null. Comparison uses Address.equals.
        Address currentAddress = null;
        Address otherAddress = null;
        Connection[] conns = ((CallControlCall)call).getConnections();
        if(conns == null) {
            return null;
         }
        for(int i=0; i < conns.length; i++) {
            currentAddress = conns[i].getAddress();
            if(currentAddress.equals(address)) {
               // we want the next one, so we'll loop again
            } else {
                otherAddress = currentAddress;
                break; // quit searching for addresses once we've found one which isn't ours
            }
        }
        return otherAddress;
    }

    /**
     * The called address must be non-null; its name is returned unchanged.
     */
    private String getCalledAgentOrTerminalOrExternalID(Address calledAddress) {
        return calledAddress.getName();
    }

    /**
     * Names the calling side by its agent when it can. If the address's first terminal is an agent
     * terminal with agents, the last agent's ID is returned; otherwise the address name is.
     * Example: a first terminal with agents a1 and a2 gives a2.
     */
    private String convertTurretIDToAgentOrTerminalOrExternalID(Address callingAddress) {
       if (callingAddress == null){
           return UNKNOWN_ID;
       }
       Terminal[] terminals = callingAddress.getTerminals();
       if(terminals == null) {
           return callingAddress.getName();
       }
       if (! (terminals[0] instanceof AgentTerminal)){
           return callingAddress.getName();
       }
       Agent[] agents = ((AgentTerminal)terminals[0]).getAgents();
       if(agents == null) {
           return callingAddress.getName();
       }
       return agents[agents.length-1].getAgentID();
    }

    /**
     * Both original devices must be present for the original call info to be used.
     */
    private boolean isOriginalCallInfoPopulated(OriginalCallInfo origInfo){
        return (origInfo != null && origInfo.getCallingDevice() != null && origInfo.getCalledDevice()!= null);
    }

    /**
     * Maps report codes to desktop events: 0 server up, 1 connect failure, 2 server down and
     * logged out, 3 disconnect failure, 4 logged in, 5 login failure, 8 call ended, 10 logged out,
     * 11 logout failure, 16 not ready, 17 ready, 20 transfer failure, 24 conference failure, 25
     * make-call failure, 26 release failure, 28 alternate failure, 29 consult failure, 31
     * set-available failure, 32 set-unavailable failure, 33 retrieve failure, 34 hold failure.
     * Codes with no case post nothing.
     */
    @Override
    public void sendAcknowledgement(int reportCode, String reason, Call call, AgentStateHolder agentState) {

        // agentState is read only for codes 16 and 17, so the three-argument overload, which
        // passes null, fits every other code. Code 8 lowers the consult flag only when the ended
        // call maps to consultCallID. Code 10 resets state only while still logged in, so a
        // repeated logout report changes nothing.
        switch (reportCode) {
            case 0:
                serverIsUp();
                break;
            case 1:
                addDebugLogMessage("postConnectFailureEvent");
                postConnectFailureEvent("TELEPHONY", reason);
                break;
            case 2:
                setLoggedIn(false);
                serverIsDown();
                break;
            case 3:
                addDebugLogMessage("postDisconnectFailureEvent");
                postDisconnectFailureEvent("TELEPHONY", reason);
                break;
            case 4:
                setLoggedIn(true);
                loggedIn();
                break;
            case 5:
                addDebugLogMessage("postLoginFailureEvent");
                postLoginFailureEvent("TELEPHONY", reason);
                break;
            case 8:
                setMakingCall(false);
                setMakeCallFailedCall(null);
                if (consultCallID.equals(callsOnDeviceHM_Indexer.get(call))) {
                    setConsultCallInProgress(false);
                }
                break;
            case 10:
                if (isLoggedIn()) {
                    setLoggedIn(false);
                    resetLoginValues();
                    loggedOut();
                }
                break;
            case 11:
                addDebugLogMessage("postLogoutFailureEvent");
                postLogoutFailureEvent("TELEPHONY", reason);
                break;
            case 16:
                // Agent states become the desktop's work flag, and the Avaya work mode becomes the
                // desktop mode. Example: state 5 with mode 1 reports WORK_STATE and desktop mode
                // 2.
                notReady(getWorkState(agentState.state), getCiboodleWorkMode(agentState.workmode), agentState.reasonCode);
                break;
            case 17:
                ready((getWorkState(agentState.state)), getCiboodleWorkMode(agentState.workmode));
                break;
            case 20:
                addDebugLogMessage("postInteractionTransferFailureEvent");
                postInteractionTransferFailureEvent("TELEPHONY", reason);
                break;
            case 24:
                addDebugLogMessage("postInteractionConferenceFailureEvent");
                postInteractionConferenceFailureEvent("TELEPHONY", reason);
                break;
            case 25:
                addDebugLogMessage("postInteractionFailureEvent");
                postInteractionFailureEvent("TELEPHONY", reason);
                break;
            case 26:
                addDebugLogMessage("postInteractionReleaseFailureEvent");
                postInteractionReleaseFailureEvent("TELEPHONY", reason);
                break;
            case 28:
                addDebugLogMessage("postInteractionAlternateFailureEvent");
                postInteractionAlternateFailureEvent("TELEPHONY", reason);
                break;
            case 29:
                addDebugLogMessage("postInteractionConsultFailureEvent");
                postInteractionConsultFailureEvent("TELEPHONY", reason);
                break;
            case 31:
                addDebugLogMessage("postInteractionSetAvailableFailureEvent");
                postSetAvailableFailureEvent("TELEPHONY", reason);
                break;
            case 32:
                addDebugLogMessage("postInteractionSetUnavailableFailureEvent");
                postSetUnavailableFailureEvent("TELEPHONY", reason);
                break;
            case 33:
                addDebugLogMessage("postInteractionRetrieveFailureEvent");
                postInteractionRetrieveFailureEvent("TELEPHONY", reason);
                break;
            case 34:
                addDebugLogMessage("postInteractionHoldFailureEvent");
                postInteractionHoldFailureEvent("TELEPHONY", reason);
                break;
            default:
                break;
        }
    }

    /**
     * Example: 6 gives WORK_STATE, while 3 gives NOT_WORK_STATE.
     */
    private int getWorkState(int state) {

        // 5 = WORK_NOT_READY, 6 = WORK_READY
        if (state == 5 || state == 6) {
            return WORK_STATE;
        }
        return NOT_WORK_STATE;
    }

    public void sendAcknowledgement(int reportCode, String reason, Call call) {
        sendAcknowledgement(reportCode, reason, call, null);
    }
		
    // Get an agent's active or ringing interaction - returns null if there is none
    protected InteractionInterface getRemainingInteraction() {
        // Uses the first active or ringing terminal connection. When the consult call ID is in the
        // call map, its call is used instead of that connection's call, but the interaction's ID
        // still comes from the connection itself. A call not yet in the map gets a new ID and
        // becomes the current call.
        InteractionInterface gtInteraction = null;    // will be our result
        TerminalConnection activeTermConn = null;

        if (terminal != null) {
            TerminalConnection[] termConnections = terminal.getTerminalConnections();

            if (termConnections == null) {
                return null;
            }

            // Get *first* active or ringing terminal connection in the terminal's connection list
            for (int i = 0; i< termConnections.length; i++) {
                if (termConnections[i].getState() == TerminalConnection.ACTIVE || termConnections[i].getState() == TerminalConnection.RINGING) {
                    activeTermConn = termConnections[i];
                    break;
                }
            }

            if (activeTermConn == null) {
                return null;
            }

            addDebugLogMessage("Number of terminal connections: " + termConnections.length);

            Call activeCall;
            addDebugLogMessage("Checking map for consult call ID: " + consultCallID);
            if (callsOnDeviceHM.containsKey(consultCallID)) {
                activeCall = (Call) callsOnDeviceHM.get(consultCallID);
            } else {
                addDebugLogMessage("Found an active call!");
                activeCall = activeTermConn.getConnection().getCall();
            }

            // see if we know about this call
            String callID;
            if (callsOnDeviceHM_Indexer.containsKey(activeCall)) {
                addDebugLogMessage("Found the active call in the map!");
                callID = (String) callsOnDeviceHM_Indexer.get(activeCall);

            } else {
                addDebugLogMessage("Didn't find the active call in the map... putting it in...");
                callID = makeUniqueID(activeCall);
                addCall(activeCall, callID);
                setCurrentCall_ID(callID);

            }

            String realCallID = activeTermConn.toString();
            gtInteraction = getGtInteraction(null, realCallID, activeCall);
            setCallIdOnInteraction(realCallID, gtInteraction, activeCall);

        }
        return gtInteraction;
    }

    /**
     * Sent for each call-control dropped event, before the drop itself is classified.
     */
    private void endCall(Call call) {
        sendAcknowledgement(8, null, call);
    }

    /**
     * Precondition for call operations: the peer, provider, terminal and address must all exist.
     * The agent object may be missing only when an agent with the stored username is on the
     * terminal. Logs the first missing piece and returns false.
     */
    public boolean checkAgentState() {
        if (jtapiPeer == null) {
            addErrorLogMessage("No JTapi object");
            return false;
        }
        if (provider == null) {
            addErrorLogMessage("No provider object");
            return false;
        }
        if (terminal == null) {
            addErrorLogMessage("No terminal object");
            return false;
        }
        if (address == null) {
            addErrorLogMessage("No address object");
            return false;
        }
        if (agent == null && !isAgentLoggedIn()) {
            addErrorLogMessage("No agent object");
            return false;
        }
        return true;
    }

    /**
     * Matches agent IDs exactly against username; false when no username is stored or the terminal
     * has no agents.
     */
    private boolean isAgentLoggedIn() {
        Agent[] agents = terminal.getAgents();

        if (username != null && agents != null) {
            for (int i = 0; i < agents.length; i++) {
                Agent thisAgent = agents[i];
                if (username.equals(thisAgent.getAgentID())) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isWaitingForConnect() {
        return waitingForConnect;
    }

    public void setWaitingForConnect(boolean waitingForConnect) {
        this.waitingForConnect = waitingForConnect;
    }

    public boolean isWaitingForLogin() {
        return waitingForLogin;
    }

    public void setWaitingForLogin(boolean waitingForLogin) {
        this.waitingForLogin = waitingForLogin;
    }

    public boolean isMakingCall() {
        return makingCall;
    }

    private void setMakingCall(boolean makingCall) {
        this.makingCall = makingCall;
    }

    /**
     * The methods below are for tracking and updating incoming and outgoing calls
     */
    public void addCall(Call call, String callID) {
        // A call ID that is already present is logged and ignored, so the first Call stays mapped
        // and the reverse map is left untouched.
        addDebugLogMessage("addCall: " +callID+ " for call " + call.toString());
        if (!callsOnDeviceHM.containsKey(callID)) {
            addDebugLogMessage("Adding callID: " + callID + " for call " + call.toString());
            callsOnDeviceHM.put(callID, call);
            callsOnDeviceHM_Indexer.put(call, callID);
        } else {
            addErrorLogMessage("Trying to add the same callId " + callID + " to the HashMap");
        }
    }

    /**
     * Returns null for a call that was never added, or that removeCall has taken out.
     */
    public String getIndexFromCall(Call call)
    {
        if (callsOnDeviceHM_Indexer.containsKey(call))
        {
            addDebugLogMessage("getIndexFromCall - " + callsOnDeviceHM_Indexer.get(call));
            return (String) callsOnDeviceHM_Indexer.get(call);
        }
        addDebugLogMessage("getIndexFromCall - return null");
        return null;
    }

    /**
     * Checks presence by value, then removes the reverse entry, the forward entry, and the
     * held-set entry for the same ID.
     */
    public void removeCall(Call call)
    {
        if (callsOnDeviceHM.containsValue(call))
        {
            Object toDelete = callsOnDeviceHM_Indexer.get(call);
            callsOnDeviceHM_Indexer.remove(call);
            addDebugLogMessage("Removing call: " + toDelete.toString());
            callsOnDeviceHM.remove(toDelete);
            if (toDelete instanceof String)
            {
                addDebugLogMessage("removeFromHeldCallSet: " + toDelete);
                removeFromHeldCallSet((String) toDelete);
            }
        } else {
            addDebugLogMessage("removeCall failed - call does not exist in callsOnDeviceHM");
        }

    }

    /**
     * An ID joins the call's toString with the current milliseconds, with no separator. Example:
     * call text C1 at 123456 ms gives C1123456. The same call seen twice in one millisecond gets
     * the same ID, which addCall refuses.
     */
    public String makeUniqueID(Call call) {
        return call.toString()+""+System.currentTimeMillis();
    }

    public AgentTerminal getTerminal() {
        return terminal;
    }

    public void setTerminal(AgentTerminal terminal) {
        this.terminal = terminal;
    }

    public String getDeviceLoggedInto() {
        return deviceLoggedInto;
    }

    public void setDeviceLoggedInto(String deviceLoggedInto) {
        this.deviceLoggedInto = deviceLoggedInto;
    }

    public String getCurrentCall_ID() {
        addDebugLogMessage("getCurrentCall_ID " + currentCall_ID);
        return currentCall_ID;
    }

    public void setCurrentCall_ID(String currentCall_ID) {
        addDebugLogMessage("setCurrentCall_ID " + currentCall_ID);
        this.currentCall_ID = currentCall_ID;
    }

    /**
     * Does nothing while the set is null; an ID already present is not added again.
     */
    public void addToHeldCallSet(String callID) {
        if (callsOnDevice_Held==null) {
            return;
        }
        if (!callsOnDevice_Held.contains(callID)) {
            callsOnDevice_Held.add(callID);
        }
    }

    public void removeFromHeldCallSet(String callID) {
        if (callsOnDevice_Held==null) {
            return;
        }
        if (callsOnDevice_Held.contains(callID)) {
            callsOnDevice_Held.remove(callID);
        }
    }

    /**
     * Compares terminal names, treating a missing terminal as an empty name. So when neither this
     * agent nor the connection has a terminal, the connection still counts as this agent's.
     */
    protected boolean isTermConnMine(TerminalConnection tc) {
        Terminal loggedIntoTerminal = getTerminal();
        Terminal thisTerminal = tc.getTerminal();

        String loggedIntoTerminalName = "";
        String thisTerminalName = "" ;

        if (loggedIntoTerminal != null) {
            loggedIntoTerminalName = loggedIntoTerminal.getName();
        }

        if (thisTerminal != null) {
            thisTerminalName = thisTerminal.getName();
        }

        return thisTerminalName == null ? loggedIntoTerminalName == null : thisTerminalName.equals(loggedIntoTerminalName);
    }

    public boolean isConsultCallInProgress() {
        return consultCallInProgress;
    }

    public void setConsultCallInProgress(boolean consultCallInProgress) {
        addDebugLogMessage("setConsultCallInProgress set to " + consultCallInProgress);
        this.consultCallInProgress = consultCallInProgress;
    }

    public String getCcOrigCallID() {
        addDebugLogMessage("getCcOrigCallID " + consultOrigCallID);
        return consultOrigCallID;
    }

    public void setCcOrigCallID(String ccOrigCallID) {
        addDebugLogMessage("setCcOrigCallID " + ccOrigCallID);
        consultOrigCallID = ccOrigCallID;
    }

    public String getCcConsultCallID() {
        addDebugLogMessage("getCcConsultCallID " + consultCallID);
        return consultCallID;
    }

    public void setCcConsultCallID(String ccConsultCallID) {
        addDebugLogMessage("Setting consult call ID: " + ccConsultCallID);
        consultCallID = ccConsultCallID;
    }

    /**
     * False unless a consult is in progress. A call with no ID makes the comparison throw, which
     * is caught and read as false.
     */
    public boolean isTheConsultCall(Call droppedCall) {

        if (!isConsultCallInProgress()) {
            return false;
        }

        try {
            return (((String)callsOnDeviceHM_Indexer.get(droppedCall)).equals(consultCallID));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same test as isTheConsultCall, against the ID the consult started from.
     */
    public boolean isTheOriginalCallWhileCCActive(Call droppedCall) {

        if (!isConsultCallInProgress()) {
            return false;
        }

        try {
            return (((String)callsOnDeviceHM_Indexer.get(droppedCall)).equals(consultOrigCallID));
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isTransferCallInProgress() {
        return transferCallInProgress;
    }

    public void setTransferCallInProgress(boolean transferCallInProgress) {
        this.transferCallInProgress = transferCallInProgress;
    }

    public boolean isConferenceCallInProgress() {
        return conferenceCallInProgress;
    }

    public void setConferenceCallInProgress(boolean conferenceCallInProgress) {
        this.conferenceCallInProgress = conferenceCallInProgress;
    }

    /**
     * No custom methods are handled; both execute variants do nothing.
     */
    @Override
    public void execute(InteractionInterface interaction, String methodName, List methodParameters) {
    }

    @Override
    public void execute(String methodName, List methodParameters) {
    }

    protected Provider getProvider() {
        return provider;
    }

    protected void setProvider(Provider provider) {
        this.provider = provider;
    }

    protected JtapiPeer getJtapiPeer() {
        return jtapiPeer;
    }

    protected void setJtapiPeer(JtapiPeer jtapiPeer) {
        this.jtapiPeer = jtapiPeer;
    }

    protected Address getAddress() {
        return address;
    }

    protected void setAddress(Address address) {
        this.address = address;
    }

    protected Agent getAgent() {
        return agent;
    }

    protected void setAgent(Agent agent) {
        this.agent = agent;
    }

    public HashMap getCallsOnDeviceHM() {
        return callsOnDeviceHM;
    }

    public void setCallsOnDeviceHM(HashMap callsOnDeviceHM) {
        this.callsOnDeviceHM = callsOnDeviceHM;
    }

	public HashMap getCallsOnDeviceHM_Indexer() {
		return callsOnDeviceHM_Indexer;
	}
	
	public void setCallsOnDeviceHM_Indexer(HashMap callsOnDeviceHM_Indexer) {
		this.callsOnDeviceHM_Indexer = callsOnDeviceHM_Indexer;
	}

	public HashSet getCallsOnDevice_Held() {
		return callsOnDevice_Held;
	}
	
	public void setCallsOnDevice_Held(HashSet callsOnDevice_Held) {
		this.callsOnDevice_Held = callsOnDevice_Held;
	}

    public String getConsultCallID() {
        return consultCallID;
    }

    /**
     * Makes the agent available. A reasonCode of -1 becomes 0. A workMode of -1 becomes Avaya mode
     * 2 directly, and any other value is mapped, giving -1 for unknown desktop modes. Example:
     * workMode 3 becomes 0. Timeouts post nothing, and switch errors go out as code 31.
     */
    private class SetAvailableOperation implements BlockingOperation {
        private final int reasonCode;
        private final int avayaWorkMode;
        private final int additionalState;

        public SetAvailableOperation(int reasonCode, int workMode, int additionalState) {
            this.reasonCode = (reasonCode == -1) ? 0 : reasonCode;
            this.avayaWorkMode = (workMode == -1 ? 2 : getAvayaWorkMode(workMode));
            this.additionalState = additionalState;
        }

        @Override
        public void doOnTimeout() {
        }

        @Override
        public void perform() {
            if (!checkAgentState()) {
                return;
            }
            try {
                int state = agent.getState();
                addDebugAgentStateLogMessage(agent.getAgentTerminal().getName(), state);

                // LucentV6Agent gets the four-argument setState with the reason code. A plain
                // LucentAgent gets state 4 and the mode only, and any other agent type is left
                // unchanged.
                if (agent instanceof LucentV6Agent) {
                    addDebugLogMessage("SetAvailableOperation - LucentV6Agent - set state to " + getReadyState());
                    ((LucentV6Agent) agent).setState(getReadyState(), avayaWorkMode, reasonCode, false);
                } else if (agent instanceof LucentAgent) {
                    addDebugLogMessage("SetAvailableOperation - LucentAgent - set state to 4");
                    ((LucentAgent) agent).setState(4, avayaWorkMode);
                }
            }
            catch (Exception e) {
                addErrorLogMessage("Set available exception: "+e.getMessage());
                sendAcknowledgement(31, e.getMessage(), null);
            }
        }
        // 6 = WORK_READY, 4 = READY
        private int getReadyState() {
            return (additionalState == WORK_STATE) ? 6 : 4;
        }
    }

    @Override
    public void setAvailable(int reasonCode, int workMode, int additionalState) {
        performOperation(new SetAvailableOperation(reasonCode, workMode, additionalState));
    }

    /**
     * Makes the agent unavailable. A reasonCode of -1 becomes 0, and workMode -1 or 0 becomes
     * Avaya mode 0 while other values are mapped. Example: workMode 2 becomes 1.
     */
    private class SetUnavailableOperation implements BlockingOperation {
        private final int reasonCode;
        private final int avayaWorkMode;
        private final int additionalState;


        public SetUnavailableOperation(int reasonCode, int workMode, int additionalState) {
            this.reasonCode = (reasonCode==-1) ? 0 : reasonCode;
            this.avayaWorkMode = (workMode == -1 || workMode == 0) ? 0 : getAvayaWorkMode(workMode);
            this.additionalState = additionalState;
        }

        @Override
        public void doOnTimeout() {
        }

        @Override
        public void perform() {
            if (!checkAgentState()) {
                return;
            }
            try {
                int state = agent.getState();
                addDebugAgentStateLogMessage(agent.getAgentTerminal().getName(), state);

                // 7 = BUSY: request a pending not-ready state
                if(state == 7) {

                    // During a call, the request uses mode 0 with the pending flag set, and
                    // LucentV7Agent is tested first; a plain LucentAgent is only logged.
                    if(agent instanceof LucentV7Agent) {
                        ((LucentV7Agent)agent).setState(getNotReadyState(), 0, reasonCode, true);
                        addDebugLogMessage("SetUnavailableOperation - LucentV7Agent: added pending NotReady event");
                    } else  if (agent instanceof LucentV6Agent) {
                        ((LucentV6Agent)agent).setState(getNotReadyState(), 0, reasonCode, true);
                        addDebugLogMessage("SetUnavailableOperation - LucentV6Agent: added pending NotReady event");
                    } else {
                        addDebugLogMessage("SetUnavailableOperation: problem ------------ agent not instance of LucentV6Agent");
                    }

                } else {

                // When the agent is not busy, the mapped mode applies at once, and a plain
                // LucentAgent gets state 3.
                if(agent instanceof LucentV7Agent) {
                        ((LucentV7Agent)agent).setState(getNotReadyState(), avayaWorkMode, reasonCode, false);
                    } else if (agent instanceof LucentV6Agent) {
                        ((LucentV6Agent)agent).setState(getNotReadyState(), avayaWorkMode, reasonCode, false);
                    } else if (agent instanceof LucentAgent) {
                        ((LucentAgent)agent).setState(3, avayaWorkMode);
                    }
                }
            } catch (Exception e) {
                 addErrorLogMessage("Set unavailable exception: "+e.getMessage());
                 sendAcknowledgement(32, e.getMessage(), null);
            }

        }
        // 5 = WORK_NOT_READY, 3 = NOT_READY
        private int getNotReadyState() {
            return (additionalState == WORK_STATE) ? 5 : 3;
        }
    }

    @Override
    public void setUnavailable(int reasonCode, int workMode, int additionalState) {
        performOperation(new SetUnavailableOperation(reasonCode, workMode, additionalState));
    }

    /**
     * The string-reason variant does nothing.
     */
    @Override
    public void setUnavailable(String reason, int workMode, int additionalState) {
    }

    /**
     * Shared by agent states and call-control states, which use separate ranges; 0 and 103 both
     * read UNKNOWN. Example: 98 gives TALKING, and 42 gives Other: 42.
     */
    public String stateToString(int state) {
        String strState;

        switch (state) {
            case 0:
                strState = "UNKNOWN";
                break;
            case 1:
                strState = "LOG_IN";
                break;
            case 2:
                strState = "LOG_OUT";
                break;
            case 3:
                strState = "NOT_READY";
                break;
            case 4:
                strState = "READY";
                break;
            case 5:
                strState = "WORK_NOT_READY";
                break;
            case 6:
                strState = "WORK_READY";
                break;
            case 7:
                strState = "BUSY";
                break;
            case 65:
                strState = "RINGING";
                break;
            case 96:
                strState = "IDLE";
                break;
            case 98:
                strState = "TALKING";
                break;
            case 99:
                strState = "HELD";
                break;
            case 100:
                strState = "BRIDGED";
                break;
            case 101:
                strState = "INUSE";
                break;
            case 102:
                strState = "DROPPED";
                break;
            case 103:
                strState = "UNKNOWN";
                break;
            default:
                strState = "Other: "+state;
                break;
        }
        return strState;
    }

    /**
     * A Lucent terminal and address allow the work mode to be passed. Otherwise the plain addAgent
     * is used, the mode is dropped, and an error is logged. A current state of 2 is sent as 1, and
     * any other state as is. Example: workMode 2 gives Avaya mode 1, while -1 stays -1.
     */
    protected void doAddAgent(String userName, String password, int currentState, int workMode) throws InvalidArgumentException, InvalidStateException, ResourceUnavailableException {

        if (!(terminal instanceof LucentTerminal)) {
            loginWithoutWorkmode(userName, password, currentState, "This terminal is not a Lucent terminal");
            return;
        }
        if (!(address instanceof LucentAddress)) {
            loginWithoutWorkmode(userName, password, currentState, "This address is not a Lucent address");
            return;
        }

        // a logged-off agent (2) is logged in (1)
        agent = ((LucentTerminal)terminal).addAgent((LucentAddress)address, null, ((currentState==2)?1:currentState), getAvayaWorkMode(workMode), userName, password);
    }

    /**
     * Returns -1 for any desktop mode outside the map.
     */
    private int getAvayaWorkMode(int ciboodleWorkMode) {
        if (avayaWorkModeMap.containsKey(ciboodleWorkMode)) {
            return avayaWorkModeMap.get(ciboodleWorkMode);
        }
        return -1;
    }

    private int getCiboodleWorkMode(int avayaWorkMode) {
        if (ciboodleWorkModeMap.containsKey(avayaWorkMode)) {
            return ciboodleWorkModeMap.get(avayaWorkMode);
        }
        return -1;
    }

    /**
     * Applies the same state rule as doAddAgent, without a work mode; the error is logged after
     * the agent has been added.
     */
    private void loginWithoutWorkmode(String userName, String password, int currentState, String error)
            throws InvalidArgumentException, InvalidStateException, ResourceUnavailableException {
        agent = terminal.addAgent(address, null, ((currentState==2)?1:currentState), userName, password);
        addErrorLogMessage(error+WORKMODE_COULD_NOT_BE_SPECIFIED);
    }

    /**
     * Thin protected wrapper around a single JTAPI request. Overriding it replaces only the switch
     * call, while the checks and reporting stay in the callers.
     */
    protected void doAnswer(TerminalConnection termConn) throws PrivilegeViolationException, ResourceUnavailableException, MethodNotSupportedException, InvalidStateException {
        termConn.answer();
    }

    /**
     * Invokes conference on the second argument, passing the first as the other call.
     */
    protected void doConference(CallControlCall callControlCall, CallControlCall consultCall) throws InvalidStateException, InvalidArgumentException, MethodNotSupportedException, PrivilegeViolationException, ResourceUnavailableException {
        consultCall.conference(callControlCall);
    }

    /**
     * Consults from the main connection, passing pending UUI for Lucent calls. A connection in
     * FAILED state raises InvalidPartyException. Otherwise this terminal's connections on the new
     * call are linked to the main call's ID, so later execute requests can find both legs.
     */
    protected void doConsult(CallControlTerminalConnection termConn, String contactNumber, CallControlCall newCcCall, InteractionInterface interaction) throws InvalidStateException, InvalidArgumentException, MethodNotSupportedException, ResourceUnavailableException, PrivilegeViolationException, InvalidPartyException {
        Connection[] newConns = null;
        if (newCcCall instanceof LucentCall) {
            UserToUserInfo uui = getPendingUUI(interaction);
            newConns = ((LucentCall) newCcCall).consult((LucentTerminalConnection) termConn, contactNumber, false, uui);
        } else {
            newConns = newCcCall.consult(termConn, contactNumber);
        }

        // Associate the new consult call with the main call
        for (Connection newConn : newConns) {
            if (newConn.getState() == Connection.FAILED) {
                throw new InvalidPartyException(1, "Invalid transfer number.");
            }

            TerminalConnection[] newTermConns = newConn.getTerminalConnections();
            if (newTermConns != null) {
                for (TerminalConnection newTermConn : newTermConns) {
                    if (isTermConnMine(newTermConn)) {
                        associateConsultationCall(termConn.toString(), newTermConn.toString());
                    }
                }
            }
        }
    }

    protected Call doCreateCall(Provider provider) throws ResourceUnavailableException, InvalidStateException, PrivilegeViolationException, MethodNotSupportedException {
        return provider.createCall();
    }

    protected void doGetJtapiPeer() throws JtapiPeerUnavailableException
    {
        // A null name asks JtapiPeerFactory for its default peer.
        jtapiPeer = JtapiPeerFactory.getJtapiPeer(null);
    }

    protected void doHold(CallControlTerminalConnection termConn) throws InvalidStateException, MethodNotSupportedException, PrivilegeViolationException, ResourceUnavailableException {
        termConn.hold();
    }

    /**
     * Disconnects only the given connection.
     */
    protected void doRelease(Connection c) throws Exception {
        c.disconnect();
    }

    protected void doRetrieve(CallControlTerminalConnection termConn) throws InvalidStateException, MethodNotSupportedException, PrivilegeViolationException, ResourceUnavailableException {
        termConn.unhold();
    }

    protected void doRemoveAgent() throws Exception {
        terminal.removeAgent(agent);
    }

    protected void doSetConferenceController(CallControlCall callControlCall, CallControlTerminalConnection termConn) throws InvalidArgumentException, InvalidStateException, MethodNotSupportedException, ResourceUnavailableException {
        callControlCall.setConferenceController(termConn);
    }

    protected void doSetTransferEnable(CallControlCall callControlCall, boolean b) throws InvalidArgumentException, InvalidStateException, MethodNotSupportedException, PrivilegeViolationException {
        callControlCall.setTransferEnable(b);
    }

    protected void doSetTransferController(CallControlCall callControlCall, CallControlTerminalConnection termConn) throws InvalidArgumentException, InvalidStateException, MethodNotSupportedException, ResourceUnavailableException {
        callControlCall.setTransferController(termConn);
    }

    protected void doTransfer(CallControlCall callControlCall, CallControlCall consultCall) throws InvalidStateException, InvalidArgumentException, InvalidPartyException, MethodNotSupportedException, PrivilegeViolationException, ResourceUnavailableException {
        // Invokes transfer on the second argument, passing the first as the other call.
        consultCall.transfer(callControlCall);
    }

    protected void doSingleStepTransfer(CallControlCall callControlCall, String address) throws InvalidStateException, InvalidArgumentException, InvalidPartyException, MethodNotSupportedException, PrivilegeViolationException, ResourceUnavailableException {
        // Single-step transfer of the whole call to the given number.
        callControlCall.transfer(address);
    }
    
    /**
     * Does nothing to a null provider but still logs. The provider field is not cleared
     * afterwards.
     */
    protected void doShutdown() throws PlatformException {

        if (provider != null) {
            provider.shutdown();
        }

        addInfoLogMessage("ACP2578 Closing current connection");
    }

    /**
     * Any open provider is shut down before the new one is requested. jtapiPeer must already
     * exist, so initJtapi has to run first.
     */
    protected void getProvider(String providerString) {

        if (provider != null) {
            addInfoLogMessage("ACP2582 Connection already open requesting closure");
            doShutdown();
        }
        provider = jtapiPeer.getProvider(providerString);
        addInfoLogMessage("ACP2583 Opening new connection");
    }

    /**
     * This object is the call observer, so call events arrive in callChangedEvent.
     */
    protected void makeCallObserver() {
        callObserver = this;
    }

    protected void makeAgentTerminalObserver() {
        agentTerminalObserver = new AvayaAgentTerminalObserver(this);
    }

    protected void makeProviderObserver() {
        providerObserver = new AvayaProviderObserver(this);
    }

    public String getMakeCallFailedCall() {
        return makeCallFailedCallID;
    }

    public void setMakeCallFailedCall(String makeCallFailedCall) {
        this.makeCallFailedCallID = makeCallFailedCall;
    }

    /**
     * Holds a talking call. It makes the call current first and restores the previous current ID
     * if hold throws. A switch error also ends any alternate attempt and posts code 34. Missing or
     * non-talking calls are only logged.
     */
    protected void holdCall(String callID) {
        if (!checkAgentState()) {
            return;
        }

        String prevCurrentID = getCurrentCall_ID();
        CallControlTerminalConnection termConn = getTermConnFromCallID(callID);

        if (termConn == null) {
            addErrorLogMessage(NO_CALL_FOUND_TO_HOLD);
            return;
        }

        // 98 = TALKING
        if (termConn.getCallControlState() != 98) {
            addErrorLogMessage("Hold request failed - must be in TALKING state");
            return;
        }

        try
        {
            addInfoLogMessage("\nHolding ...\n\n");
            setCurrentCall_ID(callID);
            doHold(termConn);

        }
        catch (Exception e)
        {
            attemptingAlternate = false;
            addErrorLogMessage("Hold() caught "+e+"\n");
            addErrorLogMessage("Message: "+e.getMessage()+"\n\n");
            sendAcknowledgement(34, e.getMessage(), null);
            setCurrentCall_ID(prevCurrentID);
        }
    }

    /**
     * Retrieve half of alternate. It works like RetrieveOperation, but reports switch errors as
     * alternate failures with code 28 and clears attemptingAlternate.
     */
    protected void altRetrieve(String callHeld) {
        if (!checkAgentState()) {
            return;
        }

        String prevCurrentID = getCurrentCall_ID();
        CallControlTerminalConnection termConnH = getTermConnFromCallID(callHeld);

        if (termConnH == null) {
            addErrorLogMessage(NO_CALL_FOUND_TO_RETRIEVE);
            return;
        }

        // 99 = HELD
        if (termConnH.getCallControlState() != 99) {
            addErrorLogMessage("altRetrieve request failed - must be in HELD state");
            return;
        }

        try
        {
            addInfoLogMessage("\nRetrieving ...\n\n");
            setCurrentCall_ID(callHeld);
            doRetrieve(termConnH);

        }
        catch (Exception e)
        {
            attemptingAlternate = false;
            addErrorLogMessage("altRetrieve() caught "+e+"\n");
            addErrorLogMessage("Message: "+e.getMessage()+"\n\n");
            sendAcknowledgement(28, e.getMessage(), null);
            setCurrentCall_ID(prevCurrentID);
        }
    }

    private class AlternateOperation implements BlockingOperation {

        public AlternateOperation() {
        }

        @Override
        public void doOnTimeout() {
            postInteractionAlternateFailureEvent("TELEPHONY", OPERATION_TIMED_OUT);
        }

        @Override
        public void perform() {
            performAlternate();
        }
    }

    /**
     * Swaps between the talking call and the call linked to it. The flag is set first so the
     * retrieved event posts the alternate success, then hold and retrieve are requested in that
     * order. If either leg is missing, a failure is posted before anything is sent.
     */
    protected void performAlternate() {
        if (!checkAgentState()) {
            return;
        }

        String toHold = getTalkingCallID();
        String toRetrieve = getAssociatedCallID(toHold);

        if (toHold==null || toRetrieve==null) {
            postInteractionAlternateFailureEvent("TELEPHONY", "Cannot alternate in this state.");
            return;
        }

        attemptingAlternate = true;
        holdCall(toHold);
        altRetrieve(toRetrieve);
    }

    @Override
    public void alternate(InteractionInterface interaction) {
        // The interaction is not used; both legs are found from the talking call.
        performOperation(new AlternateOperation());
    }

    /*--------------------------------------------------------------------------------------------*\
    |*                        User (and other) data methods
    \*--------------------------------------------------------------------------------------------*/

    protected UserToUserInfo createUserToUserInfoData(List nameValuePairList) {
        // Builds UUI text by wrapping each valid name and value in separators, skipping entries
        // whose name or value is null or empty. Example: pairs a=1 and b=2 with separator S give
        // Sa=1Sb=2S. With no valid pairs the data stays null, and UserToUserInfo is built with
        // null.
        String data = null;

        if (nameValuePairList != null && !nameValuePairList.isEmpty()) {
            Iterator iter = nameValuePairList.iterator();
            while (iter.hasNext())
            {
                String thisNameValuePair = (String)iter.next();
                NameValuePair nvp = new NameValuePair(thisNameValuePair, nvpPrefix);
                if (nvp.getName() != null && nvp.getName().length() != 0 &&
                    nvp.getValue() != null && nvp.getValue().length() != 0) {
                    if (data == null) {
                        data = UUI_SEPARATOR +
                            nvp.getName()+"="+nvp.getValue();
                    } else {
                        data += (UUI_SEPARATOR+
                        nvp.getName() + "=" + nvp.getValue());
                    }
                }
            }
            if (data != null) {
                data += UUI_SEPARATOR;
            }
        }
        return new UserToUserInfo (data);
    }

    /**
     * A null UUI removes the entry, so setPendingUUI with null has the same effect as
     * clearPendingUUI.
     */
    public void setPendingUUI(InteractionInterface interaction, UserToUserInfo uui) {
        if (uui != null) {
            pendingUUIMap.put(interaction, uui);
        } else {
            pendingUUIMap.remove(interaction);
        }
    }

    /**
     * Null when no UUI is pending for the interaction.
     */
    public UserToUserInfo getPendingUUI(InteractionInterface interaction) {
        return pendingUUIMap.get(interaction);
    }

    public void clearPendingUUI(InteractionInterface interaction) {
        pendingUUIMap.remove(interaction);
    }

    /**
     * Forgets the call behind an interaction only when that call is the current one; otherwise its
     * map entries stay. Pending UUI is cleared either way.
     */
    @Override
    protected TelephonyInteraction removeInteraction(String callID) {
        addDebugLogMessage("removeInteraction "+callID);
        TelephonyInteraction interaction = super.removeInteraction(callID);
        clearPendingUUI(interaction);

        if (interactionCallIdHM_Indexer.containsKey(callID)) {

            Call call = (Call) interactionCallIdHM_Indexer.get(callID);

            if (getIndexFromCall(call) != null && getIndexFromCall(call).equals(getCurrentCall_ID())) {

                resetCurrentCall_ID();
                addDebugLogMessage("removeInteraction - resetCurrentCall_ID ");
                removeCall(call);
                addDebugLogMessage("removeInteraction - removeCall ");
                interactionCallIdHM_Indexer.remove(callID);

            } else {
                addDebugLogMessage("removeInteraction - not my current call - don't remove");
            }

        } else {
            addErrorLogMessage("removeInteraction - cannot find call for interaction callID");
        }

        return interaction;
    }

    // NOTE! This method retrieves all name-value pairs if key == null.
    @Override
    public List getUserData(InteractionInterface interaction, String key) {
        // Collects name=value pairs from UUI received with the call and from pending outgoing UUI.
        // A pending pair overwrites a received one with the same name. Each entry must split on =
        // into exactly two parts, so a=b=c and a= are rejected. Example: received x=1 and pending
        // x=2 return x=2.
        String uui = null;
        List<String> nameValuePairList  = null;

        if (!checkAgentState()) {
            addErrorLogMessage("Agent state fail in getUserData()");
            return null;
        }

        TelephonyData td = getTelephonyDataFromInteraction(interaction);
        if (td == null) {
            addErrorLogMessage("No telephony data in call to getUserData()");
            return null;
        }

        // A HashMap, so the returned pairs come in no fixed order.
        Map<String, String> userData = new HashMap<>();

        // incoming call, so we have UUI data
        if (interaction instanceof TelephonyInteraction) {
            UserToUserInfo userToUserInfo = (UserToUserInfo) (((TelephonyInteraction) interaction).getAdditionalValue("uui"));
            if (userToUserInfo != null) {
                uui = userToUserInfo.getString();

                // The separator is quoted, so it is matched literally. The leading separator
                // produces an empty first element, which the length check skips.
                nameValuePairList = Arrays.asList(uui.split(Pattern.quote(UUI_SEPARATOR)));

                for (int i = 0; i < nameValuePairList.size(); i++) {
                    if (nameValuePairList.get(i).length() != 0) {
                        String[] nvp = nameValuePairList.get(i).split("=");
                        if (nvp.length != 2) {
                            addErrorLogMessage("getUserData - error splitting UUI data" + nameValuePairList.get(i));
                        } else {
                            String name = nvp[0];
                            String value = nvp[1];
                            userData.put(name, value);
                        }
                    }
                }
            }
        }

        // get any outgoing/existing UUI data
        UserToUserInfo pendingUUI = getPendingUUI(interaction);

        if (pendingUUI != null) {
            uui = pendingUUI.getString();

            nameValuePairList = Arrays.asList(uui.split(Pattern.quote(UUI_SEPARATOR)));

            for (int i = 0; i < nameValuePairList.size(); i++) {
                if (nameValuePairList.get(i).length() != 0) {
                    String[] nvp = (nameValuePairList.get(i)).split("=");
                    if (nvp.length == 2) {
                        String name = nvp[0];
                        String value = nvp[1];
                        userData.put(name, value);
                    } else {
                        addErrorLogMessage("Entries in user data [" + uui + "] are not of the form <Key>=<Value>.");
                    }
                }
            }
        }

        // Load all data into NameValuePair List
        nameValuePairList = new ArrayList<>();

        for (Map.Entry<String, String> entry : userData.entrySet())
        {
            String name = entry.getKey();
            String value = entry.getValue();

            // With a key, only that one pair is returned. The pending data below still keeps
            // every pair.
            if (key != null) {
                if (key.equals(name)) {
                    nameValuePairList.add(name+"="+value);
                    break;
                }
            } else {
                nameValuePairList.add(name+"="+value);
            }
        }

        // this sets up the interaction for an outgoing call, also handles setUserData being performed on an incoming
        // call (so all attached incoming *and* existing data will get sent down new call)
        if (!nameValuePairList.isEmpty()) {
            // The pending UUI is rebuilt from every merged pair, whatever the key, so simply
            // reading data on a received call queues it for the next outgoing call. Nothing is
            // stored when the result list is empty, as when the requested key is absent.
            List<String> allPairs = new ArrayList<>();
            for (Map.Entry<String, String> entry : userData.entrySet()) {
                allPairs.add(entry.getKey() + "=" + entry.getValue());
            }
            setPendingUUI(interaction, createUserToUserInfoData(allPairs));
        }

        return nameValuePairList;
    }

    /**
     * Replaces the interaction's pending UUI rather than merging into it; a null or empty list
     * clears it. Success is posted in every case.
     */
    @Override
    public void setUserData(InteractionInterface interaction, List nameValuePair) {

        if (nameValuePair == null || nameValuePair.isEmpty()) {
            setPendingUUI(interaction, null);
        } else {
            setPendingUUI(interaction, createUserToUserInfoData(nameValuePair));
        }

        addDebugLogMessage("controller.postInteractionSetDataSuccessEvent");
        controller.postInteractionSetDataSuccessEvent("TELEPHONY", interaction);
    }

    public boolean isServerDown() {
        return this.isServerDown;
    }


    // Logging
    protected void logEvent(CallEv ev) {

        addDebugLogMessage("Further event details:\n" +
                           "\tCause:         " + EventInterpreter.interpretCauseOrMetaCode(ev.getCause()) + "\n" +
                           "\tMetacode:      " + EventInterpreter.interpretCauseOrMetaCode(ev.getMetaCode()) + "\n" +
                           "\tIsNewMetacode: " + ev.isNewMetaEvent() + "\n" +
                           "\tCall parties:  " + interpretCall(ev.getCall())
        );
    }

    /**
     * Only tells a null call apart; any other call yields empty text.
     */
    private String interpretCall(Call call) {
        if(call==null) {
            return "Null call";
        }
        return "";
    }

    /**
     * Logs the event call's connections and then this terminal's connections; terminal must be
     * set.
     */
    protected void logCallAndStateInfo(CallEv ev) {
        Call call = ev.getCall();

        if(call == null) {
            return;
        }

        logCallInfo(call);
        logTerminalConnectionInfo();

        addDebugLogMessage("\n");
    }

    private void logTerminalConnectionInfo() {
        TerminalConnection[] termConns = terminal.getTerminalConnections();

        // this terminal's connection info
        addDebugLogMessage("TerminalConnection info:" +
                           "\tNumber of TerminalConnections: " + ((termConns == null) ? "0" : String.valueOf(termConns.length)) +
                           " (IDs)");
        if (termConns != null) {
            for (int i = 0; i < termConns.length; i++) {
                addDebugLogMessage("\t" + termConns[i].toString() + "\t" + interpretTermConnState(termConns[i].getState()));
                addDebugLogMessage("\t\tConnection:\t" + termConns[i].getConnection().toString());
                addDebugLogMessage("\t\tCall:\t" + termConns[i].getConnection().getCall().toString());
            }
        }
        else {
            addDebugLogMessage("\tNo TerminalConnections");
        }
    }

    private void logCallInfo(Call call) {
        // this call's connection info
        Connection[] conns = call.getConnections();

        addDebugLogMessage("Call info:" +
                           "\tNumber of Connections: " + ((conns == null) ? "0" : String.valueOf(conns.length)) +
                           " (IDs and States)");
        if (conns != null) {
            for(int i = 0; i < conns.length; i++) {
                addDebugLogMessage("\t" + conns[i].toString() + "\t" + interpretConnState(conns[i].getState()) +
                (isConnectionMine(conns[i]) ? " (this agent's Connection) " : " ") +
                "Address: " + conns[i].getAddress().getName());
            }
        }
        else {
            addDebugLogMessage("\tNo Connections");
        }

        if(call instanceof CallControlCall) {
            addDebugLogMessage("\tCalled address:  " + (((CallControlCall)call).getCalledAddress()==null ? "<unknown>" : ((CallControlCall)call).getCalledAddress().getName()));
            addDebugLogMessage("\tCalling address: " + (((CallControlCall)call).getCallingAddress()==null ? "<unknown>" : ((CallControlCall)call).getCallingAddress().getName()));
        }
        if(call instanceof LucentCallInfo) {
            OriginalCallInfo callInfo = ((LucentCallInfo)call).getOriginalCallInfo();

            if(callInfo != null) {
                addDebugLogMessage("\tOrig called address:  " + (callInfo.getCalledDevice()==null ? "<unknown>" : callInfo.getCalledDevice().getName()));
                addDebugLogMessage("\tOrig calling address: " + (callInfo.getCallingDevice()==null ? "<unknown>" : callInfo.getCallingDevice().getName()));
            }
            else {
                addDebugLogMessage("\tNo orig call info");
            }
        }
    }

    /**
     * Unlike isTermConnMine, compares terminal objects with equals rather than by name. A
     * connection with no terminal connections is not this agent's.
     */
    private boolean isConnectionMine(Connection connection) {
        TerminalConnection[] termConns = connection.getTerminalConnections();

        if(termConns == null) {
            return false;
        }

        for(int i = 0; i < termConns.length; i++) {
            if(termConns[i].getTerminal().equals(terminal)) {
                return true;
            }
        }
        return false;
    }

    private String interpretConnState(int state) {
        switch (state) {
            case Connection.ALERTING:
                return "ALERTING";
            case Connection.CONNECTED:
                return "CONNECTED";
            case Connection.DISCONNECTED:
                return "DISCONNECTED";
            case Connection.FAILED:
                return "FAILED";
            case Connection.IDLE:
                return "IDLE";
            case Connection.INPROGRESS:
                return "IN PROGRESS";
            case Connection.UNKNOWN:
                return "UNKNOWN";
            default:
                return "???";
        }
    }

    private String interpretTermConnState(int state) {
        switch (state) {
            case TerminalConnection.ACTIVE:
                return "ACTIVE";
            case TerminalConnection.DROPPED:
                return "DROPPED";
            case TerminalConnection.IDLE:
                return "IDLE";
            case TerminalConnection.RINGING:
                return "RINGING";
            case TerminalConnection.UNKNOWN:
                return "UNKNOWN";
            case TerminalConnection.PASSIVE:
                return "PASSIVE";
            default:
                return "???";
        }
    }

    /**
     * Entry point for JTAPI call events. An exception stops the rest of the batch and is printed
     * rather than rethrown to the JTAPI caller.
     */
    public void callChangedEvent(CallEv[] eventList) {
        try {
            handleCallEvent(eventList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles each event in order after logging call and terminal state. Event IDs match the
     * messages logged for them, and IDs without a case are logged as unknown.
     */
    private void handleCallEvent(CallEv[] eventList) {
        int i = 0;

        for (CallEv event : eventList) {
            addDebugLogMessage("********** Ev: " + ++i + " of " + eventList.length);
            logCallAndStateInfo(event);
            switch (event.getID()) {
                // Call Events
                case 101:
                    addDebugLogMessage("Call Active Event\n");
                    break;
                case 102:
                    addDebugLogMessage("Call Invalid Event\n");
                    break;
                case 103:
                    addDebugLogMessage("Call Observation Ended Event\n");
                    handleCallObservationEndedEv();
                    break;
                // Connection Events
                case 104:
                    addDebugLogMessage("Connection Alerting Event\n");
                    break;
                case 105:
                    addDebugLogMessage("Connection Connected Event\n");
                    makingConnection = false;
                    break;
                case 106:
                    addDebugLogMessage("Connection Created Event\n");
                    makingConnection = true;    // this is the start of a call - (switch to Talking is success, Disconnected is fail)
                    break;
                case 107:
                    addDebugLogMessage("Connection Disconnected Event\n");
                    handleConnDisconnectedEv(event);
                    break;
                case 108:
                    addDebugLogMessage("Connection Failed Event\n");
                    handleConnFailedEv(event);
                    break;
                case 109:
                    addDebugLogMessage("Connection In Progress Event\n");
                    break;
                case 110:
                    addDebugLogMessage("Connection Unknown Event\n");
                    break;
                // TerminalConnection Events
                case 115:

                    addDebugLogMessage("TerminalConnection Active Event\n");
                    handleTermConnActive(event);
                    addDebugLogMessage("TerminalConnection pertaining to active: "+
                                       (((TermConnEv) event).getTerminalConnection()).toString());
                    break;
                case 116:
                    addDebugLogMessage("TerminalConnection Created Event\n");
                    handleTerminalConnectionCreated(event);
                    break;
                case 117:
                    addDebugLogMessage("TerminalConnection Dropped Event\n");
                    addDebugLogMessage("TerminalConnection pertaining to dropped: "+
                                       (((TermConnEv) event).getTerminalConnection()).toString());
                    break;
                case 118:
                    addDebugLogMessage("TerminalConnection Passive Event\n");
                    break;
                case 119:
                    addDebugLogMessage("TerminalConnection Ringing Event\n");
                    handleConnRinging(event);
                    addDebugLogMessage("TerminalConnection pertaining to ringing: "+
                                       (((TermConnEv) event).getTerminalConnection()).toString());
                    break;
                case 120:
                    addDebugLogMessage("TerminalConnection Unknown Event\n");
                    break;
                // CallControlConnection Events
                case 203:
                    addDebugLogMessage("CallControlConnection Alerting Event\n");
                    CallCtlConnAlertingEv alertingEvent = (CallCtlConnAlertingEv) event;
                    handleCallCtlConnAlerting(alertingEvent);
                    break;
                case 205:
                    addDebugLogMessage("CallControlConnection Disconnected Event\n");

                    break;
                case 206:
                    addDebugLogMessage("CallControlConnection Established Event\n");
                    CallCtlConnEstablishedEv establishedEvent = (CallCtlConnEstablishedEv) event;
                    handleCallCtlConnEstablishedEv(establishedEvent);
                    break;
                case 207:
                    addDebugLogMessage("CallControlConnection Failed Event\n");
                    break;
                case 208:
                    addDebugLogMessage("CallControlConnection Initiated Event\n");
                    handleOffHook(event);
                    break;
                case 210:
                    addDebugLogMessage("NetworkReached Event\n");
                    handleNetworkReached((CallCtlConnNetworkReachedEv) event);
                    break;
                case 212:
                    addDebugLogMessage("CallControlConnection Queued Event\n");
                    handleCallQueued((CallCtlConnQueuedEv)event);
                    break;
                // CallControlTerminalConnection Events
                case 215:
                    addDebugLogMessage("CallControlTerminalConnection Dropped Event\n");
                    addDebugLogMessage("TerminalConnection pertaining to drop: "+
                                       (((TermConnEv) event).getTerminalConnection()).toString());
                    // endCall sends report code 8 first, clearing makingCall, the failed-call ID
                    // and, for the consult call, the consult flag, before the drop is classified.
                    endCall(event.getCall());
                    handleCallDropped((TermConnEv) event);
                    break;
                case 216:
                    addDebugLogMessage("CallControlTerminalConnection Held Event\n");
                    addDebugLogMessage("TerminalConnection pertaining to hold: "+
                                       (((TermConnEv) event).getTerminalConnection()).toString());
                    handleCallHeldOrRetrieved((TermConnEv) event, false);
                    break;
                case 218:
                    addDebugLogMessage("CallControlTerminalConnection Ringing Event\n");
                    break;
                case 219:
                    addDebugLogMessage("CallControlTerminalConnection Talking Event\n");
                    addDebugLogMessage("TerminalConnection pertaining to talking: "+
                                       (((TermConnEv) event).getTerminalConnection()).toString());
                    handleCallTalking((TermConnEv) event);
                    break;
                default:
                    addDebugLogMessage("Unknown CallEvent: " + event.getID() + "\n");
            }
            logEvent(event);
            addDebugLogMessage("**********\n");
        }
    }

    /**
     * Reports that an outbound call reached the network, updating the interaction with caller,
     * called and the outbound flag.
     */
    private void handleNetworkReached (CallCtlConnNetworkReachedEv event) {
        Call call = event.getCall();
        TerminalConnection myTermConn = getAgentsTerminalConnectionForCall(call); 
        if (myTermConn == null) { return; }

        String termConnID = myTermConn.toString();
        TelephonyInteraction interaction = getInteractionWithOptionalUpdate(getCLI(event), getDNIS(event), true, null, null, termConnID);
        networkReached(termConnID, interaction);
    }

    /**
     * Reports the line going off-hook for an outbound call, with the call's UCID but no parties
     * yet.
     */
    private void handleOffHook(CallEv event) {
        TerminalConnection termConn = getAgentsTerminalConnectionForCall(event.getCall());
        if (termConn == null) { return; }

        TelephonyInteraction interaction = getInteractionWithOptionalUpdate(null, null, true, null, getUCID(event.getCall()), termConn.toString());
        lineOpened(termConn.toString(), interaction);
    }

    private void handleCallQueued(CallCtlConnQueuedEv event) {
        TerminalConnection termConn = getAgentsTerminalConnectionForCall(event.getCall());
        if (termConn == null) { return; }

        String callID = termConn.toString();

        TelephonyInteraction interaction = getInteractionWithOptionalUpdate(getCLI(event), getDNIS(event), true, null, getUCID(event.getCall()), callID);

        queued(callID, interaction);
    }

    /**
     * Ignored while the provider is missing or shut down; otherwise a logged-out agent is reported
     * through code 10.
     */
    private void handleCallObservationEndedEv() {
        if (provider == null || provider.getState() == Provider.SHUTDOWN) {
            addDebugLogMessage("Ignoring CallObservationEndedEv as provider is null or is in the shutdown state");
            return;
        }

        // 2 = LOG_OUT: the agent has been logged off, so report the logout
        if (agent != null && agent.getState() == 2) {
            sendAcknowledgement(10, null, null);
        }
    }

    /**
     * Prefers digits collected on the call itself and falls back to those in the original call
     * info. Returns null for non-Lucent calls or when neither source has digits.
     */
    protected String getUserEnteredDigits(Call call) {
        if (call instanceof LucentCall) {
            UserEnteredCode userEnteredCode = ((LucentCall) call).getUserEnteredCode();
            if (userEnteredCode != null) {
                return userEnteredCode.getDigits();
            }
            OriginalCallInfo originalCallInfo = ((LucentCall) call).getOriginalCallInfo();
            if (originalCallInfo != null) {
                userEnteredCode = originalCallInfo.getUserEnteredCode();
                if (userEnteredCode != null) {
                    return userEnteredCode.getDigits();
                }
            }
        }
        return null;
    }

    /**
     * Stores the call's UUI on the interaction under uui, where getUserData reads it. If the
     * alerting connection is this terminal's, the call is ringing here. Otherwise the far end is
     * alerting, and the call is reported as dialling.
     */
    private void handleCallCtlConnAlerting(CallCtlConnAlertingEv event) {
        Call call = event.getCall();
        TerminalConnection myTermConn = getAgentsTerminalConnectionForCall(call);
        if (myTermConn == null) { return; }

        String callID = myTermConn.toString();

        TelephonyInteraction interaction = getInteractionWithOptionalUpdate(getCLI(event), getDNIS(event), false, null, getUCID(event.getCall()), callID);

        if(interaction != null) {
            interaction.putAdditionalValue("uui", ((LucentCallInfo) call).getUserToUserInfo());
        }

        if(isConnectionMine(event.getConnection())) {
            ringing(callID, interaction);
        } else {
            handleCallDialling(event, myTermConn.toString());
        }
    }

    /**
     * A talking event after a conference request only clears the conference flag. Metacode 133
     * reports a changed participant, and anything else is treated as a retrieve.
     */
    private void handleCallTalking(TermConnEv event) {
        if(isConferenceCallInProgress()) {
            setConferenceCallInProgress(false);
        } else if(event.getMetaCode() == 133){
            participantChanged(getCLI(event), getDNIS(event), getAgentsAssociatedTermConn(event));
        } else {
            handleCallHeldOrRetrieved(event, true);
        }
    }

    /**
     * Reports only when the event's connection ID is one of this terminal's connections. A hold is
     * hidden while a single-step fallback runs, and a retrieve during alternate also posts the
     * alternate success.
     */
    private void handleCallHeldOrRetrieved(TermConnEv event, boolean heldOrRetrieved) {
        // Retrieved - true
        // Held - false
        String callID = event.getTerminalConnection().toString();
        TerminalConnection[] termConns = terminal.getTerminalConnections();

        if (termConns == null) {
            return;
        }

        for (TerminalConnection termConn : termConns) {
            if (callID.equals(termConn.toString())) {
                if (heldOrRetrieved) {
                    retrieved(callID, getInteractionWithOptionalUpdate(null, null, null, null, getUCID(event.getCall()), callID));
                    if (attemptingAlternate) {
                        postInteractionAlternateSuccessEvent(getChannelID(), getInteractionWithOptionalUpdate(null, null, null, null, getUCID(event.getCall()), callID));
                        attemptingAlternate = false;
                    }
                } else {
                    if (!attemptingSingleStep) {
                        held(callID, getInteractionWithOptionalUpdate(null, null, null, null, getUCID(event.getCall()), callID));
                    }
                }
            }
        }
    }

    /**
     * Metacode 134 is handled as a transfer. 133 marks a conference and reports the linked call,
     * and any other drop finishes the call.
     */
    private void handleCallDropped(TermConnEv event) {
        TerminalConnection[] termConns;
        TerminalConnection termConn;

        termConns = terminal.getTerminalConnections();
        termConn = event.getTerminalConnection();

        if(event.getMetaCode() == 134) {
            addDebugLogMessage("handleCallDropped - handleCallTransferred");
            handleCallTransferred(termConns, termConn, event);
        } else if(event.getMetaCode() == 133) {
            // Conferenced party has dropped connection
            if (isTermConnMine(termConn)) {
                conferenced(getAssociatedCallID(termConn.toString()));
            }
        } else {
            addDebugLogMessage("handleCallDropped - finished");
            finished(event.getTerminalConnection().toString());
        }
    }

    /**
     * Once the terminal has no connections left, this agent's transfer is complete. If some
     * remain, the call's parties are refreshed instead.
     */
    private void handleCallTransferred(TerminalConnection[] termConns, TerminalConnection termConn, TermConnEv event) {
        attemptingSingleStep = false;
        if (termConns == null) {
            if (isTermConnMine(termConn)) {
                addDebugLogMessage("handleCallTransferred - isTermConnMine(termConn)");
                transferred(termConn.toString());
            }
        } else {
            addDebugLogMessage("handleCallTransferred - participantChanged");
            participantChanged(getCLI(event), getDNIS(event), getAgentsAssociatedTermConn(event));
        }
    }

    /**
     * A disconnect with metacode 134 only ends dialling state. While makingConnection is set, the
     * call is recorded under a new ID as both the current and the failed call and reported
     * rejected. Metacode 131 with more than one connection left reports a participant change.
     */
    private void handleConnDisconnectedEv(CallEv event) {
        if (event.getMetaCode() == 134) {
            addDebugLogMessage("handleConnDisconnectedEv - Ev.META_CALL_TRANSFERRING");
            makingConnection = false;
        }
        else if (makingConnection) {
            // Dialling failed
            ConnDisconnectedEv cEvent = (ConnDisconnectedEv) event;
            Call call = cEvent.getCall();
            String callID = makeUniqueID(call);
            addDebugLogMessage("handleConnDisconnectedEv - callID = "+ callID);
            addCall(call, callID);
            setCurrentCall_ID(callID);
            setMakeCallFailedCall(callID);
            rejected(callID, "Make call failed - number may be busy or invalid");
            makingConnection = false;
        } else if(event.getMetaCode() == 131) {
            Call call = event.getCall();
            String callID = null;
            if(call != null && call.getConnections() != null && call.getConnections().length > 1) {
                addDebugLogMessage("participantChanged - getDNIS(event) = " + getDNIS(event));
                TerminalConnection termConn = getAgentsTerminalConnectionForCall(call);
                if (termConn!=null) {
                    callID = termConn.toString();
                }
                participantChanged(getCLI(event), getDNIS(event), callID);
            } // else: No more participants
        }
    }

    /**
     * During a consult, the failure is a rejected consult call. Otherwise, and only while a call
     * is being made, it is a failed outbound call, named by this terminal's connection or, failing
     * that, by the call map.
     */
    private void handleConnFailedEv(CallEv event) {

        TerminalConnection termConn = getAgentsTerminalConnectionForCall(event.getCall());
        if (isConsultCallInProgress()) {
            if (termConn != null) {
                addDebugLogMessage("handleConnFailedEv - FAIL_CONSULTCALL_FAILED - ");
                rejected(termConn.toString(), "Consult call failed - number may be busy or invalid");
            }
        } else if (isMakingCall()) {
            setMakingCall(false);
            String callID = (termConn != null) ? termConn.toString() : getIndexFromCall(event.getCall());
            getInteractionWithOptionalUpdate(null, null, null, null, null, callID);
            addDebugLogMessage("handleConnFailedEv - FAIL_MAKECALL_FAILED callID = " + callID);
            failed(callID, "Make call failed - number may be busy or invalid");
        }
    }

    /**
     * Reports established when another party's connection is established, except during a transfer
     * (metacode 134), and records the connection ID against the call for removeInteraction. A
     * conference in progress also lowers the consult flag.
     */
    private void handleCallCtlConnEstablishedEv(CallCtlConnEstablishedEv event) {
        Call call = event.getCall();
        TerminalConnection myTermConn = getAgentsTerminalConnectionForCall(call);
        if (myTermConn == null) {
            addDebugLogMessage("handleCallCtlConnEstablishedEv - myTermConn == null");
            return;
        }

        if (!isConnectionMine(event.getConnection()) && event.getMetaCode() != 134) {
            String callID = myTermConn.toString();
            if (interactionCallIdHM_Indexer.isEmpty() || !interactionCallIdHM_Indexer.containsKey(callID)) {
                addDebugLogMessage("handleCallCtlConnEstablishedEv - adding call to interactionCallIdHM_Indexer - "+ callID);
                interactionCallIdHM_Indexer.put(callID, call);
            }

            addDebugLogMessage("handleCallCtlConnEstablishedEv - callID = "+ callID);
            established(callID, getInteractionWithOptionalUpdate(null, null, null, null, getUCID(event.getCall()), callID));
        }

        if (isConferenceCallInProgress()) {
            addDebugLogMessage("handleCallCtlConnEstablishedEv - setConsultCallInProgress - ");
            setConsultCallInProgress(false);
        }
    }

    /**
     * Gives a new ID to the call of each of this terminal's new connections, or of any new
     * connection during a conference, and makes it current. During a consult, this terminal's new
     * connection also sets the consult call ID.
     */
    private void handleTerminalConnectionCreated(CallEv event) {
        TermConnCreatedEv cEvent = (TermConnCreatedEv) event;
        TerminalConnection tc = cEvent.getTerminalConnection();
        if (isTermConnMine(tc) || isConferenceCallInProgress()) {
            Call call = tc.getConnection().getCall();
            String callID = makeUniqueID(call);
            addDebugLogMessage("handleTerminalConnectionCreated  - callID = " + callID);
            addCall(call, callID);
            setCurrentCall_ID(callID);
            if(isConsultCallInProgress() && isTermConnMine(tc)) {
                // New call, update consult call's id
                setCcConsultCallID(callID);
                addDebugLogMessage("setCcConsultCallID  - callID = " + callID);
            }
        }
        makingConnection = false;
        addDebugLogMessage("TerminalConnection Created Event\n");
    }

    /**
     * An empty ID means no new connection could be named, so nothing is reported. After dialling
     * is reported, a single-step fallback completes the transfer straight away.
     */
    private void handleCallDialling(CallEv event, String termConnId) {
        if (termConnId.equals("")) {
            addDebugLogMessage("handleCallDialling - termConnId == nothing\n");
            return;
        }

        TelephonyInteraction interaction = getInteractionWithOptionalUpdate(getCLI(event), getDNIS(event), true, null, getUCID(event.getCall()), termConnId);
        dialling(termConnId, interaction);

        if (attemptingSingleStep) {
            addDebugLogMessage("handleCallDialling - attemptingSingleStep\n");
            executeTransfer(interaction);
        }
    }

    /**
     * Makes the call current. Then, for this agent's connection and outside transfers: more than
     * one connection means the call is established and makingCall ends. This terminal's own
     * connection going active is reported as dialling. Both can happen for the same event.
     */
    private void handleTermConnActive(CallEv event) {

        Call call = ((TermConnActiveEv)event).getCall();

        int numCallConns = (call.getConnections() != null) ? call.getConnections().length : 0;

        String callID = getIndexFromCall(event.getCall());
        setCurrentCall_ID(callID);
        addDebugLogMessage("handleTermConnActive - callID = " + callID);

        String agentTermConn = getAgentsAssociatedTermConn((TermConnEv)event);
        if(agentTermConn != null && event.getMetaCode() != 134) {
            callID = agentTermConn.toString();
            addDebugLogMessage("handleTermConnActive - agentTermConn - callID = " + callID);

            if (numCallConns > 1) {
                setMakingCall(false);
                addDebugLogMessage("handleTermConnActive - numCallConns = " + numCallConns);

                TelephonyInteraction interaction = getInteractionWithOptionalUpdate(null, null, null, null, getUCID(event.getCall()), callID);
                established(callID, interaction);
            }

            if (isTermConnMine(((TermConnActiveEv)event).getTerminalConnection()))
            {
                addDebugLogMessage("handleTermConnActive - my call - dialling");

                TelephonyInteraction interaction = getInteractionWithOptionalUpdate(null, null, null, null, getUCID(event.getCall()), callID);
                dialling(callID, interaction);
            }
        }
    }

    /**
     * Return the agent's terminal connection associated with the event segment if there is one.
     */
    private String getAgentsAssociatedTermConn(TermConnEv event) {
        // Returns the event's own connection ID when it is this terminal's; otherwise the ID of
        // this terminal's connection on the same call, or null.
        TerminalConnection termConn = event.getTerminalConnection();
        String termConnID = termConn.toString();
        
        if(isTermConnMine(termConn)) {
            return termConnID; //ID of event segment responsible for state change
        }
        else {
            // Otherwise, check for my other associated terminal connection
            Call call = termConn.getConnection().getCall();
            TerminalConnection agentsTermConn = getAgentsTerminalConnectionForCall(call);
            if(agentsTermConn != null) {
                return agentsTermConn.toString();
            }
            else {
                return null;
            }
        }
    }

    /**
     * Returns the first of this terminal's connections on the call, scanning connections in order;
     * null for a null call or when there is none.
     */
    private TerminalConnection getAgentsTerminalConnectionForCall(Call call) {
        if(call == null) { return null; }
        Connection[] conns = call.getConnections();
        if(conns == null) { return null; }

        for(Connection conn : conns) {
            TerminalConnection[] termConns = conn.getTerminalConnections();
            if(termConns != null) {
                for(TerminalConnection termConn : termConns) {
                    if(isTermConnMine(termConn)){
                        return termConn;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A call with an empty connection list is ignored. When the ringing connection is this
     * terminal's, the interaction gets caller, called, user-entered digits and UCID and is
     * reported as ringing. When another party is ringing, making a call ends and the call is
     * reported as dialling under the first unrecognised connection ID.
     */
    private void handleConnRinging(CallEv event) {
        TermConnRingingEv ringingEvent = (TermConnRingingEv) event;
        TerminalConnection ringingTermConn = ringingEvent.getTerminalConnection();
        Call call = ringingEvent.getCall();

        addDebugLogMessage("handleConnRinging - checking for connections");
        if (call != null && call.getConnections() != null && call.getConnections().length == 0) {
            addDebugLogMessage("no connections for this call");
            return;
        }

        addDebugLogMessage("handleConnRinging - setCurrentCall_ID");
        setCurrentCall_ID(call);

        if (isTermConnMine(ringingTermConn)) {

            String callID = ringingTermConn.toString();
            TelephonyInteraction interaction = getInteractionWithOptionalUpdate(getCLI(event), getDNIS(event), false, getUserEnteredDigits(call), getUCID(event.getCall()), callID);
            ringing(callID, interaction);

        } else {
            setMakingCall(false);
            handleCallDialling(event, determineNewTermConnId());
        }
    }

    /**
     * A null event gives <unknown> parties through getCLIorDNIS.
     */
    private InteractionInterface getGtInteraction(CallEv event, String callId, Call theCall) {
        return getGtInteraction(event, callId, false, null, theCall);
    }

    private TelephonyInteraction getGtInteraction(CallEv event, String callId, boolean isOutboundCall, String userEnteredDigits, Call theCall) {
        return getInteractionWithOptionalUpdate(getCLI(event), getDNIS(event), isOutboundCall, userEnteredDigits, getUCID(theCall), callId);
    }

    /**
     * Empty for calls that do not carry V7 call info.
     */
    private String getUCID (Call call) {
        String ucid = "";
        if (call != null && call instanceof LucentV7CallInfo) {
            ucid = ((LucentV7CallInfo) call).getUCID();
        }
        addDebugLogMessage("getUCID ["+ucid+"]");
        return ucid;
    }

    /**
     * Writes the ID and the UCID into the interaction's telephony data; a missing UCID is stored
     * as empty.
     */
    private void setCallIdOnInteraction(String callId, InteractionInterface gtInteraction, Call call) {
        TelephonyData td = getTelephonyDataFromInteraction(gtInteraction);
        if (td != null) {
            td.setTelephonySystemCallID(callId);
            String ucid = null;
            if (call != null && call instanceof LucentV7CallInfo) {
                ucid = ((LucentV7CallInfo) call).getUCID();
            }
            addDebugLogMessage("setCallIdOnInteraction - getting ucid ["+ucid+"]");
            td.setUCID(ucid==null?"":ucid);
        }
    }

    /**
     * Returns the first of this terminal's connection IDs that isKnownCallID rejects, or empty
     * when every one is known.
     */
    private String determineNewTermConnId() {
        TerminalConnection[] termConns = terminal.getTerminalConnections();

        if (termConns != null) {
            for (int i = 0; i < termConns.length; i++) {
                String termConnId = termConns[i].toString();
                if (!isKnownCallID(termConnId)) {
                    return termConnId;
                }
            }
        }
        return "";
    }

    /**
     * Makes the call mapped to this Call current, or null if it is unmapped.
     */
    private void setCurrentCall_ID(Call call) {
        setCurrentCall_ID(getIndexFromCall(call));
    }

    private void addDebugAgentStateLogMessage(String name, int state) {
        addDebugLogMessage("AvayaChannelProvider: Agent " + name + "\tState: " + stateToString(state));
    }

    @Override
    public Object getProperty(InteractionInterface interaction, List parameters) {
        return null;
    }

    /**
     * Only capability codes 1001 to 1009 are reported as supported.
     */
    @Override
    public boolean hasCapability(int capability) {
        switch (capability) {
            case 1001:
            case 1002:
            case 1003:
            case 1004:
            case 1005:
            case 1006:
            case 1007:
            case 1008:
            case 1009:
                return true;
            default:
                return false;
        }
    }
}
