/*
 * Exposes an interaction manager to FESI EcmaScript scripts as a host object: scripts read named
 * constants as properties and call operations by name, and each call is checked, converted from ES
 * values to Java values and forwarded to a single InteractionManagerInterface. The constructor
 * takes that manager from the evaluator's kernel session, creating and storing it there first if
 * the session has none, so wrappers built for the same session share one manager.
 * doIndirectCallImpl matches a precomputed hash and then the exact name, routes to a private call
 * helper, and answers ESNull for operations without a result. Names of the form create...Event are
 * resolved through a static table, filled once when the class initialises, to build empty event
 * instances. Shared checkers turn null or undefined arguments into null or -1 and reject other
 * wrong types with an EcmaScriptException.
 */
package com.norlabex.pk.ecmas.extensions.interactions;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.GTInteractionManager;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.interactionManager.AvailabilityChange;
import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.InteractionManager;
import com.norlabex.interactionManager.InteractionManagerInterface;
import com.norlabex.interactionManager.InvalidInteractionTypeException;
import com.norlabex.interactionManager.KeyValuePair;
import com.norlabex.interactionManager.init.LoginParameters;
import com.norlabex.interactionManager.textChatInteraction.TextChatTranscript;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.extensions.ESObjectExt;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.IDataGraphCallable;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.ecmas.extensions.util.GTNameValuePairPrototype;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;

public class ESInteractionManager extends ESObjectExt implements IDataGraphCallable {

    private static final long serialVersionUID = 7968165860397502031L;

    /**
     * Suffix for the zero-argument checks, giving messages such as "isAvailable() does not take
     * any parameters"; it is package-visible rather than private.
     */
    static final String NO_PARAMETERS = " does not take any parameters";

    /**
     * Assigned once in the constructor from the kernel session, so it holds the session-wide
     * manager, which another wrapper may have created; every call helper forwards to it.
     */
    private final InteractionManagerInterface interactionManager;

    /**
     * Maps script function names such as "createLoginSuccessEvent" to fully qualified event type
     * names. It is raw-typed and shared by all instances, assigned only by
     * initialiseEventFunctions from the static block, and read by doIndirectCallImpl.
     */
    private static HashMap functionToEventName;

    public ESInteractionManager(GtEvaluator evaluator) {
        // The superclass receives null and the evaluator; the kernel session is read only after
        // this call returns.
        super(null, evaluator);
        IGtEvaluatorClient kernelSession = evaluator.getKernelSession();
        // Lazy creation: a manager is built only while the session holds none, so later wrappers
        // for the same session skip the factory and reuse the stored instance.
        if (kernelSession.getInteractionManager() == null) {
            InteractionManagerInterface interactionManager = createInteractionManager(evaluator, kernelSession);
            kernelSession.setInteractionManager(interactionManager);
        }
        // Read back from the session instead of using the local variable, so both branches end
        // with the same session-held instance.
        this.interactionManager = kernelSession.getInteractionManager();
    }

    /**
     * Factory hook used by the constructor; a subclass can override it to supply another manager.
     * It runs inside this class's constructor, before any subclass field initialisers, so an
     * override cannot rely on its own fields being set.
     */
    protected InteractionManagerInterface createInteractionManager(GtEvaluator evaluator, IGtEvaluatorClient kernelSession) {
        return new InteractionManager(evaluator, kernelSession);
    }

    @Override
    public String getESClassName() {
        // getESClassName, getTypeName and getIdentifiableName all return the class name held by
        // GTInteractionManager, so instance and static lookups agree.
        return GTInteractionManager.getESClassname();
    }
    
    public static String getTypeName() {
        return GTInteractionManager.getESClassname();
    }

    public String getIdentifiableName() {
        return getESClassName();
    }

    /**
     * Resolves read-only constants before falling back to the inherited lookup. Each test compares
     * the precomputed hash first, a cheap int check, then the exact string, because different
     * names can share a hash. Channel and field-name constants evaluate to their own name as a
     * string, so reading EMAIL gives "EMAIL"; mode and capability constants evaluate to the int
     * fields declared further down, so CAPABILITY_TELEPHONY_CALL_HOLD gives 1002.
     */
    public ESValue getPropertyIfAvailable(String name, int nameHash) throws EcmaScriptException {
        if (nameHash == GTInteractionManager.esCFEMAILHash && name.equals("EMAIL")) {
            return ESString.valueOf("EMAIL");
        } if (nameHash == GTInteractionManager.esCFTELEPHONYHash && name.equals("TELEPHONY")) {
            return ESString.valueOf("TELEPHONY");
        } if (nameHash == GTInteractionManager.esCFTEXTCHATHash && name.equals("TEXTCHAT")) {
            return ESString.valueOf("TEXTCHAT");
        } if (nameHash == GTInteractionManager.esCFCOBROWSEHash && name.equals("COBROWSE")) {
            return ESString.valueOf("COBROWSE");
        } if (nameHash == GTInteractionManager.esCFDIALLERHash && name.equals("DIALLER")) {
            return ESString.valueOf("DIALLER");
        } if (nameHash == GTInteractionManager.esCFCAMPAIGNHash && name.equals("CAMPAIGN")) {
            return ESString.valueOf("CAMPAIGN");
        } if (nameHash == GTInteractionManager.esCFSMSHash && name.equals("SMS")) {
            return ESString.valueOf("SMS");
        } if (nameHash == GTInteractionManager.esCFTELEPHONY_USERNAMEHash && name.equals("TELEPHONY_USERNAME")) {
            return ESString.valueOf("TELEPHONY_USERNAME");
        } if (nameHash == GTInteractionManager.esCFTELEPHONY_PASSWORDHash && name.equals("TELEPHONY_PASSWORD")) {
            return ESString.valueOf("TELEPHONY_PASSWORD");
        } if (nameHash == GTInteractionManager.esCFTELEPHONY_PLACEHash && name.equals("TELEPHONY_PLACE")) {
            return ESString.valueOf("TELEPHONY_PLACE");
        } if (nameHash == GTInteractionManager.esCFTELEPHONY_QUEUEHash && name.equals("TELEPHONY_QUEUE")) {
            return ESString.valueOf("TELEPHONY_QUEUE");
        } if (nameHash == GTInteractionManager.esCFTELEPHONY_WORKMODEHash && name.equals("TELEPHONY_WORKMODE")) {
            return ESString.valueOf("TELEPHONY_WORKMODE");
        } if (nameHash == GTInteractionManager.esCFCLI_UPDATEDHash && name.equals("CLI_UPDATED")) {
            return ESString.valueOf("CLI_UPDATED");
        } if (nameHash == GTInteractionManager.esCFDNIS_UPDATEDHash && name.equals("DNIS_UPDATED")) {
            return ESString.valueOf("DNIS_UPDATED");
        } if (nameHash == GTInteractionManager.esCFCALL_ID_UPDATEDHash && name.equals("CALL_ID_UPDATED")) {
            return ESString.valueOf("CALL_ID_UPDATED");
        } if (nameHash == GTInteractionManager.esCFMANUAL_INHash && name.equals("MANUAL_IN")) {
            // From here on the constants are numbers, not strings: MANUAL_IN, AUTO_IN and NONE
            // give 1, 2 and 3.
            return ESNumber.valueOf(MANUAL_IN);
        } if (nameHash == GTInteractionManager.esCFAUTO_INHash && name.equals("AUTO_IN")) {
            return ESNumber.valueOf(AUTO_IN);
        } if (nameHash == GTInteractionManager.esCFNONEHash && name.equals("NONE")) {
            return ESNumber.valueOf(NONE);
        } if (nameHash == GTInteractionManager.esCFCAPABILITY_TELEPHONY_CALL_MAKEHash && name.equals("CAPABILITY_TELEPHONY_CALL_MAKE")) {
            // Capability values returned from here are the same ints a script passes as the second
            // argument of hasCapability.
            return ESNumber.valueOf(CAPABILITY_TELEPHONY_CALL_MAKE);
        } if (nameHash == GTInteractionManager.esCFCAPABILITY_TELEPHONY_CALL_HOLDHash && name.equals("CAPABILITY_TELEPHONY_CALL_HOLD")) {
            return ESNumber.valueOf(CAPABILITY_TELEPHONY_CALL_HOLD);
        } if (nameHash == GTInteractionManager.esCFCAPABILITY_TELEPHONY_CALL_ALTERNATEHash && name.equals("CAPABILITY_TELEPHONY_CALL_ALTERNATE")) {
            return ESNumber.valueOf(CAPABILITY_TELEPHONY_CALL_ALTERNATE);
        } if (nameHash == GTInteractionManager.esCFCAPABILITY_TELEPHONY_CALL_TRANSFER_BLINDHash && name.equals("CAPABILITY_TELEPHONY_CALL_TRANSFER_BLIND")) {
            return ESNumber.valueOf(CAPABILITY_TELEPHONY_CALL_TRANSFER_BLIND);
        } if (nameHash == GTInteractionManager.esCFCAPABILITY_TELEPHONY_CALL_TRANSFER_CONSULTHash && name.equals("CAPABILITY_TELEPHONY_CALL_TRANSFER_CONSULT")) {
            return ESNumber.valueOf(CAPABILITY_TELEPHONY_CALL_TRANSFER_CONSULT);
        } if (nameHash == GTInteractionManager.esCFCAPABILITY_TELEPHONY_CALL_CONFERENCE_BLINDHash && name.equals("CAPABILITY_TELEPHONY_CALL_CONFERENCE_BLIND")) {
            return ESNumber.valueOf(CAPABILITY_TELEPHONY_CALL_CONFERENCE_BLIND);
        } if (nameHash == GTInteractionManager.esCFCAPABILITY_TELEPHONY_CALL_CONFERENCE_CONSULTHash && name.equals("CAPABILITY_TELEPHONY_CALL_CONFERENCE_CONSULT")) {
            return ESNumber.valueOf(CAPABILITY_TELEPHONY_CALL_CONFERENCE_CONSULT);
        } if (nameHash == GTInteractionManager.esCFCAPABILITY_TELEPHONY_CALL_REJECT_ALERTINGHash && name.equals("CAPABILITY_TELEPHONY_CALL_REJECT_ALERTING")) {
            return ESNumber.valueOf(CAPABILITY_TELEPHONY_CALL_REJECT_ALERTING);
        } if (nameHash == GTInteractionManager.esCFCAPABILITY_CHAT_COLLAB_WITH_TEAMHash && name.equals("CAPABILITY_CHAT_COLLAB_WITH_TEAM")) {
            return ESNumber.valueOf(CAPABILITY_CHAT_COLLAB_WITH_TEAM);
        }
        if (nameHash == GTInteractionManager.esCFCAPABILITY_TELEPHONY_SUPPORTS_RONAHash && name.equals("CAPABILITY_TELEPHONY_SUPPORTS_RONA")) {
            return ESNumber.valueOf(CAPABILITY_TELEPHONY_SUPPORTS_RONA);
        }
        // Any other name, including CAPABILITY_CAN_CONNECT and CAPABILITY_CAN_LOGIN, is resolved
        // by the superclass.
        return super.getPropertyIfAvailable(name, nameHash);
    }

    @Override
    public ESValue callBuiltInMethod(Evaluator evaluator, ESObject target, String functionName, int hash, ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException {
        // The hash parameter is not forwarded; only the evaluator, target, name and arguments go
        // to the inherited doIndirectCall.
        return doIndirectCall(evaluator, target, functionName, arguments);
    }

    /**
     * Dispatches a script call by name. Helpers that produce a value return it directly; helpers
     * without a result fall through to the final return of ESNull.theNull. Names not matched here,
     * including create...Event names absent from the table, go to the superclass implementation
     * with the same arguments.
     */
    protected ESValue doIndirectCallImpl(Evaluator evaluator, ESObject target,
            String functionName, ESValue[] arguments)
            throws EcmaScriptException, NoSuchMethodException {
        // String.hashCode is computed here because no hash reaches this method; each branch then
        // confirms the match with equals to guard against collisions.
        int hash = functionName.hashCode();
        if (hash == GTInteractionManager.esCMloginHash && functionName.equals("login")) {
            callLogin(arguments);
        } else if (hash == GTInteractionManager.esCMlogoutHash && functionName.equals("logout")) {
            callLogout(arguments);
        } else if (hash == GTInteractionManager.esCMconfigureChannelPollingHash && functionName.equals("configureChannelPolling")) {
            callConfigureChannelPolling(arguments);
        } else if (hash == GTInteractionManager.esCMconfigureWorkflowTargetsHash && functionName.equals("configureWorkflowTargets")) {
            callConfigureWorkflowTargets(arguments);
        } else if (hash == GTInteractionManager.esCMactivateHash && functionName.equals("activate")) {
            callActivate(arguments);
        } else if (hash == GTInteractionManager.esCMcreateInteractionHash && functionName.equals("createInteraction")) {
            return createInteraction(arguments);
        } else if (hash == GTInteractionManager.esCMsetAvailableHash && functionName.equals("setAvailable")) {
            callSetAvailable(arguments);
        } else if (hash == GTInteractionManager.esCMsetPendingAvailableHash && functionName.equals("setPendingAvailable")) {
            callSetPendingAvailable(arguments);
        } else if (hash == GTInteractionManager.esCMsetPendingUnavailableHash && functionName.equals("setPendingUnavailable")) {
            callSetPendingUnavailable(arguments);
        } else if (hash == GTInteractionManager.esCMcancelSetPendingUnavailableHash && functionName.equals("cancelSetPendingUnavailable")) {
            // This helper receives no argument array, so whatever the script passes is not looked
            // at.
            callCancelSetPendingUnavailable();
        } else if (hash == GTInteractionManager.esCMgetConfiguredChannelsHash && functionName.equals("getConfiguredChannels")) {
            return callGetConfiguredChannels(evaluator, arguments);
        } else if (hash == GTInteractionManager.esCMisOutOfServiceHash && functionName.equals("isOutOfService")) {
            return callIsOutOfService(arguments);
        } else if (hash == GTInteractionManager.esCMconnectHash && functionName.equals("connect")) {
            callConnect(arguments);
        } else if (hash == GTInteractionManager.esCMdisconnectHash && functionName.equals("disconnect")) {
            callDisconnect(arguments);
        } else if (hash == GTInteractionManager.esCMisAvailableHash && functionName.equals("isAvailable")) {
            return callIsAvailable(arguments);
        } else if (hash == GTInteractionManager.esCMexecuteHash && functionName.equals("execute")) {
            callExecute(arguments);
        } else if (hash == GTInteractionManager.esCMsetUnavailableHash && functionName.equals("setUnavailable")) {
            callSetUnavailable(arguments);
        } else if (hash == GTInteractionManager.esCMhasCapabilityHash && functionName.equals("hasCapability")) {
            return callHasCapability(arguments);
        } else if (hash == GTInteractionManager.esCMalternateHash && functionName.equals("alternate")) {
            callAlternate(arguments);
        } else if (hash == GTInteractionManager.esCMswingOutHash && functionName.equals("swingOut")) {
            callSwingOut(arguments);
        } else if (hash == GTInteractionManager.esCMswingInHash && functionName.equals("swingIn")) {
            callSwingIn(arguments);
        } else if (hash == GTInteractionManager.esCMgetTextChatTranscriptByIdHash && functionName.equals("getTextChatTranscriptById")) {
            return callGetTextChatTranscriptById(arguments);
        } else if (hash == GTInteractionManager.esCMstartMonitoringHash && functionName.equals("startMonitoring")) {
            callStartMonitoring(arguments);
        } else if (hash == GTInteractionManager.esCMstartCoBrowseHash && functionName.equals("startCoBrowse")) {
            callStartCoBrowse(arguments);
        } else if (hash == GTInteractionManager.esCMsetIChannelStatusHash && functionName.equals("setIChannelStatus")) {
            callSetIChannelStatus(arguments);
        } else if (hash == GTInteractionManager.esCMgetAgentsToMonitorHash && functionName.equals("getAgentsToMonitor")) {
            callGetAgentsToMonitor(arguments);
        } else if (hash == GTInteractionManager.esCMstartSessionMonitoringHash && functionName.equals("startSessionMonitoring")) {
            callStartSessionMonitoring(arguments);
        } else if (hash == GTInteractionManager.esCMstopSessionMonitoringHash && functionName.equals("stopSessionMonitoring")) {
            callStopSessionMonitoring(arguments);
        } else if (hash == GTInteractionManager.esCMsendGetAgentToGroupAssignmentRequestHash && functionName.equals("sendGetAgentToGroupAssignmentRequest")) {
            callSendGetAgentToGroupAssignmentRequest(arguments);
        } else if (hash == GTInteractionManager.esCMsendSetAgentToGroupAssignmentRequestHash && functionName.equals("sendSetAgentToGroupAssignmentRequest")) {
            callSendSetAgentToGroupAssignmentRequest(arguments);
        } else if (hash == GTInteractionManager.esCMsendGetAgentGroupToIChannelAssignmentRequestHash && functionName.equals("sendGetAgentGroupToIChannelAssignmentRequest")) {
            callSendGetAgentGroupToIChannelAssignmentRequest(arguments);
        } else if (hash == GTInteractionManager.esCMsendSetAgentGroupToIChannelAssignmentRequestHash && functionName.equals("sendSetAgentGroupToIChannelAssignmentRequest")) {
            callSendSetAgentGroupToIChannelAssignmentRequest(arguments);
        } else if (hash == GTInteractionManager.esCMwakeUpPollingThreadHash && functionName.equals("wakeUpPollingThread")) {
            // Forwarded directly without looking at the arguments; the script receives ESNull as
            // for the other void operations.
            interactionManager.wakeUpPollingThread();            
        } else if (hash == GTInteractionManager.esCMisOutOfServiceHash && functionName.equals("isOutOfService")) {
            return ESBoolean.makeBoolean(false);
        } else if (functionName.startsWith("create") && functionName.endsWith("Event")) {
            String fullyQualifiedEventName = (String) functionToEventName.get(functionName);
            if (fullyQualifiedEventName != null) {
                // These factories build empty events, so any argument is an error:
                // createLoginSuccessEvent(1) throws "createLoginSuccessEvent() does not take any
                // parameters".
                if (arguments.length > 0) {
                    throw new EcmaScriptException(functionName + "()" + NO_PARAMETERS);
                }
                return createEmptyInteractionManagerEvent(evaluator, fullyQualifiedEventName);
            } else {
                // A create...Event name without a table entry is handled like any other unknown
                // name.
                return super.doIndirectCallImpl(evaluator, target, functionName, arguments);
            }
        } else {
            return super.doIndirectCallImpl(evaluator, target, functionName, arguments);
        }
        // Reached only by branches that did not return a value themselves, i.e. operations with no
        // result.
        return ESNull.theNull;
    }

	/**
	 * Needs exactly one argument, which must be a string, null or undefined; null and undefined
	 * reach the manager as a null group id.
	 */
	private void callSendGetAgentGroupToIChannelAssignmentRequest(
			ESValue[] arguments) throws EcmaScriptException {
		if (arguments.length != 1) {
			throw new EcmaScriptException("callSendGetAgentGroupToIChannelAssignmentRequest(String agentGroupId) requires 1 parameters");
		}
		String agentGroupId = checkForESString(arguments[0], "sendGetAgentGroupToIChannelAssignmentRequest", "agentGroupId");
		interactionManager.sendGetAgentGroupToIChannelAssignmentRequest(agentGroupId);
	}

	/**
	 * Expects (assignedList, unassignedList, agentGroupId). The count is checked first so the type
	 * checks can index arguments 0 to 2 without going out of bounds, and the type checks must run
	 * before the conversions, which cast every list element to ESString.
	 */
	private void callSendSetAgentGroupToIChannelAssignmentRequest(
			ESValue[] arguments) throws EcmaScriptException {
		if (arguments.length != 3) {
			throw new EcmaScriptException("callSendSetAgentGroupToIChannelAssignmentRequest(String agentGroupId) requires 3 parameters: [List assignedIChannels] [List unassignedIChannels] [String  agentGroupId]"); 
		}
		checkCallcallSendSetAgentGroupToIChannelAssignmentRequestArguments(arguments);
		// Each GTList becomes a new Java list of Strings in the same order.
		List assignedList = convertParameterListToJavaStrings((List)arguments[0].toJavaObject());
		List unassignedList = convertParameterListToJavaStrings((List)arguments[1].toJavaObject());
		String agentGroupId = checkForESString(arguments[2], "sendSetAgentGroupToIChannelAssignmentRequest", "agentGroupId");
		interactionManager.sendSetAgentGroupToIChannelAssignmentRequest(assignedList, unassignedList, agentGroupId);
	}

	/**
	 * Validates types before any cast: both lists must be GTLists and the third argument a string
	 * value. The first failing check throws, so a bad first list is reported even when the others
	 * are also wrong.
	 */
	private void checkCallcallSendSetAgentGroupToIChannelAssignmentRequestArguments(ESValue[] arguments) throws EcmaScriptException {
        if (!(arguments[0] instanceof ListDefinitionPrototype)){
            throw new EcmaScriptException("chatServerAgentLoginIds parameter to SendSetAgentGroupToIChannelAssignmentRequest() must be a List");
        }
        if (!(arguments[1] instanceof ListDefinitionPrototype)){
            throw new EcmaScriptException("chatServerAgentLoginIds parameter to SendSetAgentGroupToIChannelAssignmentRequest() must be a List");
        }
        if (!arguments[2].isStringValue()){
            throw new EcmaScriptException("agentGroupId parameter to SendSetAgentGroupToIChannelAssignmentRequest() must be a String");
        }
        // Element checks run after all three type checks, so a wrong agentGroupId type is reported
        // ahead of a non-string list element.
        ensureMethodParametersAreStrings((ListDefinitionPrototype)arguments[0]);
        ensureMethodParametersAreStrings((ListDefinitionPrototype)arguments[1]);
	}

	/**
	 * Needs exactly one argument, a string, null or undefined; null and undefined are forwarded as
	 * a null group id.
	 */
	private void callSendGetAgentToGroupAssignmentRequest(
			ESValue[] arguments) throws EcmaScriptException {
		if (arguments.length != 1) {
			throw new EcmaScriptException("callSendGetAgentToGroupAssignmentRequest(String agentGroupId) requires 1 parameters");
		}
		String agentGroupId = checkForESString(arguments[0], "sendGetAgentToGroupAssignmentRequest", "agentGroupId");
		interactionManager.sendGetAgentToGroupAssignmentRequest(agentGroupId);
	}

	/**
	 * Expects (chatServerAgentLoginIds, agentGroupId) and follows the same order as the
	 * three-argument variant: count, then types and elements, then conversion, because the
	 * conversion casts without checking.
	 */
	private void callSendSetAgentToGroupAssignmentRequest(
			ESValue[] arguments) throws EcmaScriptException {
		if (arguments.length != 2) {
			throw new EcmaScriptException("callSendSetAgentToGroupAssignmentRequest(String agentGroupName) requires 2 parameters: [List chatServerAgentLoginIds] [String  agentGroupId]"); 
		}
		checkCallSendSetAgentToGroupAssignmentRequestArguments(arguments);
		List paramList = convertParameterListToJavaStrings((List)arguments[0].toJavaObject());
		String agentGroupId = checkForESString(arguments[1], "sendSetAgentToGroupAssignmentRequest", "agentGroupId");
		interactionManager.sendSetAgentToGroupAssignmentRequest(paramList, agentGroupId);
	}

	/**
	 * Requires a GTList whose elements are all ES strings, followed by a string value; list
	 * elements are checked last.
	 */
	private void checkCallSendSetAgentToGroupAssignmentRequestArguments(
			ESValue[] arguments) throws EcmaScriptException {
        if (!(arguments[0] instanceof ListDefinitionPrototype)){
            throw new EcmaScriptException("chatServerAgentLoginIds parameter to SendSetAgentToGroupAssignmentRequest() must be a List");
        }
        if (!arguments[1].isStringValue()){
            throw new EcmaScriptException("agentGroupId parameter to SendSetAgentToGroupAssignmentRequest() must be a String");
        }
        ensureMethodParametersAreStrings((ListDefinitionPrototype)arguments[0]);
	}

	/**
	 * Wraps the single GTList argument in a fresh LoginParameters as its property-value list and
	 * passes that on. A null or undefined argument passes the check and leaves the list null; a
	 * list element that is not a string throws before the manager is called.
	 */
	private void callConfigureChannelPolling(ESValue[] arguments) throws EcmaScriptException {
        if (arguments.length != 1) {
            throw new EcmaScriptException("configureChannelPolling() requires 1 parameter : [GTList nameValuePairList]");
        }
        LoginParameters loginParams = new LoginParameters();
        loginParams.setPropertyValuePairList((checkForGTList(arguments[0], "login()", "propertyValuePairList")));
        interactionManager.configureChannelPolling(loginParams);
	}

	/**
	 * Passes the GTList argument as a Java list of Strings, or null when the script passes null or
	 * undefined.
	 */
	private void callConfigureWorkflowTargets(ESValue[] arguments) throws EcmaScriptException {
        if (arguments.length != 1) {
            throw new EcmaScriptException("configureWorkflowTargets() requires 1 parameter : [GTList workflowTargets]");
        }
        interactionManager.configureWorkflowTargets(checkForGTList(arguments[0], "login()", "workflowTargets"));
	}

	/**
	 * Returns the manager's answer for one channel name as an ES boolean. Only an actual ESString
	 * is accepted, so null, undefined and numbers are rejected before the manager is called.
	 */
	private ESBoolean callIsOutOfService(ESValue[] arguments) throws EcmaScriptException {
        if (arguments.length != 1) {
            throw new EcmaScriptException("isOutOfService() requires 1 parameter : [String channel]");
        }
        if (!(arguments[0] instanceof ESString)) {
            throw new EcmaScriptException("channel parameter 1 to isOutOfService() is not a string");
        }
        String channel = arguments[0].toString();
        if (channel == null) {
            throw new EcmaScriptException("channel parameter 1 to isOutOfService() is null");
        }
        return ESBoolean.makeBoolean(interactionManager.isOutOfService(channel));
	}

	/**
	 * Looks up a chat transcript by id and wraps it in an ESTextChatTranscript bound to this
	 * object's evaluator. A missing transcript gives ESNull, and a null or undefined id is
	 * forwarded as null.
	 */
	private ESValue callGetTextChatTranscriptById(ESValue[] arguments) throws EcmaScriptException {
        if (arguments.length != 1) {
            throw new EcmaScriptException("getTextChatTranscriptById(String transcriptID) requires  1 parameter");            
        }
        String transcriptID = checkForESString(arguments[0], "getTextChatTranscriptById", "transcriptID");
        TextChatTranscript transcript = interactionManager.getTextChatTranscriptById(transcriptID);
        if (transcript == null) return ESNull.theNull;
        return new ESTextChatTranscript(getEvaluator(), transcript);
	}

	/**
	 * Both arguments are converted with toString without any type check, so every value is
	 * forwarded as whatever its string form is.
	 */
	private void callStartMonitoring(ESValue[] arguments) throws EcmaScriptException {
        if (arguments.length != 2) {
            throw new EcmaScriptException("startMonitoring(String elementToMonitor, String arg1) requires 2 parameters");            
        }
        interactionManager.startMonitoring(arguments[0].toString(), arguments[1].toString());
	}

	/**
	 * No type check: the customer id is whatever toString yields for the single argument.
	 */
	private void callStartCoBrowse(ESValue[] arguments) throws EcmaScriptException {
        if (arguments.length != 1) {
            throw new EcmaScriptException("startCoBrowse(String customerId) requires 1 parameter");            
        }
        interactionManager.startCoBrowse(arguments[0].toString());
	}
	
	/**
	 * The queue id comes from toString and the status from booleanValue, so a non-boolean status
	 * is converted rather than rejected.
	 */
	private void callSetIChannelStatus(ESValue[] arguments) throws EcmaScriptException {
        if (arguments.length != 2) {
            throw new EcmaScriptException("setIChannelStatus(String queueId, boolean status) requires  2 parameters");            
        }
        interactionManager.setIChannelStatus(arguments[0].toString(), arguments[1].booleanValue());
	}

	/**
	 * Any value the manager returns is not passed back; the dispatcher answers ESNull.
	 */
	private void callGetAgentsToMonitor(ESValue[] arguments) throws EcmaScriptException {
        if (arguments.length != 0) {
            throw new EcmaScriptException("getAgentsToMonitor() requires no parameters");            
        }
        interactionManager.getAgentsToMonitor();
	}

	/**
	 * The agent argument is converted with toString and not type-checked.
	 */
	private void callStartSessionMonitoring(ESValue[] arguments) throws EcmaScriptException {
        if (arguments.length != 1) {
            throw new EcmaScriptException("callStartSessionMonitoring(String agent) requires  1 parameter");            
        }
        interactionManager.startSessionMonitoring(arguments[0].toString());
	}

	/**
	 * As for setIChannelStatus, the second argument is converted with booleanValue rather than
	 * checked.
	 */
	private void callStopSessionMonitoring(ESValue[] arguments) throws EcmaScriptException {
        if (arguments.length != 2) {
            throw new EcmaScriptException("callStopSessionMonitoring(String agent, boolean isInWebChatReports) requires  2 parameter");            
        }
        interactionManager.stopSessionMonitoring(arguments[0].toString(), arguments[1].booleanValue());
	}

	/**
	 * Resolves the qualified name through the Locator singleton and asks the evaluator, cast to
	 * IEcmascriptInterpreter, for a new instance with null as the second argument. Both casts are
	 * unchecked: the evaluator must implement IEcmascriptInterpreter and the name must resolve to
	 * an EventDefinition, or a ClassCastException follows.
	 */
	protected ESValue createEmptyInteractionManagerEvent(Evaluator evaluator, String fullyQualifiedEventName) throws EcmaScriptException {
        EventDefinition eventDef = (EventDefinition)Locator.getInstance().findQualifiedTypeDefinition(fullyQualifiedEventName);
        return (ESValue) ((IEcmascriptInterpreter)evaluator).newEventInstance(eventDef, null);
	}

	/**
	 * Takes no arguments and forwards the call unchanged.
	 */
	private void callSwingOut(ESValue[] arguments) throws EcmaScriptException {
        if (arguments.length != 0) {
            throw new EcmaScriptException("swingOut() requires no parameters");            
        }
        interactionManager.swingOut();
	}

	/**
	 * Accepts a GTList of strings or null; null reaches the manager as a null list, while
	 * undefined and other types are rejected.
	 */
	private void callSwingIn(ESValue[] arguments) throws EcmaScriptException {
        if (arguments.length != 1) {
            throw new EcmaScriptException("swingIn() requires 1 parameter : [GTStringList channels]");
        }
        if (!(arguments[0] instanceof ListDefinitionPrototype) && !(arguments[0] instanceof ESNull)) {
            throw new EcmaScriptException("channels parameter to swingIn() is not an GTStringList");
        }
        // Stays null for an ESNull argument.
        List swingToChannels = null;
        if (arguments[0] instanceof ListDefinitionPrototype) {
            ListDefinitionPrototype theListDefn = (ListDefinitionPrototype)arguments[0];
            List listObject = (List)theListDefn.toJavaObject();
            swingToChannels = createStringList(listObject, "swingIn()");
        } 
        interactionManager.swingIn(swingToChannels);
	}

    /**
     * Copies a Java list of ES values into a new ArrayList of Java Strings, keeping order. The
     * first element that is not an ESString aborts the copy with a message prefixed by the label,
     * e.g. "swingIn() : list supplied must only contain String data"; an empty input gives an
     * empty list.
     */
    protected List createStringList(List theListObject, String method) throws EcmaScriptException {
        List result = new ArrayList();
        for (Iterator iter = theListObject.iterator(); iter.hasNext();) {
        	Object obj = iter.next();
            if (!(obj instanceof ESString)) throw new EcmaScriptException(method + " : list supplied must only contain String data");
            String stringValue = ((ESString)obj).toString();
            result.add(stringValue);
        }
        return result;
    }

    /**
     * Takes a channel string and a capability number, e.g. hasCapability("TELEPHONY",
     * CAPABILITY_TELEPHONY_CALL_HOLD) asks about 1002. Both types are checked before any
     * conversion.
     */
    private ESBoolean callHasCapability(ESValue[] arguments) throws EcmaScriptException {
        if (arguments.length != 2) {
            throw new EcmaScriptException("hasCapability() requires 2 parameters : [String channel, Integer capability]");
        }
        if (!(arguments[0] instanceof ESString)) {
            throw new EcmaScriptException("channel parameter 1 to hasCapability() is not a string");
        }
        if (!(arguments[1] instanceof ESNumber)) {
            throw new EcmaScriptException("capability parameter 2 to hasCapability() is not a number");
        }
        String channel = arguments[0].toString();
        // toInt32 applies the ECMAScript integer conversion, so a fractional value such as 1002.7
        // becomes 1002.
        int capability = arguments[1].toInt32();
        if (channel == null) {
            throw new EcmaScriptException("channel parameter 1 to hasCapability() is null");
        }
        
        return ESBoolean.makeBoolean(interactionManager.hasCapability(channel, capability));
    }

	/**
	 * Takes a telephony interaction wrapper or null; a wrapper is unwrapped to its
	 * InteractionInterface and null is forwarded as a null interaction.
	 */
	private void callAlternate(ESValue[] arguments) throws EcmaScriptException {
        if (arguments.length != 1) {
            throw new EcmaScriptException("alternate() requires 1 parameter : [GTInteraction interaction]");
        }
        if (!(arguments[0] instanceof ESTelephonyInteraction) && !(arguments[0] instanceof ESNull)) {
            throw new EcmaScriptException("interaction parameter to alternate() is not an GTInteraction");
        }
        InteractionInterface interaction = null;
        if (arguments[0] instanceof ESTelephonyInteraction) {
            interaction = ((ESTelephonyInteraction)arguments[0]).getInteraction();
        } 
        interactionManager.alternate(interaction);
	}

    /**
     * The reason code is optional: with no argument, or with null or undefined, the manager
     * receives -1, and a non-number throws LOGOUT_SIGNATURE. Arguments after the first are not
     * read.
     */
    private void callLogout(ESValue[] arguments) throws EcmaScriptException {
        int reasonCode = -1;
        if (arguments.length > 0) {
            reasonCode = checkForESNumber(arguments[0], LOGOUT_SIGNATURE);
        }
        interactionManager.logout(reasonCode);
    }

    /**
     * Expects (channelType, methodName, methodParameters). Count, argument types and list elements
     * are all checked before conversion, because the conversion and the String casts below rely on
     * those checks having passed.
     */
    private void callExecute(ESValue[] arguments) throws EcmaScriptException {
        if (arguments.length != 3) {
            throw new EcmaScriptException("execute() requires 3 parameters : [String channelType] [String methodName]  [List methodParameters]");
        }
        checkExecuteArguments(arguments);
        List paramList = convertParameterListToJavaStrings((List)arguments[2].toJavaObject());
        interactionManager.execute((String)arguments[0].toJavaObject(), (String)arguments[1].toJavaObject(), paramList);
    }
    
    /**
     * Unwraps each element to its Java object with an unchecked ESString cast; a non-string
     * element would throw ClassCastException, so every caller runs
     * ensureMethodParametersAreStrings first.
     */
    private List convertParameterListToJavaStrings(List esList) {
        List returnList = new ArrayList();
        Iterator iter = esList.iterator();
        while (iter.hasNext()){
            ESString theESString = (ESString)iter.next();
            returnList.add(theESString.toJavaObject());
        }
        return returnList;
    }

	/**
	 * Throws on the first bad argument: the two names must be string values and the third a GTList
	 * whose elements are all ES strings.
	 */
	private void checkExecuteArguments(ESValue[] arguments) throws EcmaScriptException {
        if (!arguments[0].isStringValue()){
            throw new EcmaScriptException("channelType parameter to execute() must be a String");
        }
        if (!arguments[1].isStringValue()){
            throw new EcmaScriptException("methodName parameter to execute() must be a String");
        }
        if (!(arguments[2] instanceof ListDefinitionPrototype)){
            throw new EcmaScriptException("methodParameters parameter to execute() must be a List");
        }
        ensureMethodParametersAreStrings((ListDefinitionPrototype)arguments[2]);
	}

	/**
	 * Walks the list and throws on the first element that is not an ESString. The counter is the
	 * zero-based position, so a number in third place yields "methodParameter 2 was not of type
	 * String"; an empty list passes.
	 */
	private void ensureMethodParametersAreStrings(ListDefinitionPrototype list)
			throws EcmaScriptException {
		List javaList = (List)list.toJavaObject();
        int counter = 0;
		for (Iterator iter = javaList.iterator(); iter.hasNext();) {
			if (!(iter.next() instanceof ESString)){
			    throw new EcmaScriptException("methodParameter " + counter + " was not of type String");
			}
            counter++;
		}
	}

    /**
     * Zero-argument query; the boolean comes straight from the manager.
     */
    private ESValue callIsAvailable(ESValue[] arguments) throws EcmaScriptException {
        if (arguments.length > 0) {
            throw new EcmaScriptException("isAvailable()" + NO_PARAMETERS);
        }

        return ESBoolean.makeBoolean(interactionManager.isAvailable());
    }

    /**
     * Builds a new GTList through the GtEvaluator cast of the evaluator and appends each
     * configured channel name as an ESString, in the order the manager's list yields them; with no
     * channels the result is an empty GTList.
     */
    private  ESValue callGetConfiguredChannels(Evaluator evaluator,  ESValue[] arguments) throws EcmaScriptException {
        if (arguments.length > 0) {
            throw new EcmaScriptException("getConfiguredChannels()" + NO_PARAMETERS);
        }

        ListDefinitionPrototype retval = (ListDefinitionPrototype) ((GtEvaluator)evaluator).newGTList();
        List<String> configuredChannels = interactionManager.getConfiguredChannels();
        for (Iterator<String> iterator = configuredChannels.iterator(); iterator.hasNext();)
        {
            String configuredChannel = iterator.next();
            retval.add(new ESString(configuredChannel));
        }

        return retval;
    }
    
    /**
     * Expects a channel name and a GTList of GTNameValuePair items; every pair is converted to a
     * KeyValuePair, in list order, before the manager is called.
     */
    private void callConnect(ESValue[] arguments) throws EcmaScriptException {
        if (!validateConnectArguments(arguments))
        {
            throw new EcmaScriptException("GTInteractionManager.connect() requires a channel name and a list of properties.");
        }
        
        String channelName = arguments[0].toString();
        
        List<KeyValuePair> keyValueList = convertToKeyValueList((ListDefinitionPrototype) arguments[1]);
        
        interactionManager.connect(channelName, keyValueList);
    }
    
    /**
     * True only for exactly two arguments, an ESString followed by a GTList. callLogin reuses this
     * check, so changing it changes both operations.
     */
    private boolean validateConnectArguments(ESValue[] arguments)
    {
        return arguments.length == 2
            && arguments[0] instanceof ESString
            && arguments[1] instanceof ListDefinitionPrototype;
    }

    /**
     * Converts by index from 0 to size minus 1, so order is kept and an empty list gives an empty
     * result. The first item that is not a GTNameValuePair aborts the conversion, so nothing
     * reaches the manager.
     */
    private List<KeyValuePair> convertToKeyValueList(ListDefinitionPrototype list) throws EcmaScriptException
    {
        List<KeyValuePair> keyValueList = new LinkedList<KeyValuePair>();
        int length = list.size();
        for (int i = 0; i < length; i++)
        {
            ESValue item = list.getItem(i);
            if (!(item instanceof GTNameValuePairPrototype))
            {
                throw new EcmaScriptException("connect() called with one parameter. Parameter must be GTList containing GTNameValuePairs");
            }
            
            GTNameValuePairPrototype nameValue = (GTNameValuePairPrototype) item;
            keyValueList.add(new KeyValuePair(nameValue.name, nameValue.value));
        }
        
        return keyValueList;
    }

    /**
     * Zero-argument operation; any argument is rejected before the manager is called.
     */
    private void callDisconnect(ESValue[] arguments) throws EcmaScriptException
    {
        if (arguments.length > 0) {
            throw new EcmaScriptException("disconnect()" + NO_PARAMETERS);
        }
        
        interactionManager.disconnect();
    }

    /**
     * Takes one string naming the interaction type. An InvalidInteractionTypeException from the
     * manager is rethrown as an EcmaScriptException with the same message so scripts see a script
     * error, and a returned interaction builds its own script wrapper with this object's
     * evaluator.
     */
    private ESValue createInteraction(ESValue[] arguments) throws EcmaScriptException {
        if (arguments.length != 1 || !arguments[0].isStringValue()) {
            throw new EcmaScriptException("createInteraction() requires a String parameter");
        }
        InteractionInterface interaction;
		try {
			interaction = interactionManager.createInteraction(((ESString)arguments[0]).toString());
		} catch (InvalidInteractionTypeException e) {
			throw new EcmaScriptException(e.getMessage());
		}
        if (null == interaction) {
            return null;
        }
        return interaction.createESInteraction(getEvaluator());
    }

    /**
     * With no arguments the manager is told to become available with -1 for all three numeric
     * settings; with arguments the shared availability parsing runs.
     */
    private void callSetAvailable(ESValue[] arguments) throws EcmaScriptException {
        if (arguments.length > 0) {
            callSetAvailability(arguments, true);
        } else {
            interactionManager.setAvailable(-1, -1, -1);
        }
    }

    /**
     * Unlike setAvailable, a call with no arguments is an error here: callSetAvailability throws
     * SET_UNAVAILABLE_SIGNATURE.
     */
    private void callSetUnavailable(ESValue[] arguments) throws EcmaScriptException {
        callSetAvailability(arguments, false);
    }

    /**
     * Chooses the parsing path by the first argument's type: a string means reason text followed
     * by optional reason-code arguments, while a number or GTList means reason-code arguments
     * only. Anything else, or no argument, throws the matching signature text. The
     * AvailabilityChange carries the requested direction to the later steps.
     */
    private void callSetAvailability(ESValue[] arguments, boolean isAvailable) throws EcmaScriptException {
      
        String signature = isAvailable ? SET_AVAILABLE_SIGNATURE : SET_UNAVAILABLE_SIGNATURE;
      
        if (arguments.length > 0) {
            if(isArgumentString(arguments[0])) {
                handleSetAvailabilityWithReasonString(new AvailabilityChange(isAvailable), arguments );
            }
            else if (isArgumentNumber(arguments[0]) || isArgumentList(arguments[0])) {
                handleSetAvailabilityWithReasonCode(new AvailabilityChange(isAvailable), arguments);
            } else {
               throw new EcmaScriptException(signature);
            }
        } else {
            throw new EcmaScriptException(signature);
        }
    }

    /**
     * Stores the reason text, null for null or undefined, and when more arguments follow parses
     * the rest as reason-code arguments; e.g. setAvailable("Lunch", 5, 2) sets reason "Lunch" and
     * then parses [5, 2]. With the text alone, no manager call is made from here.
     */
    private void handleSetAvailabilityWithReasonString( AvailabilityChange availability, 
                                                        ESValue[] arguments ) throws EcmaScriptException {
        availability.setReasonString( checkForESString(arguments[0], "setAvailable", "reason") );

        if( arguments.length > 1 ) {
            // Drop the reason string and handle the remaining arguments as reason code parameters
            ESValue[] subarguments = (ESValue[]) ArrayUtils.remove(arguments, 0);
            handleSetAvailabilityWithReasonCode( availability, subarguments );
        }
    }

    /**
     * Parses [reasonCodeList], reasonCode, [workMode, [additionalState]] and makes one
     * setAvailability call. An optional leading GTList of name-value pairs becomes a
     * name-to-Integer map and shifts the numeric arguments by one. Trace: (list, 5, 2) gives index
     * 1, reason code 5 and work mode 2 with no additional state; (5) leaves the map null and sets
     * only the reason code.
     */
    private void handleSetAvailabilityWithReasonCode(AvailabilityChange availability, ESValue[] arguments) throws EcmaScriptException {
        String signatureString;

        if (availability.isAvailable()) {
            signatureString = SET_AVAILABLE_SIGNATURE;
        } else {
            signatureString = SET_UNAVAILABLE_SIGNATURE;
        }

        // Both callers pass at least one argument, so arguments[0] below always exists; at most
        // four are allowed.
        if (arguments.length > 4) {
            throw new EcmaScriptException(signatureString);
        }

        Map<String,Integer> reasonCodes = null;
        int reasonCodeArgIndex = 0;
        if (isArgumentList(arguments[0])) {
            List<GTNameValuePairPrototype> listObj = (List<GTNameValuePairPrototype>) ((ListDefinitionPrototype) arguments[0]).toJavaObject();
            reasonCodes = new HashMap<String, Integer>();
            for (GTNameValuePairPrototype nvp : listObj) {
                // Integer.valueOf is applied to each pair's value; a repeated name keeps the value
                // of its last pair because HashMap.put replaces earlier entries.
                reasonCodes.put(nvp.name, Integer.valueOf(nvp.value));
            }
            reasonCodeArgIndex = 1;
        }

        // A list with no following reason code, e.g. setUnavailable(list), is rejected here.
        if (arguments.length <= reasonCodeArgIndex) {
            throw new EcmaScriptException(signatureString);
        }

        // Null or undefined become -1 through checkForESNumber; any other non-number throws the
        // signature text.
        availability.setReasonCode( checkForESNumber(arguments[reasonCodeArgIndex], signatureString) );

        // Work mode and additional state are set only when present and are left untouched on the
        // AvailabilityChange when omitted.
        if (arguments.length > reasonCodeArgIndex + 1) {
            availability.setWorkMode( checkForESNumber(arguments[reasonCodeArgIndex + 1], signatureString) );
        }

        if (arguments.length > reasonCodeArgIndex + 2) {
            availability.setAdditionalState( checkForESNumber(arguments[reasonCodeArgIndex + 2], signatureString) );
        }
        
        // The map is null unless a leading GTList was given, so the manager can tell the two call
        // shapes apart.
        interactionManager.setAvailability(reasonCodes, availability);
    }

    /**
     * Zero-argument operation; the check runs before the manager is called.
     */
    private void callSetPendingAvailable(ESValue[] arguments) throws EcmaScriptException {
        if (arguments.length > 0) {
            throw new EcmaScriptException("setPendingAvailable()" + NO_PARAMETERS);
        }
        interactionManager.setPendingAvailable();
    }

    private void callSetPendingUnavailable(ESValue[] arguments) throws EcmaScriptException {
        if (arguments.length > 0) {
            throw new EcmaScriptException("setPendingUnavailable()" + NO_PARAMETERS);
        }
        interactionManager.setPendingUnavailable();
    }

    /**
     * Receives no argument array; the dispatcher calls it without checking how many arguments the
     * script passed.
     */
    private void callCancelSetPendingUnavailable() {
        interactionManager.cancelSetPendingUnavailable();
    }

    /**
     * Uses the same shape check as connect, then copies the GTList into a new LoginParameters as
     * strings; a list element that is not a string throws before the manager is called.
     */
    private void callLogin(ESValue[] arguments) throws EcmaScriptException
    {
        if (!validateLoginArguments(arguments))
        {
            throw new EcmaScriptException("GTInteractionManager.login() requires a channel name and a list of properties.");
        }
        String channelName = arguments[0].toString();
        
        LoginParameters loginParams = new LoginParameters();
        loginParams.setPropertyValuePairList(checkForGTList(arguments[1],"login()", "propertyValuePairList"));

        interactionManager.login(channelName, loginParams);
    }

	/**
	 * Delegates to validateConnectArguments, so login and connect share one argument rule.
	 */
	private boolean validateLoginArguments(ESValue[] arguments) {
		return validateConnectArguments(arguments);
	}

    /**
     * Expects a channel name and a GTList; either may also be null or undefined, which reach the
     * manager as null, but list elements must be strings.
     */
    private void callActivate( ESValue[] arguments ) throws EcmaScriptException {
        if( arguments.length != 2 ) {
            throw new EcmaScriptException( "activate() takes two parameters, the name of the channel to activate and a GTList of name value pair parameters" );
        }
        String channel = checkForESString( arguments[0], "activate", "channel" );
        List activateParameters = checkForGTList( arguments[1], "activate", "activateParameters" );
        interactionManager.activate(channel, activateParameters);         
    }

    /**
     * Returns the Java string for an ESString, null for ESNull or ESUndefined, and otherwise
     * throws a message built from the parameter and method names, e.g. "agentGroupId parameter to
     * sendGetAgentToGroupAssignmentRequest is not a String".
     */
    protected String checkForESString(ESValue value, String methodName,
            String parameterName) throws EcmaScriptException {
                String stringVal = null;
                if (value instanceof ESString){
                    stringVal = value.toString();
                } else {
                    if ((!(value instanceof ESNull)) && (!(value instanceof ESUndefined))){
                        throw new EcmaScriptException(parameterName + " parameter to " + methodName + " is not a String");
                    }
                }
                return stringVal;
            }

    /**
     * Returns the ECMAScript ToInt32 of an ESNumber, -1 for null or undefined, and throws the
     * given signature text for other values. Because -1 is also an ordinary number, a script
     * passing -1 gives the same result as one passing null.
     */
    protected int checkForESNumber(ESValue value, String methodSignature) throws EcmaScriptException {
        int intVal = -1;
        if (value instanceof ESNumber){
            intVal = value.toInt32();
        } else {
            if ((!(value instanceof ESNull)) && (!(value instanceof ESUndefined))){
                throw new EcmaScriptException(methodSignature);
            }
        }
        return intVal;
    }

    /**
     * Returns a new Java list of Strings for a GTList, null for null or undefined, and throws
     * otherwise. The element error label joins method and parameter, e.g.
     * "activate[activateParameters] : list supplied must only contain String data".
     */
    protected List checkForGTList(ESValue value, String methodName,
            String parameterName) throws EcmaScriptException {
                List stringList = null;
                if (value instanceof ListDefinitionPrototype){
                    List listObj = (List)((ListDefinitionPrototype)value).toJavaObject();
                    stringList = createStringList(listObj, methodName + "[" + parameterName +"]");
                } else {
                    if ((!(value instanceof ESNull)) && (!(value instanceof ESUndefined))){
                        throw new EcmaScriptException(parameterName + " parameter to " + methodName + " is not a List");
                    }
                }
                return stringList;
            }

    /**
     * Type tests that select the availability parsing path; only a ListDefinitionPrototype counts
     * as a list.
     */
    private boolean isArgumentNumber(ESValue argument) {
        return argument instanceof ESNumber;
    }

    private boolean isArgumentString(ESValue argument) {
        return argument instanceof ESString;
    }

    private boolean isArgumentList(ESValue argument) {
        return argument instanceof ListDefinitionPrototype;
    }

    /**
     * Thrown verbatim as the exception text for bad setAvailable arguments, so its wording is what
     * scripts see.
     */
    public static final String SET_AVAILABLE_SIGNATURE = "setAvailable() has been misused : setAvailable([Integer reasonCode, Integer workMode, [Integer additionalState]], or setAvailable([String reason, Integer reasonCode, Integer workMode, [Integer additionalState]])";
    public static final String LOGIN_SIGNATURE = "login() has been misused : void login(String username, String password, GTList channelList, GTList assignedChannelList, GTList propertyValuePairList)";
    /**
     * Exception text for bad setUnavailable arguments, chosen whenever the AvailabilityChange is
     * not for availability.
     */
    public static final String SET_UNAVAILABLE_SIGNATURE = "setUnavailable() has been misused : setUnavailable(Integer reasonCode, [Integer workMode, [Integer additionalState]], or setUnavailable([String reason, Integer reasonCode, [Integer workMode, [Integer additionalState]]]))";
    /**
     * Exception text for a logout reason code that is neither a number nor null or undefined.
     */
    public static final String LOGOUT_SIGNATURE = "logout() has been misused : logout(Integer reasonCode)";
    
    /**
     * Runs when the class initialises, so the event table exists before any instance can dispatch
     * a create...Event call. functionToEventName has no initializer of its own, so the map
     * assigned here is not replaced by other static initialisation.
     */
    static
    {
        initialiseEventFunctions();
    }
    
    /**
     * Mode values 1, 2 and 3 are readable from scripts as MANUAL_IN, AUTO_IN and NONE through
     * getPropertyIfAvailable.
     */
    public static final int MANUAL_IN = 1;

    public static final int AUTO_IN = 2;

    public static final int NONE = 3;

    /**
     * These two capability codes are public but are not among the names getPropertyIfAvailable
     * resolves.
     */
    public static final int CAPABILITY_CAN_CONNECT = 1;

    public static final int CAPABILITY_CAN_LOGIN = 2;

    /**
     * The capability codes from here on are readable from scripts under the same names and are
     * passed unchanged as the int argument of hasCapability.
     */
    public static final int CAPABILITY_TELEPHONY_CALL_MAKE = 1001;

    public static final int CAPABILITY_TELEPHONY_CALL_HOLD = 1002;

    public static final int CAPABILITY_TELEPHONY_CALL_ALTERNATE = 1003;

    public static final int CAPABILITY_TELEPHONY_CALL_TRANSFER_BLIND = 1004;

    public static final int CAPABILITY_TELEPHONY_CALL_TRANSFER_CONSULT = 1005;

    public static final int CAPABILITY_TELEPHONY_CALL_CONFERENCE_BLIND = 1006;

    public static final int CAPABILITY_TELEPHONY_CALL_CONFERENCE_CONSULT = 1007;

    public static final int CAPABILITY_TELEPHONY_CALL_REJECT_ALERTING = 1008;

    public static final int CAPABILITY_TELEPHONY_SUPPORTS_RONA = 1009;

    public static final int CAPABILITY_CHAT_COLLAB_WITH_TEAM = 2001;
    
    /**
     * Creates a new map and registers each event short name; it is called from the static block.
     * Each entry is later used by createEmptyInteractionManagerEvent to find the event's type
     * definition.
     */
    private static void initialiseEventFunctions()
    {
        functionToEventName = new HashMap();
        
        addEvent("NotLoggedIn", "GT.System.InternalObjects.GTInteractionManager.NotLoggedIn");
        addEvent("LoginSuccess", "GT.System.InternalObjects.GTInteractionManager.LoginSuccess");
        addEvent("LoginFailure", "GT.System.InternalObjects.GTInteractionManager.LoginFailure");
        addEvent("SetAvailable", "GT.System.InternalObjects.GTInteractionManager.SetAvailable");
        addEvent("SetUnavailable", "GT.System.InternalObjects.GTInteractionManager.SetUnavailable");
        addEvent("LogoutSuccess", "GT.System.InternalObjects.GTInteractionManager.LogoutSuccess");
        addEvent("LogoutFailure", "GT.System.InternalObjects.GTInteractionManager.LogoutFailure");
        addEvent("InteractionAccepted", "GT.System.InternalObjects.GTInteractionManager.InteractionAccepted");
        addEvent("InteractionAcceptFailure", "GT.System.InternalObjects.GTInteractionManager.InteractionAcceptFailure");
        addEvent("NewInteraction", "GT.System.InternalObjects.GTInteractionManager.NewInteraction");
        addEvent("NewWorkItemInteraction", "GT.System.InternalObjects.GTInteractionManager.NewWorkItemInteraction");
        addEvent("DisconnectSuccess", "GT.System.InternalObjects.GTInteractionManager.DisconnectSuccess");
        addEvent("DisconnectFailure", "GT.System.InternalObjects.GTInteractionManager.DisconnectFailure");
        addEvent("InteractionFinished", "GT.System.InternalObjects.GTInteractionManager.InteractionFinished");
        addEvent("ConnectSuccess", "GT.System.InternalObjects.GTInteractionManager.ConnectSuccess");
        addEvent("ConnectFailure", "GT.System.InternalObjects.GTInteractionManager.ConnectFailure");
        addEvent("InteractionConsultFinished", "GT.System.InternalObjects.GTInteractionManager.InteractionConsultFinished");
        addEvent("InteractionQueued", "GT.System.InternalObjects.GTInteractionManager.InteractionQueued");
        addEvent("InteractionDelivered", "GT.System.InternalObjects.GTInteractionManager.InteractionDelivered");
        addEvent("InteractionRetrieved", "GT.System.InternalObjects.GTInteractionManager.InteractionRetrieved");
        addEvent("InteractionTransferFailure", "GT.System.InternalObjects.GTInteractionManager.InteractionTransferFailure");
        addEvent("InteractionRejected", "GT.System.InternalObjects.GTInteractionManager.InteractionRejected");
        addEvent("InteractionReleaseFailure", "GT.System.InternalObjects.GTInteractionManager.InteractionReleaseFailure");
        addEvent("InteractionFailure", "GT.System.InternalObjects.GTInteractionManager.InteractionFailure");
        addEvent("InteractionConferenceFailure", "GT.System.InternalObjects.GTInteractionManager.InteractionConferenceFailure");
        addEvent("InteractionTransferred", "GT.System.InternalObjects.GTInteractionManager.InteractionTransferred");
        addEvent("InteractionHeld", "GT.System.InternalObjects.GTInteractionManager.InteractionHeld");
        addEvent("InteractionHoldFailure", "GT.System.InternalObjects.GTInteractionManager.InteractionHoldFailure");
        addEvent("InteractionFinishedNonCurrent", "GT.System.InternalObjects.GTInteractionManager.InteractionFinishedNonCurrent");
        addEvent("InteractionConferenced", "GT.System.InternalObjects.GTInteractionManager.InteractionConferenced");
        addEvent("InteractionAlreadyInProgress", "GT.System.InternalObjects.GTInteractionManager.InteractionAlreadyInProgress");
        addEvent("ExtendedEvent", "GT.System.InternalObjects.GTInteractionManager.ExtendedEvent");
        addEvent("InteractionRetrieveFailure", "GT.System.InternalObjects.GTInteractionManager.InteractionRetrieveFailure");
        addEvent("InteractionAlternateFailure", "GT.System.InternalObjects.GTInteractionManager.InteractionAlternateFailure");
        addEvent("InteractionAlternateSuccess", "GT.System.InternalObjects.GTInteractionManager.InteractionAlternateSuccess");
        addEvent("InteractionConsultFailure", "GT.System.InternalObjects.GTInteractionManager.InteractionConsultFailure");
        addEvent("SetAvailableFailure", "GT.System.InternalObjects.GTInteractionManager.SetAvailableFailure");
        addEvent("SetUnavailableFailure", "GT.System.InternalObjects.GTInteractionManager.SetUnavailableFailure");
        addEvent("MarkWorkDoneSuccess", "GT.System.InternalObjects.GTInteractionManager.MarkWorkDoneSuccess");
        addEvent("MarkWorkDoneFailure", "GT.System.InternalObjects.GTInteractionManager.MarkWorkDoneFailure");
        addEvent("InteractionParticipantChanged", "GT.System.InternalObjects.GTInteractionManager.InteractionParticipantChanged");
        addEvent("InteractionSetDataSuccess", "GT.System.InternalObjects.GTInteractionManager.InteractionSetDataSuccess");
        addEvent("InteractionSetDataFailure", "GT.System.InternalObjects.GTInteractionManager.InteractionSetDataFailure");
        addEvent("InteractionNonConsultingFinished", "GT.System.InternalObjects.GTInteractionManager.InteractionNonConsultingFinished");
        addEvent("InteractionWaiting", "GT.System.InternalObjects.GTInteractionManager.InteractionWaiting");
        addEvent("InteractionDeliveryServiceInitiated", "GT.System.InternalObjects.GTInteractionManager.InteractionDeliveryServiceInitiated");
        addEvent("InteractionInformationUpdated", "GT.System.InternalObjects.GTInteractionManager.InteractionInformationUpdated");
    }
    
    /**
     * The registration key is derived from the short name, e.g. "ConnectSuccess" becomes
     * "createConnectSuccessEvent"; registering the same short name again would replace the earlier
     * entry.
     */
    private static void addEvent(String eventName, String fullyQualifiedEventName)
    {
        functionToEventName.put(getEmptyEventFunctionName(eventName), fullyQualifiedEventName);
    }
    
    /**
     * Builds the script function name in exactly the shape that doIndirectCallImpl's startsWith
     * and endsWith test recognises.
     */
    private static String getEmptyEventFunctionName(String eventName)
    {
        return "create" + eventName + "Event";
    }
    
	/**
	 * Returns null for every user-defined method lookup, whatever the name or arguments.
	 */
	public ESValue callUserDefinedMethodWithInheritance(Evaluator evaluator,
			ESObject target, String functionName, int hash, ESValue[] arguments)
			throws EcmaScriptException {
		return null;
	}
    /**
     * Any freeze attempt throws through ExceptionService, so this object cannot be frozen from a
     * script.
     */
    public void freeze() throws TypeError {
        ExceptionService.throwCannotBeFrozen();
    }


}
