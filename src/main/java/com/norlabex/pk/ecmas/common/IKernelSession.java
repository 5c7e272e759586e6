/*
 * Contract for a script-kernel session that runs inside an EJB container. It is both an evaluator
 * client and a debug-request listener. Its methods cover setup and re-setup of the session,
 * injection of the broker, messenger, router, PBX, channel-provider, V6 server, mux and debugger
 * interfaces, and running or reactivating processes and events. They also cover callbacks for
 * broker, messaging, debug and V6 server traffic, and reading final results, dialogue state and
 * session data. The interface declares only signatures, so it enforces no call order itself.
 */
package com.norlabex.pk.ecmas.common;

import FESI.Data.ESValue;

import com.norlabex.common.bpd.base.ProcedureReference;
import com.norlabex.common.bpd.base.Result;
import com.norlabex.common.channel.dialogue.AppDialogueInfo;
import com.norlabex.common.channel.dialogue.MatchActionInfo;
import com.norlabex.common.channel.dialogue.MatchActionResult;
import com.norlabex.common.comms.IBrokerInterface;
import com.norlabex.common.comms.IBusinessProcessContext;
import com.norlabex.common.comms.IDebuggerInterface;
import com.norlabex.common.comms.IMessengerInterface;
import com.norlabex.common.comms.IProcessEngineValues;
import com.norlabex.common.comms.IRouterInterface;
import com.norlabex.common.comms.broker.BrokerEvent;
import com.norlabex.common.comms.debugger.IDebugRequestListener;
import com.norlabex.common.comms.debugger.IDebuggerCommand;
import com.norlabex.common.comms.debugger.IDebuggerCommandReply;
import com.norlabex.common.comms.initialisation.ProcEngEJBInitVals;
import com.norlabex.common.comms.v6server.IV6ServerInterface;
import com.norlabex.common.comms.v6server.IV6ServerRequestProcessor;
import com.norlabex.common.comms.v6server.V6ServerResponse;
import com.norlabex.common.interfaces.ILog;
import com.norlabex.common.j2ee.comms.mux.IMux;
import com.norlabex.common.session.SessionData;
import com.norlabex.interactionManager.IDiallerChannelProviderInterface;
import com.norlabex.interactionManager.ITelephonyChannelProviderInterface;
import com.norlabex.interactionManager.ITextChatChannelProviderInterface;
import com.norlabex.pbx.IPBXInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.SessionContext;

public interface IKernelSession extends IGtEvaluatorClient, IDebugRequestListener
{

    /**
     * Takes the nested kernel-session init values, the session ID as a String, a release string
     * and the EJB SessionContext; setSessionContext and reinit also accept a SessionContext, so
     * the context can be replaced after init.
     */
    public abstract void init(ProcEngEJBInitVals.KernelSessInitVals initVals, String sessionID, String release,
            SessionContext sessionContext);

    public abstract void setProcessingTypeState(ProcessingTypeState state);

    public abstract void setSessionContext(SessionContext sessionContext);

    public abstract boolean reActivateInitialProcess(String initialProcess, IProcessEngineValues initialParameters);

    /**
     * Unlike init, takes a username and password instead of init values, together with a fresh
     * SessionContext and release string.
     */
    public abstract void reinit(String username, String password, SessionContext sessionContext, String release);

    public abstract void start();

    /**
     * Overload of start whose session ID is typed Object rather than String, plus an int event
     * class code and an int event type.
     */
    public abstract void start(Object sessionID, int eventClassCode, int eventType);

    public abstract String getResultError();

    /**
     * Paired by name with endServiceRequest; neither takes arguments nor returns a value, so any
     * per-request state is held by the implementation.
     */
    public abstract void beginServiceRequest();

    public abstract IEcmascriptProcess getInitialProcess();

    public abstract void newSapMessageResponse();

    // soap

    public abstract void newSoapMessageResponse();

    public abstract void endServiceRequest();

    public abstract void closeJdbcConnections();

    public abstract boolean allowsDebugging();

    public abstract String currentProcess();

    /**
     * Final results are offered in two forms: FESI script values here, and Result objects from
     * getFinalResults.
     */
    public abstract ESValue[] getFinalResultValues();

    public abstract Result[] getFinalResults();

    public abstract void cleanup();

    public abstract void reset();

    /**
     * Raw Map, as in setClientRuntimeParams, so key and value types are not checked at compile
     * time.
     */
    public abstract Map getClientRuntimeParams();

    public abstract void setClientInterface(IClient forClient);

    public abstract void setBreakOnStart(boolean breakInitial);

    public abstract AppDialogueInfo getCurrentDialogueState();

    public abstract HashMap<String, String> getDialogueOutputRepresentations(String platform);

    public abstract String getDialogueRulesEngineResult();

    /**
     * Takes the match-action details plus the current process ID as an int, and returns a
     * MatchActionResult.
     */
    public abstract MatchActionResult executeMatchAction(MatchActionInfo info, int currentPID);

    public abstract Map<String, ProcedureReference> loadEscapeProcedures();

    /**
     * Inbound callbacks: broker events, changes to a referenceable identified by URI with an int
     * change code and an argument, and messages tagged with the sender's kernel ID and session ID.
     */
    public abstract void onBrokerEvent(BrokerEvent brokerEvent);

    public abstract void onReferenceableChange(String uri, int change, Object argument);

    public abstract void onMessage(String senderKernelID, String senderSessionID, String message);

    public abstract IDebuggerCommandReply onDebugRequest(IDebuggerCommand event);

    public abstract V6ServerResponse onV6ServerRequest(IV6ServerRequestProcessor processor);

    public abstract IBusinessProcessContext getBusinessProcessContext();

    /**
     * The C-style declarator int formIDsInUse[] has the same type as int[].
     */
    public abstract void setFormIDsInUse(int formIDsInUse[]);

    public abstract void setDebuggerInterface(IDebuggerInterface debuggerInterface);

    public abstract void setBrokerInterface(IBrokerInterface brokerInterface);

    public abstract IBrokerInterface getBrokerInterface();

    public abstract void setMessengerInterface(IMessengerInterface messengerInterface);

    public abstract void setRouterInterface(IRouterInterface routerInterface);

    public abstract void setPBXInterface(IPBXInterface pbxInterface);

    public abstract void setTelephonyChannelProviderInterface(
            ITelephonyChannelProviderInterface channelProviderInterface);

    /**
     * Workflow channel providers are passed as a raw Map, whereas telephony, text-chat and dialler
     * providers each have a typed single-interface setter.
     */
    public abstract void setWorkflowChannelProviderInterfaces(Map workflowChannelProviderInterfaces);

    public abstract void setV6ServerInterface(IV6ServerInterface v6serverInterface);

    public abstract IIdGenerator getFormIdGenerator();

    /**
     * Returns a boolean and takes a long timeout whose unit this signature does not state.
     */
    public abstract boolean handleNextEvent(IEventHandler handler, long timeout);

    public abstract void goBackInHistory();

    public abstract IEventTranslator getLookAheadForm(int formID);

    public abstract void refreshClients();

    public abstract void setSpecialLog(ILog specialLog);

    public abstract void setInitialSoapProcess(String initialProcess);

    public abstract boolean isActive();

    public abstract BrokerEvent getNextAsyncEvent();

    public abstract void runProcess(String processURL);

    public abstract SessionData getSessionData();

    public abstract int changePassword(String oldPassword, String newPassword);

    public abstract void setMuxInterface(IMux mux);

    public abstract void checkBrokerJMSLink();

    public abstract void setClientRuntimeParams(Map clientRuntimeParams);

    public abstract int getNextDisplayMessageGroupId();

    public abstract void setTextChatChannelProviderInterface(
            ITextChatChannelProviderInterface channelProviderInterface);

    public abstract String getSessionLogLevel();

    public abstract void setSessionLogLevel(String logLevel);

    /**
     * Batch form taking a List<IEvent>, beside handleNextEvent, which works through a handler with
     * a timeout.
     */
    public abstract void handleEvents(List<IEvent> events);

    public abstract void setDiallerChannelProviderInterface(
            IDiallerChannelProviderInterface channelProviderInterface);

    public abstract int getModificationNumber();

    public abstract boolean isSearchResultsDebugOn();

    public abstract void setSearchResultsDebug(boolean value);

    public abstract void setTestProcessList(List<String> processList);

    public abstract List<String> getTestProcessList();

    /**
     * Async reactivation takes named script values as a Map<String, ESValue>, whereas
     * reActivateInitialProcess takes an IProcessEngineValues.
     */
    public abstract boolean reActivateAsyncProcess(String initialProcess, Map<String, ESValue> fields);

    public abstract void setDefaultProcessingTypeState();

    /**
     * A session can hold an alternative session ID alongside the main one given to init or
     * setSessionID.
     */
    public abstract void setAlternativeSessionID(String alternativeSessionID);

    public abstract void setSessionID(String sessionID);

}
