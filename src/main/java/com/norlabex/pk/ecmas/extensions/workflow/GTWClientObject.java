/*
 * Exposes a remote workflow client to FESI EcmaScript scripts, so scripts can log in and then
 * fetch, list, count, create, submit, reassign and schedule work items, post events and query
 * session status. Script calls arrive through doIndirectCallImpl, which matches the method name
 * and hands the raw arguments to one handler per operation. Most handlers convert their arguments,
 * call isLoggedIn, call the ClientAPI with the stored clientSessionId, and wrap the results as
 * GTWorkflowMessageObject values, GT lists, numbers or booleans. login must run first: it creates
 * the ClientAPI from the shared properties and stores the session id and user name that later
 * calls reuse. An AdminSession is created on first use to list loaded workflow definitions and to
 * update one, and RemoteExceptions are converted to script exceptions through
 * throwWorkflowExceptionIfRequired.
 */
package com.norlabex.pk.ecmas.extensions.workflow;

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

import com.norlabex.common.bpd.base.Converter;
import com.norlabex.common.bpd.base.GTSecurity;
import com.norlabex.common.bpd.base.GTWClient;
import com.norlabex.common.bpd.base.PackageEntry;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.base.Workflow;
import com.norlabex.common.parser.Unparser;
import com.norlabex.common.util.XML;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.ArgumentsValidator;
import com.norlabex.pk.ecmas.extensions.ESObjectExt;
import com.norlabex.pk.ecmas.extensions.EventDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.GTSecurityConstructor;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.GtSOAPParser;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;
import com.norlabex.workflow.common.factories.SessionFieldFactory;
import com.norlabex.workflow.common.interfaces.AdminSession;
import com.norlabex.workflow.common.interfaces.AdminSessionHome;
import com.norlabex.workflow.common.interfaces.ClientAPI;
import com.norlabex.workflow.common.interfaces.ClientAPIHome;
import com.norlabex.workflow.common.interfaces.GTW_DEFINITION;
import com.norlabex.workflow.common.interfaces.IComplexSessionField;
import com.norlabex.workflow.common.interfaces.IWorkflowDefinitionLoader;
import com.norlabex.workflow.common.interfaces.IWorkflowMessage;
import com.norlabex.workflow.common.interfaces.SessionField;
import com.norlabex.workflow.common.javax.ejb.InvalidWorkflowStateException;
import com.norlabex.workflow.common.javax.ejb.WorkflowAPIException;
import com.norlabex.workflow.common.utils.EJBUtils;

import java.io.IOException;
import java.io.StringReader;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Wraps the workflow <CODE>ClientAPI</CODE> in the EcmaScript environment.
 * Provides methods such as:
 * <OL>
 * <LI>login : logs in and creates a session id.
 * <LI>logout : logs out of the current session.
 * <LI>getNextWorkflowMessage : retrieves the next work item, optionally waiting up to a timeout
 * and optionally restricted to a work type.
 * <LI>submitWorkflowMessage : submits a work item.
 * <LI>listWork : lists the work of the logged in user.
 * <LI>getWorkListByRoles : lists the work for the given roles.
 * <LI>instantiateWorkflow : starts a new workflow session.
 * </OL>
 * In addition, it provides the SESSION_STATUS_* constant properties.
 */
public class GTWClientObject extends ESObjectExt {

private static final long serialVersionUID = 3346076201199774733L;
/**
 * Naming settings that createClientAPI passes to EJBUtils.getClientAPIHome; setProperty fills
 * them, and doConstruct hands this same object to each instance it builds.
 */
private Properties properties = new Properties();
/**
 * Flag flipped by setRecording; a real change, made while a ClientAPI exists, makes setRecording
 * build a new client straight away.
 */
private boolean recording = false;

/** Underlying client */
private ClientAPI clientAPI = null;

//Session ID returned after login
private String clientSessionId = null;

//Admin Session
private AdminSession adminSession;

//workflow definition loader
private IWorkflowDefinitionLoader loader = null;
	
// user name
private String username = null;

/**
 * Creates a client
 */
public GTWClientObject(Evaluator evaluator) {
	// Delegates with an empty Properties object, so the client home is looked up with no naming
	// settings until setProperty adds some.
	this(evaluator, new Properties());
}

public GTWClientObject(Evaluator evaluator, Properties properties) {
	// Keeps the caller's Properties object itself, so later setProperty calls change that same
	// object.
	super(null, evaluator);
	this.properties = properties;
}

public GTWClientObject(Evaluator evaluator, ClientAPI clientAPI,
		AdminSession adminSession) {
	// Takes a ready client and admin session and a non-null session id, so isLoggedIn passes and
	// every handler runs without login being called.
	super(null, evaluator);
	this.clientAPI = clientAPI;
	this.adminSession = adminSession;
	this.clientSessionId = "test_session";	
}

/**
 * Checks whether the given name is the type name of this class.
 */
public static boolean matchesTypename(String propertyName, int hashCode) {
	// Compares the cheap int hash first and only then the full string, so an unequal name with a
	// colliding hash is still rejected.
	return (hashCode == GTWClient.getESClassname().hashCode()) && GTWClient.getESClassname().equals(propertyName);
}

public ESObject doConstruct(ESObject funobj, ESValue[] arguments) throws EcmaScriptException {
	// Script arguments are ignored; the new object shares the evaluator and properties but starts
	// with no client and no session id, so it must log in itself.
	return new GTWClientObject(getEvaluator(), properties);
}

public static ESObject initializeConstructor(Evaluator evaluator) {
	// Built with an empty Properties object; objects that doConstruct creates from it share that
	// object.
	return new GTWClientObject(evaluator);
}

public ESValue getPropertyIfAvailable(String propertyName, int hashCode) throws EcmaScriptException {
	// Each SESSION_STATUS_* name maps to a fixed number, for example SESSION_STATUS_SUSPENDED
	// gives 2 and SESSION_STATUS_UNKNOWN gives -1; the values are built on each read and scripts
	// can pass them to setSessionStatus.
	if (hashCode == GTWClient.esCFSESSION_STATUS_UNKNOWNHash && propertyName.equals("SESSION_STATUS_UNKNOWN")) {
		return ESNumber.valueOf(-1L);
	}
	else if (hashCode == GTWClient.esCFSESSION_STATUS_INSTANTIATEDHash && propertyName.equals("SESSION_STATUS_INSTANTIATED")) {
		return ESNumber.valueOf(0L);
	}
	else if (hashCode == GTWClient.esCFSESSION_STATUS_RUNNINGHash && propertyName.equals("SESSION_STATUS_RUNNING")) {
		return ESNumber.valueOf(1L);
	}
	else if (hashCode == GTWClient.esCFSESSION_STATUS_SUSPENDEDHash && propertyName.equals("SESSION_STATUS_SUSPENDED")) {
		return ESNumber.valueOf(2L);
	}
	else if (hashCode == GTWClient.esCFSESSION_STATUS_COMPLETEDHash && propertyName.equals("SESSION_STATUS_COMPLETED")) {
		return ESNumber.valueOf(3L);
	}
	else if (hashCode == GTWClient.esCFSESSION_STATUS_ACTIVITYHash && propertyName.equals("SESSION_STATUS_ACTIVITY")) {
		return ESNumber.valueOf(4L);
	}
	else if (hashCode == GTWClient.esCFSESSION_STATUS_TERMINATEDHash && propertyName.equals("SESSION_STATUS_TERMINATED")) {
		return ESNumber.valueOf(5L);
	}
	else if (hashCode == GTWClient.esCFSESSION_STATUS_FORCED_COMPLETEHash && propertyName.equals("SESSION_STATUS_FORCED_COMPLETE")) {
		return ESNumber.valueOf(6L);
	}	
	// Names that match no status constant are looked up as ordinary properties by the superclass.
	return super.getPropertyIfAvailable(propertyName, hashCode);	
}

protected ESValue doIndirectCallImpl(
	Evaluator evaluator,
	ESObject thisObject,
	String methodName,
	ESValue[] arguments)
	throws EcmaScriptException, NoSuchMethodException {

	// The hash is computed once and compared with a GTWClient constant in each branch before the
	// costlier equals check.
	int hashCode = methodName.hashCode();
	if (hashCode == GTWClient.esIMloginHash && methodName.equals("login")) {
		return login(arguments);
	}
	else if (hashCode == GTWClient.esIMlogoutHash && methodName.equals("logout")) {
		return logout();
	}
	else if (hashCode == GTWClient.esCMsetPropertyHash && methodName.equals("setProperty")) {
		// setProperty and setRecording have no result of their own, so the script receives null.
		setProperty(arguments);
		return ESNull.theNull;
	}
	else if (hashCode == GTWClient.esIMsetRecordingHash && methodName.equals("setRecording")) {
		setRecording(arguments);
		return ESNull.theNull;
	}
	else if (hashCode == GTWClient.esIMsubmitWorkflowMessageHash && methodName.equals("submitWorkflowMessage")) {
		return submitWorkflowMessage(arguments);
	}
	else if (hashCode == GTWClient.esIMgetNextWorkflowMessageHash && methodName.equals("getNextWorkflowMessage")) {
		return getNextWorkflowMessage(arguments);
	}
	else if (hashCode == GTWClient.esIMgetWorkflowMessageHash && methodName.equals("getWorkflowMessage")) {
		return getWorkflowMessage(arguments);
	}
	else if (hashCode == GTWClient.esIMretrieveAllocatedMessageHash && methodName.equals("retrieveAllocatedMessage")) {
		return retrieveAllocatedMessage(arguments);
	}
	else if (hashCode == GTWClient.esIMallocateWorkByIdIfUnallocatedHash && methodName.equals("allocateWorkByIdIfUnallocated")) {
		return allocateWorkByIdIfUnallocated(arguments);
	}	
	else if (hashCode == GTWClient.esIMpreviewWorkflowMessageHash && methodName.equals("previewWorkflowMessage")) {
		return previewWorkflowMessage(arguments);
	}
	else if (hashCode == GTWClient.esIMinstantiateWorkflowHash && methodName.equals("instantiateWorkflow")) {
		return instantiateWorkflow(arguments);
	}
	else if (hashCode == GTWClient.esIMlistWorkHash && methodName.equals("listWork")) {
		return listWork(arguments);
	}
	else if (hashCode == GTWClient.esIMcountWorkHash && methodName.equals("countWork")) {
		return countWork();
	}	
	else if (hashCode == GTWClient.esIMcountWorkForRolesHash && methodName.equals("countWorkForRoles")) {
		return countWorkForRoles(arguments);
	}
	else if (hashCode == GTWClient.esIMgetWorkListByRolesHash && methodName.equals("getWorkListByRoles")) {
		// getWorkListByRoles and getWorkListWithAllRoles share one handler; the flag picks the
		// remote call that requires every role instead of any role.
		return getWorkListByRoles(arguments, false);
	}
	else if (hashCode == GTWClient.esIMgetWorkListWithAllRolesHash && methodName.equals("getWorkListWithAllRoles")) {
		return getWorkListByRoles(arguments, true);
	}
	else if (hashCode == GTWClient.esIMgetWorkListByRolesAndSIDsHash && methodName.equals("getWorkListByRolesAndSIDs")) {
		// The same flag pattern picks the all-roles variant for the roles-and-SIDs lookup.
		return getWorkListByRolesAndSIDs(arguments, false);
	}
	else if (hashCode == GTWClient.esIMgetWorkListWithAllRolesAndSIDsHash && methodName.equals("getWorkListWithAllRolesAndSIDs")) {
		return getWorkListByRolesAndSIDs(arguments, true);
	}
	else if (hashCode == GTWClient.esIMgetWorkListBySIDsHash && methodName.equals("getWorkListBySIDs")) {
		return getWorkListBySIDs(arguments);
	}
	else if (hashCode == GTWClient.esIMsearchForSIDsByCQHash && methodName.equals("searchForSIDsByCQ")) {
		return searchForSIDsByCQ(arguments);
	}
	else if (hashCode == GTWClient.esIMgetNextWorkItemForRolesHash && methodName.equals("getNextWorkItemForRoles")) {
		return getNextWorkItemForRoles(arguments);
	}
	else if (hashCode == GTWClient.esIMcreateWorkItemHash && methodName.equals("createWorkItem")) {
		return createWorkItem(arguments);
	}
	else if (hashCode == GTWClient.esIMreassignWorkItemHash && methodName.equals("reassignWorkItem")) {
		return reassignWorkItem(arguments);
	}
	else if (hashCode == GTWClient.esIMrestoreWorkItemHash && methodName.equals("restoreWorkItem")) {
		return restoreWorkItem(arguments);
	}
	else if (hashCode == GTWClient.esIMlistScheduledWorkHash && methodName.equals("listScheduledWork")) {
		return listScheduledWork(arguments);
	}
	else if (hashCode == GTWClient.esIMlistScheduledWorkForRolesHash && methodName.equals("listScheduledWorkForRoles")) {
		// Scheduled-work listing uses the same flag to choose between any role and all roles.
		return listScheduledWorkForRoles(arguments, false);
	}
	else if (hashCode == GTWClient.esIMlistScheduledWorkWithAllRolesHash && methodName.equals("listScheduledWorkWithAllRoles")) {
		return listScheduledWorkForRoles(arguments, true);
	}
	else if (hashCode == GTWClient.esIMlistWorkForWorkTypeHash && methodName.equals("listWorkForWorkType")) {
		return listWorkForWorkType(arguments);
	}		
	else if (hashCode == GTWClient.esIMscheduleActivityNowHash && methodName.equals("scheduleActivityNow")) {
		return scheduleActivityNow(arguments);
	}
	else if (hashCode == GTWClient.esIMtakeWorkForScheduledActivityHash && methodName.equals("takeWorkForScheduledActivity")) {
		return takeWorkForScheduledActivity(arguments);
	}	
	else if (hashCode == GTWClient.esIMsetSessionStatusHash && methodName.equals("setSessionStatus")) {
		return setSessionStatus(arguments);		
	}
	else if (hashCode == GTWClient.esIMgetSessionStatusHash && methodName.equals("getSessionStatus")) {
		return getSessionStatus(arguments);		
	}
	else if (hashCode == GTWClient.esIMpostEventHash && methodName.equals("postEvent")) {
		return postEvent(arguments);		
	}
	else if (hashCode == GTWClient.esIMlistEventsWaitingOnHash && methodName.equals("listEventsWaitingOn")) {
		return listEventsWaitingOn(arguments);		
	}
	else if (hashCode == GTWClient.esIMtestConnectionHash && methodName.equals("testConnection")) {
		return testConnection();
	}
	else if (hashCode == GTWClient.esIMlistWorkflowsHash && methodName.equals("listWorkflows")) {
		return listWorkflows();
	}
	else if (hashCode == GTWClient.esIMgetLoadedWorkflowsHash && methodName.equals("getLoadedWorkflows")) {
		return getLoadedWorkflows();
	}	

	// Any name not matched above goes to the superclass, which may report it as a
	// NoSuchMethodException.
	return super.doIndirectCallImpl(evaluator, thisObject, methodName, arguments);
}


private ESValue logout() throws EcmaScriptException {
	boolean result = false;
	// Passing false makes a missing session id return false instead of throwing, so logout before
	// login simply gives false without a remote call.
	if (isLoggedIn(false)) {
		try {
	    	result = clientAPI.logOut(clientSessionId);
		}
		catch (RemoteException re) {
			// A wrapped WorkflowAPIException becomes a script WorkflowException here; only other
			// remote failures reach the generic exception below.
			throwWorkflowExceptionIfRequired(re, "logout");
			throw new EcmaScriptException(re.toString());
		}
	}	
	return ESBoolean.makeBoolean(result);
}
/**
 * Checks to see if we have successfully logged in by checking val of clientSessionId.
 */

private boolean isLoggedIn(boolean reportNotLoggedIn) throws EcmaScriptException {
	// A missing client is an error whatever the flag says; login clears clientAPI after any
	// failure, so this message follows a failed login.
	if (clientAPI == null) {
		throw new EcmaScriptException("Unable to create workflow ClientAPI");   
	}
	// The flag only decides what a missing session id means: true throws "Not logged in!", false
	// returns false.
	if (clientSessionId == null) {
		if (reportNotLoggedIn) {
			throw new EcmaScriptException("Not logged in!");
		}
		else {
			return false;
		}
	}
	return true;
}

private void setProperty(ESValue[] arguments) throws EcmaScriptException {
	// Needs at least two arguments, key then value, both turned into strings with toString; extra
	// arguments are ignored. The setting is used the next time createClientAPI builds a client,
	// that is on first login or on a recording change.
	if (arguments.length > 1) {
		properties.setProperty(arguments[0].toString(), arguments[1].toString());
	}
	else {
		throw new EcmaScriptException("Method reassignWorkItem requires a GTWorkflowMessage and a String parameter");
	}
}


private void setRecording(ESValue[] arguments) throws EcmaScriptException {

	// Fetch the new value from the arguments
	if (arguments.length == 1) {
		// Exactly one argument is accepted, and it is coerced with booleanValue, so any script
		// value is allowed.
		boolean newValue = arguments[0].booleanValue();
		// Setting the same value again is a no-op and keeps the current client.
		if(newValue == recording) {
			return;
		}
		recording = newValue;
		// With no client yet only the flag changes and the next login creates the client; with
		// one, it is replaced while the stored session id is kept.
		if (clientAPI != null) {
			createClientAPI(true);
		}
	}
	else {
		throw new EcmaScriptException("Method setRecording requires a boolean parameter");
	}
}

public ESValue getNextWorkItemForRoles(ESValue[] arguments) throws EcmaScriptException {
	String[] roleStrings = null;
	// The optional first argument is a comma-separated role list, for example "clerk,O'Neil"
	// becomes clerk and O''Neil after formatRoleStrings; with no first argument null roles are
	// sent.
	if (null != arguments &&  arguments.length > 0 && arguments[0] != null) {
		roleStrings = split(arguments[0].toString(), ",");
		formatRoleStrings(roleStrings);
	}
	long timeout = 0L;
	// An optional numeric second argument is the timeout, truncated to a long, so 2.9 becomes 2;
	// anything else leaves 0.
	if (null != arguments && arguments.length > 1 && arguments[1] != null && arguments[1].isNumberValue()) {
		timeout = (long)arguments[1].doubleValue();
	}
	if (isLoggedIn(true)) { 		
		IWorkflowMessage wm = null;
		try {    	
			// A null reply means no work was available and reaches the script as null.
			wm = clientAPI.getWorkForRoles(roleStrings, timeout, clientSessionId);
			if (wm == null) return ESNull.theNull;
		}
		catch (RemoteException ex) {
			throwWorkflowExceptionIfRequired(ex, "getNextWorkItemForRoles");
			throw new EcmaScriptException(ex.toString());
		}
		return new GTWorkflowMessageObject(getEvaluator(), wm);
	}
	else {
		return ESNull.theNull;
	}
}

private String[] split(String string, String delim) {
	// StringTokenizer drops empty tokens and does not trim, so "a,,b" gives a and b, "a, b" gives
	// a and " b", and an empty string gives a zero-length array.
	StringTokenizer st = new StringTokenizer(string, delim);
	int count = st.countTokens();
	String[] stringArray = new String[count];

	for (int i=0; i<count; i++) {
		// countTokens already fixed the array size, so this check holds for every index and each
		// slot gets one token in order.
		if (st.hasMoreElements()) {
			stringArray[i]= st.nextToken();
		}
	}
	return stringArray;	    
}


public ESValue getNextWorkflowMessage(ESValue[] arguments) throws EcmaScriptException {
	long timeout = 0L;
	String workType = null;
	// The work type is read only when the first argument is a number: getNextWorkflowMessage(5,
	// "T") filters on T, while getNextWorkflowMessage("T") uses timeout 0 and no filter.
	if (arguments.length > 0 && arguments[0].isNumberValue()) {
		//timeout is an optional argument
		timeout = (long)arguments[0].doubleValue();
		if (arguments.length > 1 && arguments[1].isStringValue()) {
			//optional work type filter
			workType = arguments[1].toString();
		}
	}
	if (isLoggedIn(true)) { 		
		IWorkflowMessage wm = null;
		try {    	
			// The server receives the timeout, the optional work type and this client's session
			// id; a null reply becomes a script null.
			wm = clientAPI.getNextWorkflowMessage(timeout, workType, clientSessionId);
			if (wm == null) return ESNull.theNull;
		}
		catch (RemoteException ex) {
			throwWorkflowExceptionIfRequired(ex, "getNextWorkflowMessage");
			throw new EcmaScriptException(ex.toString());
		}
		return new GTWorkflowMessageObject(getEvaluator(), wm);
	}
	else {
		return ESNull.theNull;
	}
}


public ESValue getWorkflowMessage(ESValue[] arguments) throws EcmaScriptException {
	// -1 marks a missing or non-numeric id, so an explicit -1 is rejected too, and so is
	// 4294967295, because ECMAScript ToInt32 maps it to -1.
	int messageId = -1;
	if (arguments.length > 0 && arguments[0].isNumberValue()) {
		// messageId is mandatory
		messageId = arguments[0].toInt32();
	}
	if (messageId == -1) {
		throw new EcmaScriptException("Invalid message id");
	}
	if (isLoggedIn(true)) { 		
		IWorkflowMessage wm = null;
		try {    	
			// The message is looked up by id for this client session; a null reply becomes a
			// script null.
			wm = clientAPI.getWorkflowMessage(messageId, clientSessionId);
			if (wm == null) return ESNull.theNull;
			return new GTWorkflowMessageObject(getEvaluator(), wm);
		}
		catch (RemoteException ex) {
			throwWorkflowExceptionIfRequired(ex, "getWorkflowMessage");
			throw new EcmaScriptException(ex.toString());
		}
	}
	else {
		return ESNull.theNull;
	}		
}

private ESValue retrieveAllocatedMessage(ESValue[] args) throws EcmaScriptException {
	// A second argument must be a string recipient; otherwise only the numeric message id is
	// validated.
	if (args.length > 1) {
		ArgumentsValidator.checkArguments("retrieveAllocatedMessage", args, ESNumber.class, ESString.class);
	}
	else {
		ArgumentsValidator.checkArguments("retrieveAllocatedMessage", args, ESNumber.class);
	}
	if (!isLoggedIn(true)) {
		throw new EcmaScriptException("Not logged in to workflow");
	}
	int messageId = args[0].toInt32();
	String recipient = null;
	// Without an explicit recipient the user name stored by the last successful login call is
	// used.
	if (args.length > 1) {
		recipient = args[1].toString();
	}
	else {
		recipient = username;
	}
	try {
		// The allocated message is fetched for the chosen recipient; a null reply becomes a script
		// null.
		IWorkflowMessage result = clientAPI.retrieveAllocatedMessage(messageId, recipient, clientSessionId);
		if (result == null) {
			return ESNull.theNull;
		}
		else {
			return new GTWorkflowMessageObject(getEvaluator(), result);
		}
	}
	catch (RemoteException e) {
		throwWorkflowExceptionIfRequired(e, "retrieveAllocatedMessage");		
		// The RemoteException is kept as the cause of the script exception.
		throw new EcmaScriptException("Exception during WF API call to retrieveAllocatedMessage", e);		
	}

}
private ESValue allocateWorkByIdIfUnallocated(ESValue[] args) throws EcmaScriptException {
	// Both the numeric message id and the string recipient are required here, with no default
	// recipient.
	ArgumentsValidator.checkArguments("allocateWorkByIdIfUnallocated", args, ESNumber.class, ESString.class);
	if (!isLoggedIn(true)) {
		throw new EcmaScriptException("Not logged in to workflow");
	}
	int messageId = args[0].toInt32();
	String recipient = args[1].toString();
	try {
		// A null reply from the server becomes a script null, and any other message is wrapped for
		// the script.
		IWorkflowMessage result = clientAPI.allocateWorkByIdIfUnallocated(messageId, recipient, clientSessionId);
		if (result == null) {
			return ESNull.theNull;
		}
		else {
			return new GTWorkflowMessageObject(getEvaluator(), result);
		}
	}
	catch (RemoteException e) {
		throwWorkflowExceptionIfRequired(e, "allocateWorkByIdIfUnallocated");
		throw new EcmaScriptException("Exception during WF API call to allocateWorkByIdIfUnallocated", e);
	}

}


private ESValue previewWorkflowMessage(ESValue[] arguments) throws EcmaScriptException {
	// Uses the same -1 sentinel as getWorkflowMessage, so a missing, non-numeric or -1 id is
	// rejected before the login check.
	int messageId = -1;
	if (arguments.length > 0 && arguments[0].isNumberValue()) {
		// messageId is mandatory
		messageId = arguments[0].toInt32();
	}
	if (messageId == -1) {
		throw new EcmaScriptException("Invalid message id");
	}
	if (isLoggedIn(true)) { 		
		IWorkflowMessage wm = null;
		try {    	
			wm = clientAPI.previewWorkflowMessage(messageId, clientSessionId);
			if (wm == null) return ESNull.theNull;
			return new GTWorkflowMessageObject(getEvaluator(), wm);
		}
		catch (RemoteException ex) {
			throwWorkflowExceptionIfRequired(ex, "previewWorkflowMessage");
			throw new EcmaScriptException(ex.toString());
		}
	}
	else {
		return ESNull.theNull;
	}		
}


public ESValue submitWorkflowMessage(ESValue[] arguments) throws EcmaScriptException {
	// Only a GTWorkflowMessageObject is accepted; anything else skips the remote call and reaches
	// the invalid-arguments exception at the end.
	if (arguments.length > 0 && arguments[0] instanceof GTWorkflowMessageObject) {
		GTWorkflowMessageObject gtWorkflowMessageObject = (GTWorkflowMessageObject) arguments[0];
		if (isLoggedIn(true)) {     
			int retval = -1;
			try {
				// The server's integer result is handed back unchanged to the script.
				retval = clientAPI.submitWorkflowMessage(gtWorkflowMessageObject.getWorkflowMessage(), clientSessionId);
			}
			catch (RemoteException ex) {
				throwWorkflowExceptionIfRequired(ex, "submitWorkflowMessage");
				// if the root cause is an InvalidWorkflowStateException,
				// log it and return -6
				Throwable cause = ex.getCause();
				// Starts from the exception's direct cause, so a RemoteException with no cause
				// yields null and goes straight to the generic exception.
				Throwable rootCause = getRootCause(cause);
				// When the deepest cause is an InvalidWorkflowStateException the failure is logged
				// as a warning and reported as -6 instead of thrown; a WorkflowAPIException has
				// already been thrown before this check.
				if (rootCause != null && 
						rootCause instanceof InvalidWorkflowStateException) {
					ShipsLog.out.asWarning(rootCause.getMessage());
					return ESNumber.valueOf(-6L);
				}
				throw new EcmaScriptException(ex.toString());
			}
			return ESNumber.valueOf(retval);    					
		}
	}
	throw new EcmaScriptException("Invalid arguments for method submitWorkflowMessage");
}

private Throwable getRootCause(Throwable cause) {
	// Walks the cause chain recursively and returns the last link; for A caused by B caused by C,
	// passing A returns C, and passing a throwable with no cause returns it.
	if (cause == null) return null;
	// try to find a candidate for the root cause
	Throwable candidateCause = cause.getCause();
	// if none found, this is the root cause
	if (candidateCause == null) {
		return cause;
	}
	else {
		// not null, let's see if that one has a cause
		return getRootCause(candidateCause);
	}		
}


public ESValue postEvent(ESValue[] arguments) throws EcmaScriptException {
	// isLoggedIn(true) throws when there is no session, so a logged-out caller gets an exception
	// here.
	if (!isLoggedIn(true)) {
		return ESNumber.valueOf(-1L);
	}
	// Takes exactly two arguments: the target workflow session id, which must be an ESString so a
	// number is rejected, and an EventDefinitionPrototype.
	if (arguments.length != 2) throw new EcmaScriptException("Invalid arguments for method postEvent");
	String sessionID = null;
	if (arguments[0] instanceof ESString) {
		sessionID = ((ESString) arguments[0]).toString();
	}
	else {
		throw new EcmaScriptException("The session id must be a string");
	}
	EventDefinitionPrototype event = null;
	if (arguments[1] instanceof EventDefinitionPrototype) {
		event = (EventDefinitionPrototype) arguments[1];
	}
	else {
		throw new EcmaScriptException("The object posted must be an event type");
	}
	String soapString = null; 
	if (event != null) {
		// The event is serialized by calling the SOAP parser's toSoap method as if from script,
		// and any failure there becomes an EcmaScriptException naming toSOAP.
		GtSOAPParser soapParser = new GtSOAPParser((IEcmascriptInterpreter)getEvaluator());
		try {
			ESValue[] args = {event};
			soapString = soapParser.doIndirectCall(null, null, "toSoap", args).toString();
		}
		catch (Exception ex) {
			throw new EcmaScriptException("Exception during toSOAP : " + ex.toString());
		}
	}
	if (soapString != null) {
		int retval = -1;
		try {
			// The event goes to the session named by the first argument, while clientSessionId
			// identifies this logged-in client.
			retval = clientAPI.postEvent(sessionID, soapString, clientSessionId);
		}
		catch (RemoteException ex) {
			throwWorkflowExceptionIfRequired(ex, "postEvent");
			throw new EcmaScriptException(ex.toString());				
		}
		return ESNumber.valueOf(retval);
	}
	else {
		throw new EcmaScriptException("The object posted could not be converted to SOAP");
	}
}


public ESValue listEventsWaitingOn(ESValue[] arguments) throws EcmaScriptException {
	// Unlike postEvent, the argument checks run before the login check, so a wrong call fails even
	// when logged out.
	if (arguments.length != 1) throw new EcmaScriptException("Invalid arguments for method listEventsWaitngOn");
	String sessionID = null;
	if (arguments[0] instanceof ESString) {
		sessionID = ((ESString) arguments[0]).toString();
	}
	else {
		throw new EcmaScriptException("Session ID must be of type string");
	}
	if (!isLoggedIn(true)) {
		throw new EcmaScriptException("Method cannot be executed: client is not logged in");
	}
	Collection eventList = null;
	try {
		eventList = clientAPI.listEventsWaitingOn(sessionID, clientSessionId);
	}
	catch (RemoteException ex) {
		throwWorkflowExceptionIfRequired(ex, "listEventsWaitingOn");				
		throw new EcmaScriptException(ex.toString());			
	}
	// A null collection becomes a script null, but an empty one gives an empty list.
	if (eventList == null) return ESNull.theNull;
	GtEvaluator gtEval = (GtEvaluator)getEvaluator();
	ListDefinitionPrototype gtList = (ListDefinitionPrototype)gtEval.newGTList();
	Iterator iter = eventList.iterator();
	while (iter.hasNext()) {
		// Each entry must be a String; other types fail the cast.
		String eventString = (String) iter.next();
		gtList.add(new ESString(eventString));
	}
	return gtList;
}


private ESValue instantiateWorkflow(ESValue[] arguments) throws EcmaScriptException {
	if (arguments.length > 0 && arguments[0] instanceof GTWorkflowMessageObject) {     
		GTWorkflowMessageObject gtWorkflowMessageObject = (GTWorkflowMessageObject) arguments[0];
		if (isLoggedIn(true)) {
			try {
				// The server's returned id is handed back as a string, and a null reply becomes a
				// script null.
				String retval = clientAPI.instantiateWorkflow(gtWorkflowMessageObject.getWorkflowMessage(), clientSessionId);
				if (retval == null) return ESNull.theNull;
				return new ESString(retval);
			}
			catch (RemoteException ex) {
				throwWorkflowExceptionIfRequired(ex, "instantiateWorkflow");
				throw new EcmaScriptException(ex.toString());    					
			}
		}
	}
	// Reached only when the first argument is not a GTWorkflowMessageObject, since isLoggedIn
	// throws on its own when logged out.
	throw new EcmaScriptException("Invalid arguments for method instantiateWorkflow");
}

private void throwWorkflowExceptionIfRequired(RemoteException ex, String methodName) {
	WorkflowAPIException wfException = null;
	// Casting through Object lets the instanceof compile whatever the type relation between
	// RemoteException and WorkflowAPIException; only the exception itself and its direct cause are
	// checked, not deeper causes.
	if ((Object) ex instanceof WorkflowAPIException) {
		wfException = (WorkflowAPIException) (Object) ex;
	}
	else {
		Throwable cause = ex.getCause();
		if (cause instanceof WorkflowAPIException) {
			wfException = (WorkflowAPIException) cause;
		}
	}
	// The script exception carries the calling method name and the server error code as
	// properties, and wraps the cause of the WorkflowAPIException; it is thrown without a throws
	// clause, so it is unchecked.
	if (wfException != null) {
		Map properties = new HashMap();
		properties.put("methodName", methodName);
		properties.put("errorCode", wfException.getErrorCode());
		// If neither level holds a WorkflowAPIException the method returns normally, and every
		// caller then throws its own generic EcmaScriptException.
		throw ExceptionService.createException("WorkflowException", wfException.getMessage(), 
				(IEcmascriptInterpreter)getEvaluator(), wfException.getCause(), null, properties);        					
	}
}


private ESValue setSessionStatus(ESValue[] arguments) throws EcmaScriptException {
	// pass in the sessionId to have the session mgr status reset for it
	if (arguments.length > 1
			&& arguments[0].isStringValue()
			&& arguments[1].isNumberValue()) {
		// Needs a string session id and a numeric status, for example one of the SESSION_STATUS_*
		// constants; the status goes through ToInt32 and the server's result is returned as a
		// number.
		String sessionId = arguments[0].toString();
		int status = arguments[1].toInt32();
		if (isLoggedIn(true)) { 
			try {
				int retVal = clientAPI.setSessionStatus(sessionId, status, clientSessionId);
				return ESNumber.valueOf(retVal);
			}
			catch (RemoteException e) {
				throwWorkflowExceptionIfRequired(e, "setSessionStatus");
				throw new EcmaScriptException(e.toString());
			} 		
		}    		   
	}
	throw new EcmaScriptException("Invalid arguments for setSessionStatus");    	
}

private ESValue getSessionStatus(ESValue[] arguments) throws EcmaScriptException {
	// pass in the sessionId to read its status
	if (arguments.length == 1 && arguments[0].isStringValue()) {
		String sessionId = arguments[0].toString();
		if (isLoggedIn(true)) { 
			try {
				int retVal = clientAPI.getSessionStatus(sessionId);
				return ESNumber.valueOf(retVal);
			}
			catch (RemoteException e) {
				throwWorkflowExceptionIfRequired(e, "getSessionStatus");
				throw new EcmaScriptException(e.toString());
			} 		
		}    		   
	}
	throw new EcmaScriptException("Invalid arguments for getSessionStatus");    	
}

private ESValue login(ESValue[] arguments) throws EcmaScriptException {
	/*
	 * Requirements:  username, and password parameters are required.
	 * Optional:  a third boolean parameter; if true, the parameters of the
	 * global GTSecurity object are passed to the login as well.
	 */
	if (arguments.length > 1) {
		// Create the ClientAPI if neccessary.
		createClientAPI(false);
		try {
			if (clientAPI != null) {
				// Only a three-argument call whose third value is true passes the parameters of
				// the global GTSecurity object; four or more arguments fall through to plain name
				// and password.
				if (arguments.length == 3 && arguments[2].booleanValue()) {
					// The global is cast to GTSecurityConstructor; a missing or different global
					// fails there and is handled by the generic catch below.
					GTSecurityConstructor gtSec = (GTSecurityConstructor)((GtEvaluator)getEvaluator()).lookupGlobal(
							GTSecurity.getESClassname(), GTSecurity.getESClassname().hashCode());
					
					// account name, password, and security parameters are passed. 
					clientSessionId = clientAPI.login( arguments[0].toString(), arguments[1].toString(),gtSec.getParameters());
				}
				else if (arguments.length > 1) {
					// account name, password are added as parameters.
					clientSessionId = clientAPI.login( arguments[0].toString(), arguments[1].toString());
				}
				// The user name is recorded even when the server returns no session id;
				// retrieveAllocatedMessage uses it as the default recipient.
				this.username = arguments[0].toString();
			}
		}
		catch (RemoteException ex) {
			// Any failure discards both the client and the session, so the next login builds a
			// fresh client from the current properties.
			clientAPI = null;    		
			clientSessionId = null;
			throw new EcmaScriptException(ex.toString());
		}
		catch (Exception e) {
			clientAPI = null;    		
			clientSessionId = null;
			throw new EcmaScriptException(e.toString());			
		}
		// true means the server issued a session id.
		return ESBoolean.makeBoolean(clientSessionId != null);
	}
	else {
		throw new EcmaScriptException("Wrong number of arguments passed to login");
	}
}

protected ESValue listWork(ESValue[] args) throws EcmaScriptException {
	if (isLoggedIn(true)) { 		
		Collection workList = null;
		// -1 is sent when the first argument is missing or not a number, and the second argument
		// may give an order-by clause.
		int maxReturn = -1;
		if (args.length > 0) {
			if (args[0].isNumberValue()) {
				maxReturn = args[0].toInt32();			
			}			
		}
		String orderByClause = (args.length > 1) ? getOrderByClause(args[1]) : null;
		try {
			workList = clientAPI.listWork(clientSessionId, maxReturn, orderByClause);
			// Both a null reply and an empty collection give a script null rather than an empty
			// list.
			if (workList == null || workList.size() ==0 ) return ESNull.theNull;
			GtEvaluator gtEval = (GtEvaluator)getEvaluator();
			ListDefinitionPrototype gtList = (ListDefinitionPrototype)gtEval.newGTList();
			Iterator iter = workList.iterator();
			while (iter.hasNext()) {
				IWorkflowMessage wm = (IWorkflowMessage) iter.next();
				// Each returned message is wrapped for the script in the same order the server
				// returned them.
				GTWorkflowMessageObject gtWMO = new GTWorkflowMessageObject(getEvaluator(), wm);
				gtList.add(gtWMO);
			}    		    			             		
			return gtList;
		}
		catch (RemoteException ex) {
			throwWorkflowExceptionIfRequired(ex, "listWork");
			throw new EcmaScriptException(ex.toString());				
		}
	}
	else {
		return ESNull.theNull;
	}		    	
}

/**
 * Returns a list of the names of all loaded workflows.
 *  
 * @return an ESValue that is a List containing ESString objects that are the
 * 			names of the loaded workflows.
 * @throws EcmaScriptException
 */
private ESValue listWorkflows() throws EcmaScriptException {
	ESValue retVal = null;
	List list = null;
	// isLoggedIn(true) either throws or returns true, so a logged-out caller gets an exception,
	// not null.
	if (isLoggedIn(true)) { 
		
		// The admin session is created on first use, and once set it is kept and reused by
		// getLoadedWorkflows and updateWorkflow.
		if (adminSession == null) {
			createAdminSession();
		}

		if (adminSession == null) {
			throw new EcmaScriptException("Method listWorkflows cannot be executed: admin session unavailable");
		}
		try {
			list = adminSession.getLoadedWorkflowNames();
		}
		catch(RemoteException re) {
			  throwWorkflowExceptionIfRequired(re, "listWorkflows");
			  throw new EcmaScriptException("Method listWorkflows cannot be executed: ");
		}
		GtEvaluator gtEval = (GtEvaluator)getEvaluator();
		ListDefinitionPrototype gtList = (ListDefinitionPrototype)gtEval.newGTList();
		
		// Each name is cast to String and added as an ESString in list order.
		for(int i=0; i<list.size(); i++) {
			String workflow = (String)list.get(i);
			gtList.add(new ESString(workflow));
		}
		retVal = gtList;
	}   

	return retVal;
}	

/**
 * Returns a list of objects constructed by the WorkflowConstructor, one for
 * each loaded workflow definition.
 *  
 * @return an ESValue that is a List containing the loaded workflow objects.
 * @throws EcmaScriptException
 */    
private ESValue getLoadedWorkflows() throws EcmaScriptException {
	ESValue retVal = null;
	List list = null;
	if (isLoggedIn(true)) { 
		
		if (adminSession == null) {
			createAdminSession();
		}

		if (adminSession == null) {
			throw new EcmaScriptException("Method getLoadedWorkflows cannot be executed: admin session unavailable");
		}
		try {
			// Each entry of the returned list is a GTW_DEFINITION holding the definition's XML,
			// URL and load time.
			list = adminSession.getLoadedWorkflows();
		}
		catch(RemoteException re) {
			  throwWorkflowExceptionIfRequired(re, "getLoadedWorkflows");
			  throw new EcmaScriptException("Method getLoadedWorkflows cannot be executed: ");
	  	}
		GtEvaluator gtEval = (GtEvaluator)getEvaluator();
		ListDefinitionPrototype gtList = (ListDefinitionPrototype)gtEval.newGTList();
		for(int i=0; i<list.size(); i++) {
			Workflow workflow = null;
			GTW_DEFINITION gtwDef = (GTW_DEFINITION)list.get(i);
			try {
			  InputSource source = new InputSource(new StringReader(gtwDef.getXml()));
	  
			  // The stored XML is parsed again on every call, so each returned object is built
			  // from a fresh parse.
			  Document document = XML.parse(source);
			  Node n = document.getFirstChild();
			  // the package entry is the second node
			  n = n.getNextSibling();
			  PackageEntry packageEntry = new PackageEntry(n, new Converter());
			  TypeDefinition typeDef = packageEntry.getTypeDefinition();
			  // Only package entries whose type definition is a Workflow are returned; other
			  // definitions are skipped without error.
			  if(typeDef instanceof Workflow) {
				workflow = (Workflow)typeDef;
				// attach the new PackageEntry, logical URL and load timestamp
				workflow.setContainingEntry(packageEntry);
				workflow.setLogicalUrl(gtwDef.getUrl());
				workflow.setTimestamp(gtwDef.getLoaded());
			   // use Constructor to set prototype
			   WorkflowConstructor wc = (WorkflowConstructor)WorkflowConstructor.
				   initializeConstructor(workflow, getEvaluator());
			   // The constructor built for this workflow makes the script object that goes into
			   // the result list.
			   ESObject prototype = wc.doConstruct(null, new ESValue[0]);		          
			   gtList.add(prototype);
			  }
			}
			catch (RemoteException re) {
			  // A failure while reading or parsing any one definition ends the whole call; no
			  // partial list is returned.
			  throw new EcmaScriptException(re.toString());
			}
			catch (IOException ioe) {
			  throw new EcmaScriptException(ioe.toString());
			}
			catch (ParserConfigurationException pce) {
			  throw new EcmaScriptException(pce.toString());
			}
			catch (SAXException se) {
			  throw new EcmaScriptException(se.toString());
			}
		}
		retVal = gtList;
	}   
	
	return retVal;
}

private ESValue countWork() throws EcmaScriptException {
	// 0 is only a starting value; when logged out isLoggedIn throws, so the returned count is the
	// server's.
	int count = 0;
	if (isLoggedIn(true)) { 		
		try {  
			count = clientAPI.countWork(clientSessionId);
		}
		catch (RemoteException ex) {
			throwWorkflowExceptionIfRequired(ex, "countWork");
			throw new EcmaScriptException(ex.toString());
		}
	}	
	return ESNumber.valueOf(count); 		
}

private ESValue getWorkListByRoles(ESValue[] args, boolean withAllRoles) throws EcmaScriptException {
	int maxReturn = -1;
	if (isLoggedIn(true)) { 
		Collection workList = null;
		String[] roleStrings = null;
		// Argument positions are roles, then max count, then order-by; the max count is read only
		// when a role list is given, while the order-by is read whenever a third argument exists.
		if (args.length > 0 && args[0] != null) {
			roleStrings = split(args[0].toString(), ",");
			formatRoleStrings(roleStrings);
			if (args.length > 1 && args[1] != null && args[1].isNumberValue()) {
				maxReturn = args[1].toInt32();
			}
		}
		String orderByClause = (args.length > 2) ? getOrderByClause(args[2]) : null;
		try { 
			// The flag selects whether the server matches work for all of the roles or for any of
			// them; with no role argument a null array is sent.
			if (withAllRoles) {
				workList = clientAPI.listWorkWithAllRoles(roleStrings, clientSessionId, maxReturn, orderByClause);
			}
			else {
				workList = clientAPI.listWorkForRoles(roleStrings, clientSessionId, maxReturn, orderByClause);
			}
			// As in listWork, an empty result becomes a script null rather than an empty list.
			if (workList == null || workList.size() ==0 ) return ESNull.theNull;
			GtEvaluator gtEval = (GtEvaluator)getEvaluator();
			ListDefinitionPrototype gtList = (ListDefinitionPrototype)gtEval.newGTList();
			Iterator iter = workList.iterator();
			while (iter.hasNext()) {
				IWorkflowMessage wm = (IWorkflowMessage) iter.next();
				GTWorkflowMessageObject gtWMO = new GTWorkflowMessageObject(getEvaluator(), wm);
				gtList.add(gtWMO);
			}
			return gtList;    		    			             		
		}
		catch (RemoteException ex) {
			// The error property names getWorkListByRoles even when the script called
			// getWorkListWithAllRoles.
			throwWorkflowExceptionIfRequired(ex, "getWorkListByRoles");
			throw new EcmaScriptException(ex.toString());
		}		
	}
	else {
		return ESNull.theNull;
	}	
}

/**
 * Escapes single quotes in the role names by doubling them.
 */
private void formatRoleStrings(String[] roleStrings) {
	for (int x = 0; x < roleStrings.length; x++) {
		// Changes the array in place, so O'Neil becomes O''Neil; running it twice on one array
		// would double the quotes again, so each array is formatted once.
		roleStrings[x] = roleStrings[x].replaceAll("'", "''");
	}
}

private ESValue getWorkListByRolesAndSIDs(ESValue[] args, boolean withAllRoles) throws EcmaScriptException {
	int maxReturn = -1;
	if (isLoggedIn(true)) { 
		Collection workList = null;
		String[] roleStrings = null;
		String[] sids = null;
		// Unlike getWorkListByRoles, each position is read on its own: roles at 0, SIDs at 1, max
		// count at 2, order-by at 3, and SIDs are split but not quote-escaped.
		if (args.length > 0 && args[0] != null) {
			roleStrings = split(args[0].toString(), ",");
			formatRoleStrings(roleStrings);
		}
		if (args.length > 1 && args[1] != null) {
			sids = split(args[1].toString(), ",");
		}        		
		if (args.length > 2 && args[2] != null && args[2].isNumberValue()) {
			maxReturn = args[2].toInt32();
		}
		String orderByClause = (args.length > 3) ? getOrderByClause(args[3]) : null;
		try { 
			if (withAllRoles) {
				// Both the role list and the SID list may be null when their arguments are
				// missing, and both go to the server as they are.
				workList = clientAPI.listWorkWithAllRolesAndSIDs(roleStrings, sids, clientSessionId, maxReturn, orderByClause);
			}
			else {
				workList = clientAPI.listWorkForRolesAndSIDs(roleStrings, sids, clientSessionId, maxReturn, orderByClause);
			}
			if (workList == null || workList.size() ==0 ) return ESNull.theNull;
			GtEvaluator gtEval = (GtEvaluator)getEvaluator();
			ListDefinitionPrototype gtList = (ListDefinitionPrototype)gtEval.newGTList();
			Iterator iter = workList.iterator();
			while (iter.hasNext()) {
				IWorkflowMessage wm = (IWorkflowMessage) iter.next();
				GTWorkflowMessageObject gtWMO = new GTWorkflowMessageObject(getEvaluator(), wm);
				gtList.add(gtWMO);
			}    		    			             		
			return gtList;
		}
		catch (RemoteException ex) {
			throwWorkflowExceptionIfRequired(ex, "getWorkListByRolesAndSIDs");				
			throw new EcmaScriptException(ex.toString());
		}		
	}
	else {
		return ESNull.theNull;
	}
}

private ESValue countWorkForRoles(ESValue[] args) throws EcmaScriptException {
	int workCount = 0;		
	if (isLoggedIn(true)) { 
		String[] roleStrings = null;
		// Null arguments are tolerated here; without roles a null array is sent and the server's
		// count is returned.
		if (null != args && args.length > 0 && args[0] != null) {
			roleStrings = split(args[0].toString(), ",");
			formatRoleStrings(roleStrings);
		}
		try {  
			workCount = clientAPI.countWorkForRoles(roleStrings, clientSessionId); 
		}
		catch (RemoteException ex) {
			throwWorkflowExceptionIfRequired(ex, "countWorkForRoles");
			throw new EcmaScriptException(ex.toString());
		}    		
	}					
	return ESNumber.valueOf(workCount);

}

private ESValue getWorkListBySIDs(ESValue[] args) throws EcmaScriptException {
	int maxReturn = -1;
	if (isLoggedIn(true)) { 
		Collection workList = null;		
		String[] sidStrings = null;
		if (args.length > 0 && args[0] != null) {
			// first arg conts the list of sids separated by ","
			sidStrings = split(args[0].toString(), ",");
			if (args.length > 1 && args[1] != null && args[1].isNumberValue()) {
				// second arg conts the maxReturn size limit of the list
				maxReturn = args[1].toInt32();
			}
		}
		String orderByClause = (args.length > 2) ? getOrderByClause(args[2]) : null;
		try { 
			// With no SID argument no remote call is made, workList stays null and the script gets
			// null.
			if (sidStrings != null) {
				workList = clientAPI.listWorkForSIDs(sidStrings, clientSessionId, maxReturn, orderByClause);
			}
			if (workList == null || workList.size() ==0 ) return ESNull.theNull;
			GtEvaluator gtEval = (GtEvaluator)getEvaluator();
			ListDefinitionPrototype gtList = (ListDefinitionPrototype)gtEval.newGTList();
			Iterator iter = workList.iterator();
			while (iter.hasNext()) {
				IWorkflowMessage wm = (IWorkflowMessage) iter.next();
				GTWorkflowMessageObject gtWMO = new GTWorkflowMessageObject(getEvaluator(), wm);
				gtList.add(gtWMO);
			}    		    			             		
			return gtList;
		}
		catch (RemoteException ex) {
			throwWorkflowExceptionIfRequired(ex, "getWorkListBySIDs");				
			throw new EcmaScriptException(ex.toString());
		}		
	}
	else {
		return ESNull.theNull;
	}	
}

private ESValue searchForSIDsByCQ(ESValue[] args) throws EcmaScriptException {
	// A first argument that is not a CommonQueryDefinitionPrototype gives null instead of an
	// exception.
	if (args.length > 0 && args[0] instanceof CommonQueryDefinitionPrototype) {
		CommonQueryDefinitionPrototype cqp = (CommonQueryDefinitionPrototype) args[0];
		if (isLoggedIn(true)) { 
			try {  
				Collection sidList = null;
				sidList = clientAPI.searchForSIDsByCQ(cqp.getCommonQueryHolder(), clientSessionId);        			
				GtEvaluator gtEval = (GtEvaluator)getEvaluator();
				ListDefinitionPrototype gtList = (ListDefinitionPrototype)gtEval.newGTList();
				// The list is built first but returned only when SIDs were found, so both a null
				// and an empty result give a script null.
				if (sidList != null && !sidList.isEmpty()) {
					// process sid list
					Iterator iter = sidList.iterator();
					while (iter.hasNext()) {
						// Each SID is turned into a string with toString, so non-string entries
						// are accepted.
						String sid = iter.next().toString();
						ESValue esSid = new ESString(sid);
						gtList.add(esSid);
					}
					return gtList;    					
				}
			}
			catch (RemoteException ex) {
				throwWorkflowExceptionIfRequired(ex, "searchForSIDsByCQ");
				throw new EcmaScriptException(ex.toString());
			}        		
		}
	}
	return ESNull.theNull;
}

private void createClientAPI(boolean forceNew) {
	try {
		// forceNew replaces an existing client; without it an existing client is reused.
		if (this.clientAPI == null || forceNew) {
			// The naming settings given to setProperty pick the server; without any the container's are used.
			ClientAPIHome home = EJBUtils.getClientAPIHome(properties);
			this.clientAPI = home.create();                        
		}
	}
	catch (Exception ex) {                    
		ShipsLog.out.asError("Exception occured during creation of workflow client API");
		ShipsLog.out.asError(ex);
	}
}

private void createAdminSession() {
	try{
		// No naming properties are passed here, unlike createClientAPI.
		AdminSessionHome adminSessionHome = 
			EJBUtils.getAdminSessionHome();
		adminSession = adminSessionHome.create();
	}
	catch (RemoteException ex) {
		System.out.println("Couldn't create AdminSession bean." + ex.getMessage());
	}
	catch(CreateException ex) {
		System.out.println("Couldn't create AdminSession bean." + ex.getMessage());
	}
	catch (NamingException ex) {
		System.out.println("Unable to lookup home: " + "AdminSession " + ex.getMessage());
	}  
}

public ESValue createWorkItem(ESValue[] arguments) throws EcmaScriptException {
	// At least four arguments are required, in the order workflow name, activity name,
	// participant, work; each slot is read only when it is not a Java null.
	if (arguments.length > 3) {
		String workflowName = null;
		String activityName = null, participant = null;
		IComplexSessionField workField = null;
		//workflowName can be null
		if (arguments[0] != null) {
			workflowName = arguments[0].toString();
		}
		if (arguments[1] != null) {
			activityName = arguments[1].toString();
		}
		//participant can be null
		if (arguments[2] != null) {
			participant = arguments[2].toString();
		}        		
		//work can be null; otherwise it is converted to SOAP and then to a session field
		if (arguments[3] != null && arguments[3] instanceof ObjectDefinitionPrototype) {
			GtSOAPParser soapParser = new GtSOAPParser((IEcmascriptInterpreter)getEvaluator());
			String soapString = null;
			try {
				ESValue[] args = {arguments[3]};
				soapString = soapParser.doIndirectCall(null, null, "toSoap", args).toString();
			}
			catch (Exception ex) {
				throw new EcmaScriptException("Exception during toSOAP : " + ex.toString());
			}
			SessionField sf = SessionFieldFactory.createSessionField(soapString);
			if (!(sf instanceof IComplexSessionField)) {
				throw new EcmaScriptException("Work is not of type GTWork");
			}
			workField = (IComplexSessionField)sf;
		}
		if (isLoggedIn(true)) { 		
			IWorkflowMessage wm = null;
			try {    	
				// Only the four converted values are passed, with no client session id; a null
				// reply becomes a script null.
				wm = clientAPI.createWorkflowMessage(workflowName, activityName, participant, workField);
				if (wm == null) return ESNull.theNull;
			}
			catch (RemoteException ex) {
				throwWorkflowExceptionIfRequired(ex, "createWorkItem");					
				throw new EcmaScriptException(ex.toString());
			}
			return new GTWorkflowMessageObject(getEvaluator(), wm);
		}
		else {
			return ESNull.theNull;
		}
	}
	throw new EcmaScriptException("Invalid arguments for method createWorkItem");
}

public ESValue reassignWorkItem(ESValue[] arguments) throws EcmaScriptException {

	if (arguments.length > 1 && arguments[0] instanceof GTWorkflowMessageObject) {
		GTWorkflowMessageObject gtWorkflowMessageObject = null;
		String[] targets = null, excludes = null;
		try
		{
			gtWorkflowMessageObject = (GTWorkflowMessageObject)arguments[0];
			boolean retVal = false;
			// With three or more arguments the second and third are comma-separated target and
			// exclude lists, so "u1,u2" gives two targets; with exactly two, the second is one
			// target name.
			if (arguments.length > 2) {
				if (arguments[1] != null) {
					targets = split(arguments[1].toString(), ",");
				}
				if (arguments[2] != null) {
					excludes = split(arguments[2].toString(), ",");
				}
				if (isLoggedIn(true)) {
					try{
						// Targets and excludes are split but not quote-escaped, and a null slot is
						// sent as null.
						retVal = clientAPI.reassignWork(gtWorkflowMessageObject.getWorkflowMessage(), targets, excludes, clientSessionId);
					}
					catch (RemoteException ex) {
						throwWorkflowExceptionIfRequired(ex, "reassignWorkItem");							
						throw new EcmaScriptException(ex.toString());    					
					}    					    				
				}
			}
			else {
				String target = arguments[1].toString();
				if (isLoggedIn(true)) {
					try{
						retVal = clientAPI.reassignWork(gtWorkflowMessageObject.getWorkflowMessage(), target, clientSessionId);
					}
					catch (RemoteException ex) {
						throwWorkflowExceptionIfRequired(ex, "reassignWorkItem");							
						throw new EcmaScriptException(ex.toString());    					
					}    					    				
				}
			}
			return ESBoolean.makeBoolean(retVal);
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			throw new EcmaScriptException("Invalid arguments for method reassignWorkItem");
		}
	}
	throw new EcmaScriptException("Invalid arguments for method reassignWorkItem");
}


public ESValue restoreWorkItem(ESValue[] arguments) throws EcmaScriptException {
	// restores the given work item through the client API
	if (arguments.length > 0 && arguments[0] instanceof GTWorkflowMessageObject) {
		GTWorkflowMessageObject gtWorkflowMessageObject = (GTWorkflowMessageObject)arguments[0];
		if (isLoggedIn(true)) { 
			boolean retVal = false;
			try{
				// The server's boolean result is passed back to the script.
				retVal = clientAPI.restoreWork(gtWorkflowMessageObject.getWorkflowMessage(), clientSessionId);
			}
			catch (RemoteException re) {
				throwWorkflowExceptionIfRequired(re, "restoreWorkItem");					
				throw new EcmaScriptException(re.toString());    					
			}
			return ESBoolean.makeBoolean(retVal);
		}
	}
	throw new EcmaScriptException("Invalid arguments for method restoreWorkItem");
}

public ESValue listScheduledWork(ESValue[] args) throws EcmaScriptException {
	int maxReturn = -1;
	if (isLoggedIn(true)) { 		
		// The max count comes from a numeric first argument and the order-by from the second; -1
		// is sent when none is given.
		if (args.length > 0 && args[0] != null  && args[0].isNumberValue()) {
			maxReturn = args[0].toInt32();			
		}
		String orderByClause = (args.length > 1) ? getOrderByClause(args[1]) : null;
		Collection workList = null;
		try {
			workList = clientAPI.listScheduledWork(clientSessionId, maxReturn, orderByClause);
			// Only a null reply becomes a script null; an empty collection gives an empty list,
			// unlike listWork.
			if (workList == null ) return ESNull.theNull;
			GtEvaluator gtEval = (GtEvaluator)getEvaluator();
			ListDefinitionPrototype gtList = (ListDefinitionPrototype)gtEval.newGTList();
			Iterator iter = workList.iterator();
			while (iter.hasNext()) {
				IWorkflowMessage wm = (IWorkflowMessage) iter.next();
				GTWorkflowMessageObject gtWMO = new GTWorkflowMessageObject(getEvaluator(), wm);
				gtList.add(gtWMO);
			}    		    			             		
			return gtList;
		}
		catch (RemoteException ex) {
			throwWorkflowExceptionIfRequired(ex, "listScheduledWork");				
			throw new EcmaScriptException(ex.toString());
		}	
	}
	else {
		return ESNull.theNull;
	}
}

public ESValue listScheduledWorkForRoles(ESValue[] args, boolean withAllRoles) throws EcmaScriptException {
	int maxReturn = -1;
	if (isLoggedIn(true)) { 
		Collection workList = null;

		String[] roleStrings = null;
		// As in getWorkListByRoles, the max count is read only after a role list, while the
		// order-by always comes from the third argument.
		if (args.length > 0 && args[0] != null) {
			roleStrings = split(args[0].toString(), ",");
			formatRoleStrings(roleStrings);
			if (args.length > 1 && args[1] != null  && args[1].isNumberValue()) {
				maxReturn = args[1].toInt32();
			}
		}
		String orderByClause = (args.length > 2) ? getOrderByClause(args[2]) : null;
		try { 
			if (withAllRoles) {
				workList = clientAPI.listScheduledWorkWithAllRoles(roleStrings, clientSessionId, maxReturn, orderByClause);
			}
			else {
				workList = clientAPI.listScheduledWorkForRoles(roleStrings, clientSessionId, maxReturn, orderByClause);
			}
			// Only a null reply becomes a script null; an empty collection still gives an empty
			// list.
			if (workList == null) return ESNull.theNull;
			GtEvaluator gtEval = (GtEvaluator)getEvaluator();
			ListDefinitionPrototype gtList = (ListDefinitionPrototype)gtEval.newGTList();
			Iterator iter = workList.iterator();
			while (iter.hasNext()) {
				IWorkflowMessage wm = (IWorkflowMessage) iter.next();
				GTWorkflowMessageObject gtWMO = new GTWorkflowMessageObject(getEvaluator(), wm);
				gtList.add(gtWMO);
			}    		    			             		
			return gtList;
		}
		catch (RemoteException ex) {
			throwWorkflowExceptionIfRequired(ex, "listScheduledWorkForRoles");			
			throw new EcmaScriptException(ex.toString());
		}
	}	

	else {
		return ESNull.theNull;
	}
}

public ESValue listWorkForWorkType(ESValue[] args) throws EcmaScriptException {
	int maxReturn = -1;
	if (isLoggedIn(true)) { 
		Collection workList = null;

		String workType = null;
		// Without a first argument the work type is null; the max count is read only after a work
		// type is given.
		if (args.length > 0 && args[0] != null) {
			workType = args[0].toString();
			if (args.length > 1 && args[1] != null  && args[1].isNumberValue()) {
				maxReturn = args[1].toInt32();
			}
		}
		String orderByClause = (args.length > 2) ? getOrderByClause(args[2]) : null;
		try { 
			workList = clientAPI.listWorkForWorkType(workType, clientSessionId, maxReturn, orderByClause);
			if (workList == null) return ESNull.theNull;
			GtEvaluator gtEval = (GtEvaluator)getEvaluator();
			ListDefinitionPrototype gtList = (ListDefinitionPrototype)gtEval.newGTList();
			Iterator iter = workList.iterator();
			while (iter.hasNext()) {
				IWorkflowMessage wm = (IWorkflowMessage) iter.next();
				GTWorkflowMessageObject gtWMO = new GTWorkflowMessageObject(getEvaluator(), wm);
				gtList.add(gtWMO);
			}    		    			             		
			return gtList;
		}
		catch (RemoteException ex) {
			throwWorkflowExceptionIfRequired(ex, "listWorkForWorkType");				
			throw new EcmaScriptException(ex.toString());
		}
	}	
	else {
		return ESNull.theNull;
	}
}

private ESValue takeWorkForScheduledActivity(ESValue[] arguments) throws EcmaScriptException {
	long activityId = -1;
	// The id is truncated to a long, so 12.7 becomes 12; -1 doubles as the missing-argument marker
	// and is rejected.
	if (arguments.length > 0 && arguments[0].isNumberValue()) {
		activityId = (long)arguments[0].doubleValue();
	}
	if (activityId == -1) {
		throw new EcmaScriptException("Invalid message id");
	}
	if (isLoggedIn(true)) { 		
		IWorkflowMessage wm = null;
		try {    				
			// The server takes the work for that scheduled activity for this session; a null reply
			// becomes a script null.
			wm = clientAPI.takeWorkForScheduledActivity(activityId, clientSessionId);
			if (wm == null) return ESNull.theNull;
			return new GTWorkflowMessageObject(getEvaluator(), wm);
		}
		catch (RemoteException ex) {
			throwWorkflowExceptionIfRequired(ex, "takeWorkForScheduledActivity");				
			throw new EcmaScriptException(ex.toString());
		}
	}
	else {
		return ESNull.theNull;
	}		
}


private ESValue scheduleActivityNow(ESValue[] arguments) throws EcmaScriptException {
	long activityId = -1;
	// Same truncation and -1 sentinel as takeWorkForScheduledActivity.
	if (arguments.length > 0 && arguments[0].isNumberValue()) {
		activityId = (long)arguments[0].doubleValue();
	}
	if (activityId == -1) {
		throw new EcmaScriptException("Invalid activity id");
	}       		
	int retval = -1;
	if (isLoggedIn(true)) {   		
		try {
			// The server's integer result is returned; -1 remains only if no remote call was made.
			retval = clientAPI.scheduledActivityNow(activityId, clientSessionId);
		}
		catch (RemoteException ex) {
			throwWorkflowExceptionIfRequired(ex, "scheduleActivityNow");				
			throw new EcmaScriptException(ex.toString());
		}        		
	}
	return ESNumber.valueOf(retval);
}

private ESValue testConnection() {
	boolean result = false;
	// Any Exception, including a missing client reported by isLoggedIn, turns into false; when not
	// logged in the result is false without a remote call.
	try {
		if (isLoggedIn(false)) {
			result = clientAPI.testConnection();
		}        		        		
	}
	catch (Exception e) {
		result = false;
	}
	return ESBoolean.makeBoolean(result);
}

public static String getTypename() {
	// The script type name comes from GTWClient, and the same value is used by matchesTypename and
	// getESClassName.
	return GTWClient.getESClassname();
}

public void setLoader(IWorkflowDefinitionLoader loader) {
	// Stores the workflow definition loader for callers; getLoader returns the same reference.
	this.loader = loader;
}

public IWorkflowDefinitionLoader getLoader() {
	return loader;
}

/**
 * Sends the AdminSession handle the workflow definition to be
 * updated or created if it does not exist.
 * 
 * @param workflow the workflow prototype to send
 * @return the result of the update, false on error
 */
boolean updateWorkflow(ESValue workflow) {
	// The cast happens outside the try block, so a value that is not a WorkflowPrototype throws a
	// ClassCastException instead of returning false.
	WorkflowPrototype wp = (WorkflowPrototype)workflow;
	boolean retVal = false;

	// The admin session is created on demand; if it still cannot be created, the call below fails
	// inside the try and the method returns false.
	if (adminSession == null) {
		createAdminSession();
	}
	try {
		Workflow workflowDef = (Workflow)wp.getTypeDefinition(); 

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.newDocument();

		// A workflow with a containing package entry is serialized as the whole entry; otherwise
		// only its own element node is written.
		if(workflowDef.getContainingEntry() != null) {
			doc.appendChild(workflowDef.getContainingEntry().getElementNode(doc));
		} else {
			doc.appendChild(workflowDef.getElementNode(doc));
		}
		Unparser unparser = Unparser.getInstance();
		StringBuffer sb = unparser.unparse(doc);
		
		// The definition is keyed by name and timestamp joined with a comma, so a workflow named
		// Order with timestamp T is sent as "Order,T" along with its XML text.
		retVal = adminSession.updateWorkflowDefinition(workflowDef.getName() + "," + workflowDef.getTimestamp(), sb.toString());
	}
	catch (Exception e) {
		ShipsLog.out.asError("Error updating workflow " + e.getMessage());
		retVal = false;
	} 
	return retVal;
}

private String getOrderByClause(ESValue value) {
	// Script undefined or null, and the empty string, all mean no ordering and give null.
	if (value == ESUndefined.theUndefined || value == ESNull.theNull) {
		return null;
	}
	String orderByClause = value.toString();
	if (orderByClause.equals("")) {
		return null;
	}
	// Any other value is passed to the server exactly as its string form, with no checking or
	// escaping.
	return orderByClause;
}


/**
* Throws a TypeError to signal that an ESObject cannot be frozen.
* overridden to prevent subclasses from being frozen
*/
public void freeze() throws TypeError {
	// Always throws through ExceptionService, so this object and its subclasses cannot be frozen.
	ExceptionService.throwCannotBeFrozen();
}

public String getESClassName() {
	// Reports the same script type name as getTypename.
	return getTypename();
}
}
