/*
 * Exposes the connecting client's HTTP request headers and redirect operations to scripts.
 * callInstanceBuiltInMethod matches each call by hash and name, checks the argument shape with the
 * check helpers, and routes it to a private helper. Unmatched calls go to the superclass. Each
 * helper reaches the client through getClientInterface, so the evaluator must be a GtEvaluator.
 * Header lists are built as script-side GTList objects and returned wrapped in iterators. When the
 * client supplies no headers, a warning naming the process path is logged instead.
 */
package com.norlabex.pk.ecmas.extensions.client;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.bpd.base.PlatformConfigurationDefinition;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.channel.configuration.IClientState;
import com.norlabex.common.channel.configuration.IServerSidePlatformConfigurable;
import com.norlabex.common.channel.http.requestTranslator.HTTPHeaders;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.util.IteratorDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;
import com.norlabex.systemProperties.SystemProperties;

import java.util.Iterator;

public class PlatformConfigurationDefinitionPrototype extends TypeDefinitionPrototype {

	private static final long serialVersionUID = 6036324979838582528L;

	/**
	 * Appears in non-HTTP warnings and reads NOT_SET_YET until setProcessPath is called.
	 */
	protected String myProcessPath = "NOT_SET_YET";

	private boolean virtual = false;

	public boolean isVirtual() {
		return virtual;
	}

	public void setVirtual(boolean virtual) {
		this.virtual = virtual;
	}

	public void setProcessPath(String s) {
		myProcessPath = s;
	}

	public void resolveReferences() throws EcmaScriptException {
	}

	public PlatformConfigurationDefinitionPrototype(PlatformConfigurationDefinitionConstructor constructor, ESObject prototype, Evaluator evaluator) {
		super(constructor, prototype, evaluator);
	}

	public ESValue callInstanceBuiltInMethod(Evaluator evaluator, ESObject target, String functionname, int functionhash, ESValue[] arguments) throws EcmaScriptException {
		ESValue toreturn = null;
		// The int hash is a cheap first filter, and the name comparison guards against hash
		// collisions.
		if (functionhash == PlatformConfigurationDefinition.esIMgetHeaderNamesHash && functionname.equals("getHeaderNames")) {
			checkNoArgs(arguments, functionname);
			toreturn = getHeaderNames(functionname);
		} else if (functionhash == PlatformConfigurationDefinition.esIMgetHeadersHash && functionname.equals("getHeaders")) {
			checkOneString(arguments, functionname);
			toreturn = getHeaders(arguments[0].toString(), functionname);
		} else if (functionhash == PlatformConfigurationDefinition.esIMgetHeaderHash && functionname.equals("getHeader")) {
			checkOneString(arguments, functionname);
			toreturn = getHeader(arguments[0].toString(), functionname);
		} else if (functionhash == PlatformConfigurationDefinition.esIMredirectHash && functionname.equals("redirect")) {
			checkOneString(arguments, functionname);
			redirect(arguments[0].toString(), false);
		} else if (functionhash == PlatformConfigurationDefinition.esIMredirectParentPageHash && functionname.equals("redirectParentPage")) {
			checkOneString(arguments, functionname);
			// redirectParentPage acts only when this system property is true; otherwise the call
			// is logged, ignored and returns ESNull.
			if (SystemProperties.getValueAsBoolean("webClient.iframecomms.enableIFramecomms")){
			redirect(arguments[0].toString(), true);
		}
		else{
				ShipsLog.out.asWarning("Ignoring redirectParentPage() call as iframe comms not enabled");
		}
		
		} else if (functionhash == PlatformConfigurationDefinition.esIMclientRedirectHash && functionname.equals("clientRedirect")) {
			checkOneString(arguments, functionname);
			clientRedirect(arguments[0].toString());
		} else {
			return super.callInstanceBuiltInMethod(evaluator, target, functionname, functionhash, arguments);
		}
		// Mapping null to ESNull.theNull makes the redirect calls return a script null rather than
		// a Java null.
		return toreturn == null ? (ESValue)ESNull.theNull : toreturn;		
	}

	protected ListDefinitionPrototype createList() throws EcmaScriptException {
		ListDefinitionConstructor constr = null;
		ListDefinitionPrototype list = null;
		// The list type is found by the name GTList in the current business process's default
		// documents package; a missing entry raises a script exception.
		BusinessProcess businessProcess = BusinessProcess.getBusinessProcess();
		TypeDefinition listDefinition = businessProcess.getDefaultDocumentsPackage().findPackageEntryTypeDef("GTList");
		if (listDefinition != null) {
			// The session-specific GTList constructor comes from the GtEvaluator and is called
			// with this prototype and no script arguments.
			constr = (ListDefinitionConstructor)((GtEvaluator)getEvaluator()).lookupSessionType(listDefinition);
			list = (ListDefinitionPrototype)constr.doConstruct(this, new ESValue[0]);
		}else {
			throw new EcmaScriptException("Cannot create List: missing GTList default document under /GT/Runtime/DefaultDocuments/");
		}
		return list;

	}

	private void logNonHTTPConnectingAgent(String functionName) {
		ShipsLog.out.asWarning("", functionName + " at " + myProcessPath + " has no effect with a non HTTP client");
	}

	private IteratorDefinitionPrototype getHeaderNames(String functionName) throws EcmaScriptException {		
		IClientState ipc = getClientInterface().getClientState();
		// The list is created before the header check, so a non-HTTP client gets an iterator over
		// a list with nothing added, and a missing GTList still throws.
		ListDefinitionPrototype list = createList();
		HTTPHeaders headers = ipc.getClientHeaders();		
		if (headers == null) {
			logNonHTTPConnectingAgent(functionName);
			return new IteratorDefinitionPrototype(list);
		}
		// Each header name becomes one ESString entry, in the order the HTTPHeaders iterator gives
		// them.
		Iterator it = headers.getHeaderNames();
		while(it.hasNext()) {
			String headerName = (String)it.next();
			list.add(new ESString(headerName));
		}
		return new IteratorDefinitionPrototype(list);		
	}

	private IteratorDefinitionPrototype getHeaders(String name, String functionName) throws EcmaScriptException {
		IClientState ipc = getClientInterface().getClientState();
		ListDefinitionPrototype list = createList();
		HTTPHeaders headers = ipc.getClientHeaders();
		if (headers == null) {
			logNonHTTPConnectingAgent(functionName);
			return new IteratorDefinitionPrototype(list);
		}
		Iterator it = headers.getHeaders(name);
		while(it.hasNext()) {
			String headerValue = (String)it.next();
			list.add(new ESString(headerValue));
		}
		return new IteratorDefinitionPrototype(list);		
	}

	/**
	 * This method builds no list, so it works without the GTList definition; both a non-HTTP
	 * client and an absent header give ESNull.
	 */
	private ESValue getHeader(String name, String functionName) {
		IClientState ipc = getClientInterface().getClientState();

		HTTPHeaders headers = ipc.getClientHeaders();
		ESValue retvalue = ESNull.theNull;

		if (headers == null) {
			logNonHTTPConnectingAgent(functionName);
			return retvalue;
		}

		String value = headers.getHeader(name);
		if (value != null) {
			retvalue = new ESString(value);			
		}
		return retvalue;
	}
	
	/**
	 * Sends the redirect without storing the URL on the platform configuration, unlike redirect
	 * with redirectParent false.
	 */
	private void clientRedirect(String url){
		IClient client = getClientInterface();
		client.sendRedirect(url, false);
		
	}

	private void redirect(String url, boolean redirectParent) {

		IClient client = getClientInterface();

		client.sendRedirect(url, redirectParent);

		// Only a same-page redirect is recorded as the configuration's redirect URL; a parent-page
		// redirect is sent but not stored.
		if (!redirectParent) {
			IServerSidePlatformConfigurable ipc = client.getPlatformConfiguration();
			ipc.setRedirectUrl(url);
		}
	}

	protected IClient getClientInterface() {
		// Throws ClassCastException if the evaluator is not a GtEvaluator; every header and
		// redirect helper goes through here.
		return ((GtEvaluator)this.getEvaluator()).getClientInterface();
	}

	protected void checkNoArgs(ESValue[] arguments, String functionName) throws EcmaScriptException {
		ESValue[] args = arguments;
		// A null array counts as empty, so a call with null arguments passes.
		if (args == null) {
			args = new ESValue[0];
		}
		if (args.length != 0) {
			throw new EcmaScriptException("Wrong usage of " + functionName + "! The correct syntax is [" + functionName + "()]!");
		}
	}

	protected void checkOneArg(ESValue[] arguments, String functionName) throws EcmaScriptException {
		ESValue[] args = arguments;
		if (args == null) {
			args = new ESValue[0];
		}
		// A null array becomes length zero and fails here, as does a single null element.
		if (args.length != 1 || args[0] == null) {
			throw new EcmaScriptException("Wrong usage of " + functionName + "! The correct syntax is [" + functionName + "(String)]!");			
		}
	}

	protected void checkOneString(ESValue[] arguments, String functionName) throws EcmaScriptException {
		// checkOneArg runs first, so arguments[0] is known to exist and be non-null before
		// isStringValue is called.
		checkOneArg(arguments, functionName);
		if (!arguments[0].isStringValue()) {
			throw new EcmaScriptException("Wrong usage of " + functionName + "! The correct syntax is [" + functionName + "(String)]!");			
		}
	}
}
