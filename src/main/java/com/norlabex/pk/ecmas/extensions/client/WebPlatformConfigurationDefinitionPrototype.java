/*
 * Exposes a web platform configuration definition to FESI scripts and pushes its settings to the
 * connected client's platform configuration, keyed by the current process path. resolveReferences
 * instantiates the referenced cookies, metas, decoration and standard pages through the evaluator,
 * then calls one send method per scalar setting. callInstanceBuiltInMethod routes script calls to
 * the set, add and send methods after checking their arguments. The hasAdded flags record which
 * settings were actually handed over, and applyTo reads them when copying this configuration onto
 * another process's web configuration. Most send methods do nothing without a client interface and
 * log a warning when the platform lacks the needed interface.
 */
package com.norlabex.pk.ecmas.extensions.client;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.bpd.base.CookieDefinition;
import com.norlabex.common.bpd.base.CookieDefinitionReference;
import com.norlabex.common.bpd.base.EndPageDefinition;
import com.norlabex.common.bpd.base.EndPageDefinitionReference;
import com.norlabex.common.bpd.base.ErrorPageDefinition;
import com.norlabex.common.bpd.base.ErrorPageDefinitionReference;
import com.norlabex.common.bpd.base.LayoutManagerMapping;
import com.norlabex.common.bpd.base.LayoutManagerObject;
import com.norlabex.common.bpd.base.MetaDefinition;
import com.norlabex.common.bpd.base.MetaDefinitionReference;
import com.norlabex.common.bpd.base.MultiClientConnectFailedPageDefinition;
import com.norlabex.common.bpd.base.MultiClientConnectFailedPageDefinitionReference;
import com.norlabex.common.bpd.base.MultiClientEndPageDefinition;
import com.norlabex.common.bpd.base.MultiClientEndPageDefinitionReference;
import com.norlabex.common.bpd.base.StaleDataPageDefinition;
import com.norlabex.common.bpd.base.StaleDataPageDefinitionReference;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.base.WebDecorationReference;
import com.norlabex.common.bpd.base.WebPlatformConfigurationDefinition;
import com.norlabex.common.bpd.base.WebServer;
import com.norlabex.common.channel.configuration.IClientState;
import com.norlabex.common.channel.configuration.IDecoration;
import com.norlabex.common.channel.configuration.IServerSideDecorated;
import com.norlabex.common.channel.configuration.IServerSidePlatformConfigurable;
import com.norlabex.common.channel.configuration.IServerSideWebConfiguration;
import com.norlabex.common.channel.http.IServerSideCookieStoreable;
import com.norlabex.common.channel.http.IServerSideMetaStorable;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.ProcessDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.util.IteratorDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;
import com.norlabex.systemProperties.SystemProperties;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebPlatformConfigurationDefinitionPrototype extends PlatformConfigurationDefinitionPrototype {	
	private static final long serialVersionUID = -4302219515310700387L;
	
	// Matches ${...}
	private static final Pattern pattern = Pattern.compile("\\$\\{(.*?)\\}");
	
	// The keys of these maps will be the name of the cookie/meta.
	private final Map processCookies = new Hashtable();
	/**
	 * Same rules as processCookies, keyed by meta name. It is filled by sendMeta and read through
	 * getProcessMetas.
	 */
	private final Map processMetas = new Hashtable();
	
	/**
	 * Stays null unless resolveReferences found a decoration reference. sendDecoration forwards it
	 * only when it is non-null.
	 */
	private IDecoration webDecoration = null;
	/**
	 * The error, end and stale data pages are set by resolveReferences or replaced by
	 * setStandardPage. The two multi-client pages are only set by resolveReferences. A null page
	 * makes its send method forward nothing.
	 */
	private ErrorPageDefinitionPrototype errorPage = null;
	private EndPageDefinitionPrototype endPage = null;
	private StaleDataPageDefinitionPrototype staleDataPage = null;
	private MultiClientEndPageDefinitionPrototype multiClientEndPage = null;
	private MultiClientConnectFailedPageDefinitionPrototype multiClientConnectFailedPage = null;
	
	/**
	 * Each hasAdded flag turns true only after the matching set, add or send method has passed a
	 * value to the client's web configuration. No shown code resets a flag to false, so a flag
	 * stays true once set.
	 */
	private boolean hasAddedDecoration		= false;
	private boolean hasAddedDistictRouting		= false;
	private boolean hasAddedHeadText		= false;
	private boolean hasAddedOnLoadText		= false;
	private boolean hasAddedOnUnloadText	= false;
	private boolean hasAddedScriptText              = false;
	private boolean hasAddedAccessible		= false;
	private boolean hasAddedLayoutPolicy            = false;
	private boolean hasAddedGTColourInformation	= false;
	private boolean hasAddedGTFontInformation	= false;
	private boolean hasAddedDefaultStyleSheet	= false;	
	private boolean hasAddedUseBuiltInJsAndCssFiles	= false;
	private boolean hasAddedZoomOn                  = false;
	private boolean hasAddedFormHorizontalPosition  = false;
	private boolean hasAddedFormVerticalPosition    = false;
	private boolean hasAddedServerSideResizing      = false;
	private boolean hasAddedFormMinimumHeight       = false;
	private boolean hasAddedFormMinimumWidth        = false;
	private boolean hasAddedContextMenu             = false;
	/**
	 * Set only by sendWebServer, and only when the web server has a non-blank URL.
	 */
	private boolean hasAddedResourceProvider       	= false;
	private boolean hasAddedAjax                    = false;
	private boolean hasAddedTargetURL               = false;
	private boolean hasAddedRemoveLayoutHeightCalculation = false;
    
	/**
	 * Builds the prototype through the superclass, then registers the script function
	 * isAccessibilityOn on this object.
	 */
	public WebPlatformConfigurationDefinitionPrototype(WebPlatformConfigurationDefinitionConstructor constructor, ESObject localPrototype, Evaluator evaluator) 
	{
		super(constructor, localPrototype, evaluator);
		
		putIsAccessibleFunction(localPrototype, evaluator);
	}

	/**
	 * Creates a zero-arity builtin named isAccessibilityOn with localPrototype as its prototype.
	 * If creating or storing the function throws an EcmaScriptException, the stack trace is
	 * printed and construction goes on without the function.
	 */
	private void putIsAccessibleFunction(ESObject localPrototype, final Evaluator evaluator) {
		try {
			BuiltinFunctionObject fo = new BuiltinFunctionObject(localPrototype, evaluator, "isAccessibilityOn", 0) {
				private static final long serialVersionUID = 1L;

				// thisObject and arguments are ignored. The accessible code is read from the
				// wrapped definition on every call, so the result tracks the current definition.
				// Code 0 gives true, code 2 defers to the system property, and any other code, for
				// example 1, gives false.
				public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
					boolean accessible = false;
					int webConfigurationAccessible = getWebConfiguration().getAccessible();
					// 0: always accessible, 2: decided by the system property
					if (webConfigurationAccessible == 0) {
						accessible = true;
					} else if (webConfigurationAccessible == 2) {
						// The property is read at call time, so changing it affects later calls
						// without rebuilding the prototype.
						accessible = SystemProperties.getValueAsBoolean("webClient.accessibility");
					}
					
					return ESBoolean.makeBoolean(accessible);
				}
			};
			// Stored under the function's own name, so scripts reach it as isAccessibilityOn().
			putHiddenProperty(fo.getFunctionName(), fo);
		} catch (EcmaScriptException ese) { ese.printStackTrace(); }
	}

	/**
	 * Order matters here. Cookies and metas are instantiated and recorded first, then the
	 * decoration and the five standard pages, each forwarded as soon as it exists, then every
	 * scalar setting is sent. A null cookie or meta array is skipped. Each instance is built with
	 * no constructor arguments and cast to its expected prototype type.
	 */
	public void resolveReferences() throws EcmaScriptException {
		CookieDefinitionReference[] cookierefs = getWebConfiguration().getCookies();
		if (cookierefs != null) {
			for (int i = 0; i < cookierefs.length; i++) {
				CookieDefinitionReference r = cookierefs[i];
				// No arguments so not calling new GTCookie("..", "..")
				CookieDefinitionPrototype c = (CookieDefinitionPrototype) ((GtEvaluator) getEvaluator()).newInstance((CookieDefinition) r.getObject(), new ESValue[0]);
				// sendCookie records the cookie in processCookies even when no client is attached,
				// so getProcessCookies still reports it.
				sendCookie(c);
			}
		}
		
		MetaDefinitionReference metarefs[] = getWebConfiguration().getMetas();
		if (metarefs != null) {
			for (int i = 0; i < metarefs.length; i++) {
				MetaDefinitionReference r = metarefs[i];
				MetaDefinitionPrototype m = (MetaDefinitionPrototype)((GtEvaluator)getEvaluator()).newInstance((MetaDefinition)r.getObject(), new ESValue[0]);
				sendMeta(m);
			}
		}
							
		WebDecorationReference decorRef = getWebConfiguration().getWebDecoration();
		if (decorRef != null) {
			// The decoration's type definition is instantiated and must implement IDecoration. It
			// is kept in webDecoration for getDecoration.
			webDecoration = (IDecoration)((GtEvaluator)getEvaluator()).newInstance((TypeDefinition)decorRef.getObject(), new ESValue[0]);
			// Forwarded only when the platform configuration is IServerSideDecorated. Otherwise
			// nothing is logged.
			sendDecoration();
		}
		
		EndPageDefinitionReference endRef = getWebConfiguration().getEndPage();
		if (endRef != null) {
			endPage = (EndPageDefinitionPrototype) ((GtEvaluator) getEvaluator()).newInstance((EndPageDefinition) endRef.getObject(), new ESValue[0]);
			sendEndPage();
		}
		
		ErrorPageDefinitionReference errorRef = getWebConfiguration().getErrorPage();
		if (errorRef != null) {
			errorPage = (ErrorPageDefinitionPrototype) ((GtEvaluator) getEvaluator()).newInstance((ErrorPageDefinition) errorRef.getObject(), new ESValue[0]);
			sendErrorPage();
		}
		
		StaleDataPageDefinitionReference staleDataRef = getWebConfiguration().getStaleDataPage();
		if (staleDataRef != null) {
			staleDataPage = (StaleDataPageDefinitionPrototype) ((GtEvaluator) getEvaluator()).newInstance((StaleDataPageDefinition) staleDataRef.getObject(), new ESValue[0]);
			sendStaleDataPage();
		}
		
		MultiClientEndPageDefinitionReference multiClientEndPageRef = getWebConfiguration().getMultiClientEndPage();
		if (multiClientEndPageRef != null) {
			multiClientEndPage = (MultiClientEndPageDefinitionPrototype) ((GtEvaluator) getEvaluator()).newInstance((MultiClientEndPageDefinition) multiClientEndPageRef.getObject(), new ESValue[0]);
			sendMultiClientEndPage();
		}
		
		MultiClientConnectFailedPageDefinitionReference multiClientConnectFailedPageRef = getWebConfiguration().getMultiClientConnectFailedPage();
		if (multiClientConnectFailedPageRef != null) {
			multiClientConnectFailedPage = (MultiClientConnectFailedPageDefinitionPrototype) ((GtEvaluator) getEvaluator()).newInstance((MultiClientConnectFailedPageDefinition) multiClientConnectFailedPageRef.getObject(), new ESValue[0]);
			sendMultiClientConnectFailedPage();
		}
		
		// Each scalar send method reads its value from the wrapped definition, skips its own "not
		// set" code or blank text, and does nothing without a client interface.
		sendHeadText();
		sendScriptText();
		sendOnLoadText();
		sendOnUnloadText();
		sendWebServer();
		sendDistinctRouting();
		sendAccessible();
		sendLayoutPolicy();
		sendUseDefaultStyleSheet();
		sendUseBuiltInJsAndCssFiles();
		sendGTFontInformation();
		sendGTColourInformation();
		sendZoomOnInformation();
		sendServerSideResizingInformation();
		sendFormHorizontalPositionInformation();
		sendFormVerticalPositionInformation();
		sendFormMinimumHeightInformation();
		sendFormMinimumWidthInformation();
		sendTargetURLInformation();
		sendContextMenuInformation();
		// Unlike its neighbours, this send has no "not set" code, so the timeout is always
		// forwarded when the platform supports web configuration.
		sendOnPageUnloadTimeoutInformation();
		sendAjaxOnInformation();
		sendRemoveLayoutHeightCalculationInformation();
	}
	
	/**
	 * Each script call is matched by the precomputed hash of its name and then by the name itself,
	 * so a hash collision cannot pick the wrong method. Arguments are checked first, and a wrong
	 * count or type throws EcmaScriptException. Names not handled here go to the superclass. Only
	 * the two cookie getters produce a value. Every other branch leaves toreturn null, so scripts
	 * receive null.
	 */
	public ESValue callInstanceBuiltInMethod(Evaluator evaluator, ESObject target, String functionname, int functionhash, ESValue arguments[]) throws EcmaScriptException {
		ESValue toreturn = null;
		// The int comparison is cheap and fails fast. equals confirms the match only when the
		// hashes agree.
		if (functionhash == WebPlatformConfigurationDefinition.esIMgetClientCookiesHash && functionname.equals("getClientCookies")) {
			checkNoArgs(arguments, functionname);
			toreturn = getClientCookies();
		} else if (functionhash == WebPlatformConfigurationDefinition.esIMgetClientCookieHash && functionname.equals("getClientCookie")) {
			checkOneString(arguments, functionname);
			// The argument's string form is used as the cookie name. An unknown name yields null
			// from the map, which becomes ESNull.theNull below.
			toreturn = getClientCookie(arguments[0].toString());
		} else if (functionhash == WebPlatformConfigurationDefinition.esIMsendCookieHash && functionname.equals("sendCookie")) {
			checkOneCookie(arguments, functionname);
			// The cast is safe only because checkOneCookie has already verified the type.
			sendCookie((CookieDefinitionPrototype)arguments[0]);
		} else if (functionhash == WebPlatformConfigurationDefinition.esIMsendMetaHash && functionname.equals("sendMeta")) {
			checkOneMeta(arguments, functionname);
			sendMeta((MetaDefinitionPrototype)arguments[0]);
		} else if (functionhash == WebPlatformConfigurationDefinition.esIMsetHeadTextHash && functionname.equals("setHeadText")) {
			checkOneString(arguments, functionname);
			setHeadText(arguments[0].toString());
		} else if (functionhash == WebPlatformConfigurationDefinition.esIMsetTargetURLHash && functionname.equals("setTargetURL")) {
			checkOneString(arguments, functionname);
			setTargetURL(arguments[0].toString());
		} else if (functionhash == WebPlatformConfigurationDefinition.esIMsetOnLoadTextHash && functionname.equals("setOnLoadText")) {
			checkOneString(arguments, functionname);
			setOnLoadText(arguments[0].toString());
		} else if (functionhash == WebPlatformConfigurationDefinition.esIMsetOnUnloadTextHash && functionname.equals("setOnUnloadText")) {
			checkOneString(arguments, functionname);
			setOnUnloadText(arguments[0].toString());
		} else if (functionhash == WebPlatformConfigurationDefinition.esIMsetScriptTextHash && functionname.equals("setScriptText")) {
			checkOneString(arguments, functionname);
			setScriptText(arguments[0].toString());
		} else if (functionhash == WebPlatformConfigurationDefinition.esIMaddHeadTextHash && functionname.equals("addHeadText")) {
			checkOneString(arguments, functionname);
			addHeadText(arguments[0].toString());
		} else if (functionhash == WebPlatformConfigurationDefinition.esIMaddOnLoadTextHash && functionname.equals("addOnLoadText")) {
			checkOneString(arguments, functionname);
			addOnLoadText(arguments[0].toString());
		} else if (functionhash == WebPlatformConfigurationDefinition.esIMaddOnUnloadTextHash && functionname.equals("addOnUnloadText")) {
			checkOneString(arguments, functionname);
			addOnUnloadText(arguments[0].toString());
		} else if (functionhash == WebPlatformConfigurationDefinition.esIMaddScriptTextHash && functionname.equals("addScriptText")) {
			checkOneString(arguments, functionname);
			addScriptText(arguments[0].toString());
		} else if (functionhash == WebPlatformConfigurationDefinition.esIMsetStandardPageHash && functionname.equals("setStandardPage")) {
			checkOneStandardPage(arguments, functionname);
			// Any StandardPageDefinitionPrototype passes the check, but setStandardPage acts only
			// on end, error and stale data pages and ignores other subtypes silently.
			setStandardPage(arguments[0]);
		} else if (functionhash == WebPlatformConfigurationDefinition.esIMapplyToHash && functionname.equals("applyTo")) {
			checkOneProcess(arguments, functionname);
			// applyTo changes this object's process path before copying settings, so later calls
			// on this object address the target process.
			applyTo(arguments[0]);
		} else if (functionhash == WebPlatformConfigurationDefinition.esIMsetClientIdleTimeoutHash && functionname.equals("setClientIdleTimeout")) {
			checkOneNumber(arguments, functionname);
			// The number's string form is forwarded, not a numeric value. The same applies to the
			// warning timeout below.
			setClientIdleTimeout(arguments[0].toString());
		} else if (functionhash == WebPlatformConfigurationDefinition.esIMsetClientWarningTimeoutHash && functionname.equals("setClientWarningTimeout")) {
			checkOneNumber(arguments, functionname);
			setClientWarningTimeout(arguments[0].toString());
		} else {
			// Returns directly, so the superclass's result is not mapped through the ESNull
			// conversion below.
			return super.callInstanceBuiltInMethod(evaluator, target, functionname, functionhash, arguments);
		}

		// Scripts never see a Java null. Methods without a result return ESNull.theNull.
		return toreturn == null ? ESNull.theNull : toreturn;
	}
	
	/**
	 * checkOneArg, inherited, runs first so arguments[0] exists before the instanceof test. For
	 * applyTo a wrong type gives "Wrong usage of applyTo! The correct syntax is
	 * [applyTo(GTProcess)]!".
	 */
	private void checkOneProcess(ESValue[] arguments, String functionName) throws EcmaScriptException {
		checkOneArg(arguments, functionName);
		if (!(arguments[0] instanceof ProcessDefinitionPrototype)) {
			throw new EcmaScriptException("Wrong usage of " + functionName + "! The correct syntax is [" + functionName + "(GTProcess)]!");
		}
	}
	
	/**
	 * Accepts any standard page prototype. Which subtype it is gets decided later in
	 * setStandardPage.
	 */
	private void checkOneStandardPage(ESValue[] arguments, String functionName) throws EcmaScriptException {
		checkOneArg(arguments, functionName);
		if (!(arguments[0] instanceof StandardPageDefinitionPrototype)) {
			throw new EcmaScriptException("Wrong usage of " + functionName + "! The correct syntax is [" + functionName + "(GTStandardPage)]!");
		}
	}
	
	/**
	 * A plain string or object fails this check. Only a GTCookie script object is accepted.
	 */
	private void checkOneCookie(ESValue arguments[], String functionName) throws EcmaScriptException {
		checkOneArg(arguments, functionName);
		if (!(arguments[0] instanceof CookieDefinitionPrototype)) {
			throw new EcmaScriptException("Wrong usage of " + functionName + "! The correct syntax is [" + functionName + "(GTCookie)]!");
		}
	}
	
	/**
	 * Rejects anything that is not an ESNumber, including numeric strings, before the value is
	 * turned into a string for the timeout setters.
	 */
	private void checkOneNumber(ESValue[] arguments, String functionName) throws EcmaScriptException {
		checkOneArg(arguments, functionName);
		if (!(arguments[0] instanceof ESNumber)) {
			throw new EcmaScriptException("Wrong usage of " + functionName + "! The correct syntax is [" + functionName + "(Number)]!");
		}
	}
	
	/**
	 * Same shape as checkOneCookie, requiring a GTMeta script object.
	 */
	private void checkOneMeta(ESValue arguments[], String functionName) throws EcmaScriptException {
		checkOneArg(arguments, functionName);
		if (!(arguments[0] instanceof MetaDefinitionPrototype)) {
			throw new EcmaScriptException("Wrong usage of " + functionName + "! The correct syntax is [" + functionName + "(GTMeta)]!");
		}
	}

	/**
	 * Returns a fresh array snapshot of the recorded metas. Later sendMeta calls do not change an
	 * array already returned.
	 */
	public ESValue[] getProcessMetas() {
		return (ESValue[]) processMetas.values().toArray(new ESValue[0]);
	}
	
	/**
     * Gets the wrapped static type definition.
     * @return WebPlatformConfigurationDefinition
     */
    public WebPlatformConfigurationDefinition getWebConfiguration() {
        // Re-read on every call, so each send method sees the definition's current values rather
        // than a cached copy.
        return (WebPlatformConfigurationDefinition)getConstructor().getTypeDefinition();
    }
    
    /** 
     * Returns the process cookies defined on this platformConfiguration
     * @return ESValue[]
     */
    public ESValue[] getProcessCookies() {
    	// Snapshot of the recorded cookies in hash order. A cookie sent twice under one name
    	// appears once.
    	return (ESValue[])processCookies.values().toArray(new ESValue[0]);
    }
    
    /** 
     * Returns an iterator over all current cookies that have been returned from the client.
     * @return IteratorDefinitionPrototype
     */
    private IteratorDefinitionPrototype getClientCookies() throws EcmaScriptException {
    	// A disabled-cookie client only triggers a warning; execution continues. Without a client
    	// interface this also counts as disabled, and updateClientCookies then leaves the map as
    	// it was, so the last known cookies are returned.
    	if (!isCookieEnabledClient()) 
    		logWarning("getClientCookies");
    	
    	updateClientCookies();
    	
    	ListDefinitionConstructor constr = null;
    	ListDefinitionPrototype list = null;
    	
    	// The list type is looked up by the name "GTList" in the current business process's
    	// default documents package. The cookies cannot be returned without it.
    	TypeDefinition listDefinition = BusinessProcess.getBusinessProcess().getDefaultDocumentsPackage().findPackageEntryTypeDef("GTList");
    	if (listDefinition != null) {
    		constr = (ListDefinitionConstructor) ((GtEvaluator)getEvaluator()).lookupSessionType(listDefinition);
    		// The list is built through the session's GTList constructor with this object as the
    		// creating object and no arguments.
    		list = (ListDefinitionPrototype) constr.doConstruct(this, new ESValue[] {});
    		
    		// Cookies are appended in Hashtable iteration order, not in the order the client sent
    		// them.
    		for(Iterator it = clientCookies.values().iterator(); it.hasNext();) {
    			list.add(it.next());
    		}
    		
    		return new IteratorDefinitionPrototype(list);
    	} else {
    		// Without a GTList definition the script gets an exception instead of an empty
    		// iterator.
    		throw new EcmaScriptException("Cannot create List: missing GTList default document under /GT/Runtime/DefaultDocuments/");
    	}
    }
    
    // The keys of this map are the cookie names.
    private final Map clientCookies = new Hashtable();
    
    /** 
     * Obtains a reference to the cookie of the given name, as received from the client browser on the last request
     * @param name - the cookie name to find
     */
    private ESValue getClientCookie(String name) {
    	// Same warning as getClientCookies. The map is refreshed before lookup, so the result
    	// reflects the latest request. An unknown name returns null.
    	if (!isCookieEnabledClient()) 
    		logWarning("getClientCookie");
    	
    	updateClientCookies();
    	return (ESValue) clientCookies.get(name);
    }
    
    /**
     * Sends a new cookie to the client browser. This will be sent with the next page delivered to the client-side
     * @param newCookie - CookieDefinitionPrototype
     */
    private void sendCookie(CookieDefinitionPrototype newCookie) {
    	// Recorded before the client check, so the cookie is kept even without a client and a
    	// later cookie with the same name replaces it.
    	processCookies.put(newCookie.getCookie().getName(), newCookie);
    	
		// With no client interface nothing is forwarded and no warning is logged. A warning
		// appears only when a client exists but cannot store cookies.
		if (getClientInterface() != null) {
			IServerSidePlatformConfigurable ipc = getClientInterface().getPlatformConfiguration();
			if (ipc instanceof IServerSideCookieStoreable) {
				IServerSideCookieStoreable icec = (IServerSideCookieStoreable)ipc;
				// The cookie is filed under the current process path, which applyTo can change.
				icec.addProcessCookie(myProcessPath, newCookie.getCookie());
			} else 
				logWarning("sendCookie");
		}
    }
    
    /**
     * Sends a new Meta Data to the client browser. This will be sent with the next page delivered to the client-side
     * @param newMeta - MetaDefinitionPrototype
     */
    private void sendMeta(MetaDefinitionPrototype newMeta){
    	// Same flow as sendCookie, for metas and IServerSideMetaStorable.
    	processMetas.put(newMeta.getMeta().getName(), newMeta);
    	
		if (getClientInterface() != null) {
			IServerSidePlatformConfigurable ipc = getClientInterface().getPlatformConfiguration();
			if (ipc instanceof IServerSideMetaStorable) {
				IServerSideMetaStorable imec = (IServerSideMetaStorable)ipc;
				imec.addProcessMetaEntry(myProcessPath, newMeta.getMeta());
			} else 
				logWarning("sendMeta");
		}
    }
    
    /**
     * Pulls the cookies the client sent and wraps each one as a script cookie keyed by name.
     * The map is cleared first, so it holds only the cookies from the last request. With
     * no client interface the map is left as it is.
     */
    private void updateClientCookies() {
    	// The cookies are fetched before the map is cleared, so if fetching throws, the previous
    	// content stays.
    	if (getClientInterface() != null) {
			IClientState ipc = getClientInterface().getClientState();
			CookieDefinition[] clientcookies = ipc.getClientCookies();
			clientCookies.clear();
			
			for (int i = 0; i < clientcookies.length; i++) {
				// Each definition is marked loaded before it is wrapped.
				clientcookies[i].setLoaded(true);
				try {
					// A constructor is initialized per cookie definition. If one cookie fails, its
					// stack trace is printed and only that cookie is missing from the map.
					CookieDefinitionConstructor constr = (CookieDefinitionConstructor) CookieDefinitionConstructor.initializeConstructor(clientcookies[i], getEvaluator());
					// If the client sends two cookies with the same name, the later one in the
					// array wins.
					clientCookies.put(clientcookies[i].getName(), constr.doConstruct(this, new ESValue[]{}));	
				} catch (EcmaScriptException ese) { ese.printStackTrace(System.out); }
			}
		} 
    }
    
    /**
     * Returns false when no client is attached, so callers warn in that case too.
     */
    private boolean isCookieEnabledClient() {
		if (getClientInterface() == null) return false;
		IClientState ipc = getClientInterface().getClientState();
		return ipc.isCookieEnabled();
    }
    
    /**
     * Sets one of the standard wrapped pages (endpage, errorpage, staledatapage) for the current process.
     */
    public void setStandardPage(ESValue page) {
    	if (page instanceof EndPageDefinitionPrototype) {
    		endPage = (EndPageDefinitionPrototype)page;
    		sendEndPage();
    	} else if (page instanceof ErrorPageDefinitionPrototype) {
    		errorPage = (ErrorPageDefinitionPrototype)page;
    		sendErrorPage();
    	} else if (page instanceof StaleDataPageDefinitionPrototype) {
    		staleDataPage = (StaleDataPageDefinitionPrototype)page;
    		sendStaleDataPage();
    	}
    }
    
    /**
     * Sets Text to be inserted into the head section of generated html pages
     */
    public void setHeadText(String text){
    	// Requires an attached client interface, because it is called without a null check.
    	// Removing first makes this a replacement of the process's head text. addHeadText skips
    	// the removal.
    	IServerSidePlatformConfigurable ipc = getClientInterface().getPlatformConfiguration();
		if (ipc instanceof IServerSideWebConfiguration) {
			IServerSideWebConfiguration iwc = (IServerSideWebConfiguration)ipc;
			iwc.removeHeadText(myProcessPath);
			iwc.addHeadText(myProcessPath, text);
        	hasAddedHeadText = true;			 
		} else 
			logWarning("setHeadText");
    }
    
    /**
     * Sets the target URL for the current process
     */
    public void setTargetURL(String url) {
    	// Replaces the process's target URL, using the same remove-then-add pattern as
    	// setHeadText.
    	IServerSidePlatformConfigurable ipc = getClientInterface().getPlatformConfiguration();
		if (ipc instanceof IServerSideWebConfiguration) {
			IServerSideWebConfiguration iwc = (IServerSideWebConfiguration)ipc;
			iwc.removeTargetURL(myProcessPath);
			iwc.addTargetURL(myProcessPath, url);
        	hasAddedTargetURL = true;	
		} else 
			logWarning("setTargetURL");
    }
    
    /**
     * Sets client timeout time
     */
    private void setClientIdleTimeout(String milliseconds) {
    	// The value is forwarded as the number's string form and logged at debug level. No
    	// hasAdded flag is set for timeouts.
    	IServerSidePlatformConfigurable ipc = getClientInterface().getPlatformConfiguration();
		if (ipc instanceof IServerSideWebConfiguration) {
			IServerSideWebConfiguration iwc = (IServerSideWebConfiguration)ipc;
			iwc.setClientIdleTimeout(myProcessPath, milliseconds);
			ShipsLog.out.asDebug("WebPlatformConfigurationDefinitionPrototype: client idle timeout set to " + milliseconds + "ms");
		} else {
			logWarning("setClientIdleTimeout");
		}
    }
    
    /**
     * Sets client warning timeout time
     */
    private void setClientWarningTimeout(String milliseconds) {
    	// Same as setClientIdleTimeout, but without the debug log.
    	IServerSidePlatformConfigurable ipc = getClientInterface().getPlatformConfiguration();
    	if (ipc instanceof IServerSideWebConfiguration) {
    		IServerSideWebConfiguration iwc = (IServerSideWebConfiguration)ipc;
    		iwc.setClientWarningTimeout(myProcessPath, milliseconds);
    	} else {
    		logWarning("setClientWarningTimeout");
    	}
    }
    
    /**
     * Adds Text to be inserted into the head section of generated html pages
     */
    public void addHeadText(String text){
    	// Does not remove earlier head text first, unlike setHeadText, and sets the same flag.
    	IServerSidePlatformConfigurable ipc = getClientInterface().getPlatformConfiguration();
		if (ipc instanceof IServerSideWebConfiguration) {
			IServerSideWebConfiguration iwc = (IServerSideWebConfiguration)ipc;
		 	iwc.addHeadText(myProcessPath, text);
        	hasAddedHeadText = true;			
		} else 		
			logWarning("addHeadText");
    }
    
    /**
     * Sets Text to be inserted into the script section of generated html pages
     */
    public void setScriptText(String text){
    	// Replaces any script text held for the process path.
    	IServerSidePlatformConfigurable ipc = getClientInterface().getPlatformConfiguration();
		if (ipc instanceof IServerSideWebConfiguration) {
			IServerSideWebConfiguration iwc = (IServerSideWebConfiguration)ipc;
			iwc.removeScriptText(myProcessPath);
		 	iwc.addScriptText(myProcessPath, text);
        	hasAddedScriptText = true;			
		} else 		
			logWarning("setScriptText");
    }	
    
    /**
     * Adds Text to be inserted into the script section of generated html pages
     */
    public void addScriptText(String text){
    	// Adds script text without removing what is already held for the path.
    	IServerSidePlatformConfigurable ipc = getClientInterface().getPlatformConfiguration();
		if (ipc instanceof IServerSideWebConfiguration) {
			IServerSideWebConfiguration iwc = (IServerSideWebConfiguration)ipc;
			iwc.addScriptText(myProcessPath, text);
        	hasAddedScriptText = true;
		} else 
			logWarning("addScriptText");
    }	
    
    /**
     * Sets Text to be inserted into the OnLoad event of generated html pages
     */
    public void setOnLoadText(String text){
    	// Replaces the OnLoad text for the process path.
    	IServerSidePlatformConfigurable ipc = getClientInterface().getPlatformConfiguration();
		if (ipc instanceof IServerSideWebConfiguration) {
			IServerSideWebConfiguration iwc = (IServerSideWebConfiguration)ipc;
		 	iwc.removeOnLoadText(myProcessPath);
		 	iwc.addOnLoadText(myProcessPath, text);
        	hasAddedOnLoadText = true;
		} else 
			logWarning("setOnLoadText");
    }
    
    /**
     * Adds Text to be inserted into the OnLoad event of generated html pages
     */
    public void addOnLoadText(String text){
    	// Adds OnLoad text without removing earlier text.
    	IServerSidePlatformConfigurable ipc = getClientInterface().getPlatformConfiguration();
		if (ipc instanceof IServerSideWebConfiguration) {
			IServerSideWebConfiguration iwc = (IServerSideWebConfiguration)ipc;
		 	iwc.addOnLoadText(myProcessPath, text);
        	hasAddedOnLoadText = true;
		} else 
			logWarning("addOnLoadText");
    }
    
    /**
     * Sets Text to be inserted into the Unload event of generated html pages
     */
    public void setOnUnloadText(String text){
    	// Replaces the Unload text for the process path.
    	IServerSidePlatformConfigurable ipc = getClientInterface().getPlatformConfiguration();
		if (ipc instanceof IServerSideWebConfiguration) {
			IServerSideWebConfiguration iwc = (IServerSideWebConfiguration)ipc;
		 	iwc.removeOnUnloadText(myProcessPath);
		 	iwc.addOnUnloadText(myProcessPath, text);
        	hasAddedOnUnloadText = true;
		} else 
			logWarning("setOnUnloadText");
    }
    
    /**
     * Adds Text to be inserted into the Unload event of generated html pages
     */
    public void addOnUnloadText(String text) {
    	// Adds Unload text without removing earlier text.
    	IServerSidePlatformConfigurable ipc = getClientInterface().getPlatformConfiguration();
		if (ipc instanceof IServerSideWebConfiguration) {
			IServerSideWebConfiguration iwc = (IServerSideWebConfiguration)ipc;
		 	iwc.addOnUnloadText(myProcessPath, text);
        	hasAddedOnUnloadText = true;
		} else 
			logWarning("addOnUnloadText");
    }
    
    /**
     * Copies this definition's web settings onto another process. First this object's process path
     * is switched to the target's address. If the target's configuration is a web configuration,
     * text settings are added through the target's own methods. Enumerated settings are sent
     * through this object's send methods, now under the target's path, and the target's flags are
     * OR-ed with this object's flags. The default style sheet, built-in files, decoration,
     * cookies, metas and pages are not copied.
     */
    public void applyTo(ESValue targetProcess) {
        if(targetProcess instanceof ProcessDefinitionPrototype) {
            ProcessDefinitionPrototype process = (ProcessDefinitionPrototype)targetProcess;
            // This changes shared state: every later send from this object uses the new path, even
            // when the target's configuration is not a web configuration.
            setProcessPath(process.getTypeDefinitionAddress());
            
            ESValue configuration = process.getConfiguration();            
            if(configuration instanceof WebPlatformConfigurationDefinitionPrototype) {
                WebPlatformConfigurationDefinitionPrototype platformConfiguration =  (WebPlatformConfigurationDefinitionPrototype)configuration;
                WebPlatformConfigurationDefinition webConfiguration = this.getWebConfiguration();
                
                String headText = webConfiguration.getHeadText();
                if (isNotEmpty(headText)) {
                	// When expansion is enabled, each ${name} is replaced by the system property
                	// of that name before the text is added.
                	if (webConfiguration.getHasExpandedHeadText()) {                	
                		platformConfiguration.addHeadText(expandText(headText));
                	}                		 
                	else {
                		platformConfiguration.addHeadText(headText);
                	}                		
                }

                String scriptText = webConfiguration.getScriptText();
                if (isNotEmpty(scriptText)) {
                	// Script, OnLoad and Unload texts are added as written, with no ${...}
                	// expansion, and appended rather than replacing the target's text.
                	platformConfiguration.addScriptText(scriptText);
                }
                
                String onLoadText = webConfiguration.getOnLoadText();
                if (isNotEmpty(onLoadText)) {
                    platformConfiguration.addOnLoadText(onLoadText);       
                }
                
                String onUnloadText = webConfiguration.getOnUnloadText();
                if (isNotEmpty(onUnloadText)) {
                    platformConfiguration.addOnUnloadText(onUnloadText);       
                }
                
                int contextMenu = webConfiguration.getContextMenu();
                // 3 is the context menu's "not set" code, the same one sendContextMenuInformation
                // checks, so an unset value makes no call at all.
                if (contextMenu != 3) {
                	sendContextMenuInformation();
                	// The OR keeps a flag the target already had. For example, target true and
                	// this false still gives true.
                	platformConfiguration.hasAddedContextMenu |= this.hasAddedContextMenu();                	
                }
                
                int colourInformation = webConfiguration.getGtColourInformation();
                // Colour, font, zoom, accessible, ajax, layout policy, resizing and layout height
                // calculation all use 2 as "not set", matching their send methods.
                if (colourInformation != 2) {
                	sendGTColourInformation();
                	platformConfiguration.hasAddedGTColourInformation |= this.hasAddedGTColourInformation();                	
                }
                
                int fontInformation = webConfiguration.getGtFontInformation();
                if (fontInformation != 2) {
                	sendGTFontInformation();
                	platformConfiguration.hasAddedGTFontInformation |= this.hasAddedGTFontInformation();
                }
                
                int zoomOn = webConfiguration.getZoomOn();
                if (zoomOn != 2) {
                	sendZoomOnInformation();
                	platformConfiguration.hasAddedZoomOn |= this.hasAddedZoomOn();
                }                
                
                int accessible = webConfiguration.getAccessible();
                if (accessible != 2) {
                	sendAccessible();
                	platformConfiguration.hasAddedAccessible |= this.hasAddedAccessible();
                }
                
                int ajax = webConfiguration.getAjax();
                if (ajax != 2) {
                	sendAjaxOnInformation();
                	platformConfiguration.hasAddedAjax |= this.hasAddedAjax();
                }
                
                int formHorizontalPosition = webConfiguration.getFormHorizontalPosition();
                // The form positions use 3 as "not set", like the context menu.
                if (formHorizontalPosition != 3) {
                	sendFormHorizontalPositionInformation();
                	platformConfiguration.hasAddedFormHorizontalPosition |= this.hasAddedFormHorizontalPosition();
                }
                
                String formMinimumHeight = webConfiguration.getFormMinimumHeight();
                // String settings are checked for blanks here, as their send methods also do.
                if (isNotEmpty(formMinimumHeight)) {
                	sendFormMinimumHeightInformation();
                	platformConfiguration.hasAddedFormMinimumHeight |= this.hasAddedFormMinimumHeight();
                }
                
                String formMinimumWidth = webConfiguration.getFormMinimumWidth();
                if (isNotEmpty(formMinimumWidth)) {
                	sendFormMinimumWidthInformation();
                	platformConfiguration.hasAddedFormMinimumWidth |= this.hasAddedFormMinimumWidth();
                }
                
                int formVerticalPosition = webConfiguration.getFormVerticalPosition();
                if (formVerticalPosition != 3) {
                    sendFormVerticalPositionInformation();
                    platformConfiguration.hasAddedFormVerticalPosition |= this.hasAddedFormVerticalPosition();
                }
                
                int layoutPolicy = webConfiguration.getLayoutPolicy();
                if (layoutPolicy != 2) {
                    sendLayoutPolicy();
                    platformConfiguration.hasAddedLayoutPolicy |= this.hasAddedLayoutPolicy();       
                }
                
                int serverSideResizing = webConfiguration.getServerSideResizing();
                if (serverSideResizing != 2) {
                    sendServerSideResizingInformation();
                    platformConfiguration.hasAddedServerSideResizing |= this.hasAddedServerSideResizing();
                }

                int removeLayoutHeightCalculation = webConfiguration.getRemoveLayoutHeightCalculation();
                if (removeLayoutHeightCalculation != 2) {
                	sendRemoveLayoutHeightCalculationInformation();
                    platformConfiguration.hasAddedRemoveLayoutHeightCalculation |= this.hasAddedRemoveLayoutHeightCalculation(); 
                }
                
                String targetUrl = webConfiguration.getTargetURL();
                if (isNotEmpty(targetUrl)) {
                	// setTargetURL replaces the target's URL rather than adding to it.
                	platformConfiguration.setTargetURL(targetUrl);
                }
                
                // The mappings are appended to the target's own definition object, so its
                // resolveLayoutManager sees them. Calling applyTo again appends them again.
                WebPlatformConfigurationDefinition targetProcessWebConfiguration = (WebPlatformConfigurationDefinition) platformConfiguration.getTypeDefinition();
                LayoutManagerMapping[] layoutManagerMaps = webConfiguration.getLayoutManagerMaps();
                for (LayoutManagerMapping layoutManagerMapping : layoutManagerMaps) {
                    targetProcessWebConfiguration.addLayoutManagerMap(layoutManagerMapping);
                }
            }
        }
    }
    
    /**
     * Whitespace-only text counts as empty. For example, "  " gives false.
     */
    private boolean isNotEmpty(final String value) {
    	return value != null && value.trim().length() > 0;
    }
    
    /**
     * Read live from the definition. No value is cached here.
     */
    public WebServer getWebServer() {
        return getWebConfiguration().getWebServer();
    }
    
    /**
     * Null until resolveReferences found a decoration reference.
     */
    public IDecoration getDecoration() {
    	return webDecoration;
    }
    
    /**
     * Unwraps the script page to its definition, or returns null when none is set. The end and
     * stale data getters follow the same rule.
     */
    public ErrorPageDefinition getErrorPage() {
    	return errorPage == null ? null : errorPage.getErrorPage();
    }
    
    public EndPageDefinition getEndPage() {
    	return endPage == null ? null : endPage.getEndPage();
    }
    
    public StaleDataPageDefinition getStaleDataPage() {
    	return staleDataPage == null ? null : staleDataPage.getStaleDataPage();
    }
    
    /**
     * Unlike the other sends, an unsupported platform is ignored silently. The flag is set only
     * when a decoration was actually added.
     */
    private void sendDecoration() {
    	if (getClientInterface() != null) {
    		IServerSidePlatformConfigurable ipc = getClientInterface().getPlatformConfiguration();
    		if (ipc instanceof IServerSideDecorated) {
    			IServerSideDecorated id = (IServerSideDecorated)ipc;
    			if (webDecoration != null) {
    				id.addDecoration(myProcessPath, webDecoration);
    				hasAddedDecoration = true;
    			}		
    		}
    	}	
    }
    
    /**
     * Warns whenever the platform lacks web configuration, even when endPage is null. When the
     * page is null nothing is forwarded.
     */
    private void sendEndPage() {
    	if (getClientInterface() != null) {
    		IServerSidePlatformConfigurable ipc = getClientInterface().getPlatformConfiguration();
    		if (!(ipc instanceof IServerSideWebConfiguration)) {
    			logWarning("setStandardPage:End");
    		} else {
    			if (endPage != null) {
    				IServerSideWebConfiguration iwc = (IServerSideWebConfiguration)ipc;
    				iwc.setEndPage(myProcessPath, endPage.getEndPage());
    			}
    		}
    	}
    }
    
    /**
     * Same flow as sendEndPage, for the error page.
     */
    private void sendErrorPage() {
    	if (getClientInterface() != null) {
    		IServerSidePlatformConfigurable ipc = getClientInterface().getPlatformConfiguration();
    		if (!(ipc instanceof IServerSideWebConfiguration)) {
    			logWarning("setStandardPage:Error");
    		} else {
    			if (errorPage != null) {
    				IServerSideWebConfiguration iwc = (IServerSideWebConfiguration)ipc;
    				iwc.setErrorPage(myProcessPath, errorPage.getErrorPage());
    			}
    		}
    	}
    }
    
    /**
     * Same flow, for the stale data page.
     */
    private void sendStaleDataPage() {
    	if (getClientInterface() != null) {
    		IServerSidePlatformConfigurable ipc = getClientInterface().getPlatformConfiguration();
    		if (!(ipc instanceof IServerSideWebConfiguration)) {
    			logWarning("setStandardPage:Stale Data");
    		} else {
    			if (staleDataPage != null) {
    				IServerSideWebConfiguration iwc = (IServerSideWebConfiguration)ipc;
    				iwc.setStaleDataPage(myProcessPath, staleDataPage.getStaleDataPage());
    			}
    		}
    	}
    }
    
    /**
     * Same flow. The page comes only from resolveReferences.
     */
    private void sendMultiClientEndPage() {
    	if (getClientInterface() != null) {
    		IServerSidePlatformConfigurable ipc = getClientInterface().getPlatformConfiguration();
    		if (!(ipc instanceof IServerSideWebConfiguration)) {
    			logWarning("setStandardPage:MultiClientEndPage");
    		} else {
    			if (multiClientEndPage != null) {
    				IServerSideWebConfiguration iwc = (IServerSideWebConfiguration)ipc;
    				iwc.setMultiClientEndPage(myProcessPath, multiClientEndPage.getMultiClientEndPage());
    			}		
    		}
    	}    	
    }
    
    /**
     * Same flow, for the page used when a multi-client connection fails.
     */
    private void sendMultiClientConnectFailedPage() {
    	if (getClientInterface() != null) {
    		IServerSidePlatformConfigurable ipc = getClientInterface().getPlatformConfiguration();
    		if (!(ipc instanceof IServerSideWebConfiguration)) {
    			logWarning("setStandardPage:MultiClientConnectFailedPage");
    		} else {
    			if (multiClientConnectFailedPage != null) {
    				IServerSideWebConfiguration iwc = (IServerSideWebConfiguration)ipc;
    				iwc.setMultiClientConnectFailedPage(myProcessPath, multiClientConnectFailedPage.getMultiClientConnectFailedPage());
    			}	
    		}
    	}    	
    }
    
    /**
     * Sends the Text to be inserted into the script section of generated html pages at startup of a process
     */
    private void sendScriptText() {
    	// Blank script text in the definition leaves any existing script text for the path
    	// untouched, because the removal happens only inside the non-blank branch.
    	if (getClientInterface() != null) {
	    	IServerSidePlatformConfigurable ipc = getClientInterface().getPlatformConfiguration();
			if (!(ipc instanceof IServerSideWebConfiguration)) 
				logWarning("sendScriptText");
	        else {    	
	        	IServerSideWebConfiguration iwc = (IServerSideWebConfiguration)ipc;
	        	if (getWebConfiguration().getScriptText() != null && getWebConfiguration().getScriptText().trim().length() > 0) {
				 	iwc.removeScriptText(myProcessPath);
	        		iwc.addScriptText(myProcessPath, getWebConfiguration().getScriptText());
	        		hasAddedScriptText = true;
	        	}
	        }
    	}    		        
    }
    
    /**
     * Sends the Text to be inserted into the head section of generated html pages at startup of a process
     */
    private void sendHeadText() {
    	// Replaces the head text when the definition has non-blank text, expanding ${...} first if
    	// expansion is enabled. Blank text removes nothing.
    	if (getClientInterface() != null) {
	    	IServerSidePlatformConfigurable ipc = getClientInterface().getPlatformConfiguration();
			if (!(ipc instanceof IServerSideWebConfiguration))
				logWarning("sendHeadText");
	        else {    	
	        	IServerSideWebConfiguration iwc = (IServerSideWebConfiguration)ipc;
	        	if (getWebConfiguration().getHeadText() != null && getWebConfiguration().getHeadText().trim().length() > 0) {
				 	iwc.removeHeadText(myProcessPath);
				 	if(getWebConfiguration().getHasExpandedHeadText()) {
		        		iwc.addHeadText(myProcessPath, expandText(getWebConfiguration().getHeadText()));
				 	} else {
		        		iwc.addHeadText(myProcessPath, getWebConfiguration().getHeadText());
				 	}
	        		hasAddedHeadText = true;
	        	}
	        }
    	}
    }
    
    /**
     * Copies the text between matches and swaps each ${name} for its system property value. An
     * unknown property is logged as an error and its placeholder is kept unchanged. For example,
     * "a${x}b" with x set to "1" gives "a1b", and "a${y}b" with y unset stays "a${y}b".
     */
    private static String expandText(String text) {
    	StringBuilder expandedHeadText = new StringBuilder();
    	  	
    	Matcher matcher = pattern.matcher(text);
    	int startIndex = 0;
    	while (matcher.find()) {
    		// startIndex marks the end of the previous match. Appending from there to this match's
    		// start keeps the literal text in between.
    		expandedHeadText.append(text.substring(startIndex, matcher.start()));
    		
    		// Skips the two characters "${" and the closing "}". For "a${x}b", start is 1 and end
    		// is 5, giving substring(3, 4), which is "x".
    		String property = text.substring(matcher.start() + 2, matcher.end() - 1);
    		String value = SystemProperties.getValue(property);
    		if (value == null) {
    			ShipsLog.out.asError("WebPlatformConfigurationDefinitionPrototype: Could not find System Property for ${" + property + "}");
    			expandedHeadText.append("${");
    			expandedHeadText.append(property);
    			expandedHeadText.append("}");
    		} else {
    			expandedHeadText.append(value);
    		}
    		
    		// Moving past the match makes the next literal copy start after the closing brace.
    		startIndex = matcher.end();
    	}
    	
    	// Appends whatever follows the last match, or the whole text when there was no match.
    	expandedHeadText.append(text.substring(startIndex));
    	
    	return expandedHeadText.toString();
    }
    
    /**
     * Sends whether the GT UI components should be accessible.
     */
    private void sendAccessible() {
    	// Code 2 sends nothing here, while isAccessibilityOn treats 2 as "ask the system
    	// property". Other codes replace the stored value with its string enum form.
    	if (getClientInterface() != null) {
    		IServerSidePlatformConfigurable ipc = getClientInterface().getPlatformConfiguration();
    		if (!(ipc instanceof IServerSideWebConfiguration))
    			logWarning("sendAccessible");
    		else {    	
    			IServerSideWebConfiguration iwc = (IServerSideWebConfiguration)ipc;
    			if(getWebConfiguration().getAccessible() != 2) {
    				iwc.removeAccessible(myProcessPath);
    				iwc.addAccessible(myProcessPath, WebPlatformConfigurationDefinition.getStringEnumForAccessible(getWebConfiguration().getAccessible()));
    				hasAddedAccessible = true;
    			}
    		}
    	}
    }
    
    /**
     * Sends the GT layout policy. 
     */
    private void sendLayoutPolicy() {
    	// Code 2 means "not set". Any other code replaces the process's layout policy with its
    	// string form.
    	if (getClientInterface() != null) {
    		IServerSidePlatformConfigurable ipc = getClientInterface().getPlatformConfiguration();
    		if (!(ipc instanceof IServerSideWebConfiguration))
    			logWarning("sendLayoutPolicy");
    		else {    	
    			IServerSideWebConfiguration iwc = (IServerSideWebConfiguration)ipc;
    			if(getWebConfiguration().getLayoutPolicy() != 2) {
    				iwc.removeLayoutPolicy(myProcessPath);
    				iwc.addLayoutPolicy(myProcessPath, WebPlatformConfigurationDefinition.getStringEnumForLayoutPolicy(getWebConfiguration().getLayoutPolicy()));
    				hasAddedLayoutPolicy = true;
    			}
    		}
    	}
    }
    
    /**
     * Sends the GT font information. 
     */
    private void sendGTFontInformation() {
    	// Same pattern for font information: 2 skips, anything else replaces.
    	if (getClientInterface() != null) {
    		IServerSidePlatformConfigurable ipc = getClientInterface().getPlatformConfiguration();
    		if (!(ipc instanceof IServerSideWebConfiguration))
    			logWarning("sendGTFontInformation");
    		else {    	
    			IServerSideWebConfiguration iwc = (IServerSideWebConfiguration)ipc;
    			if(getWebConfiguration().getGtFontInformation() != 2) {
    				iwc.removeGTFontInformation(myProcessPath);
    				iwc.addGTFontInformation(myProcessPath, WebPlatformConfigurationDefinition.getStringEnumForGtFontInformation(getWebConfiguration().getGtFontInformation()));
    				hasAddedGTFontInformation = true;
    			}
    		}
    	}
    }
    
    /**
     * Sends the GT colour information. 
     */
    private void sendGTColourInformation() {
    	// Same pattern for colour information.
    	if (getClientInterface() != null) {
    		IServerSidePlatformConfigurable ipc = getClientInterface().getPlatformConfiguration();
    		if (!(ipc instanceof IServerSideWebConfiguration))
    			logWarning("sendGTColourInformation");
    		else {    	
    			IServerSideWebConfiguration iwc = (IServerSideWebConfiguration)ipc;
    			if(getWebConfiguration().getGtColourInformation() != 2) {
    				iwc.removeGTColourInformation(myProcessPath);
    				iwc.addGTColourInformation(myProcessPath, WebPlatformConfigurationDefinition.getStringEnumForGtColourInformation(getWebConfiguration().getGtColourInformation()));
    				hasAddedGTColourInformation = true;
    			}
    		}
    	}
    }
    
    /**
     * Sends the zoom setting. 
     */
    private void sendZoomOnInformation() {
    	// The stored zoom value is removed before the -1 check, so a code of -1 clears the
    	// existing setting without adding one and leaves the flag as it was.
    	if (getClientInterface() != null) {
    		IServerSidePlatformConfigurable ipc = getClientInterface().getPlatformConfiguration();
    		if (!(ipc instanceof IServerSideWebConfiguration))
    			logWarning("sendZoomOn");
    		else {    	
    			IServerSideWebConfiguration iwc = (IServerSideWebConfiguration)ipc;
    			if(getWebConfiguration().getZoomOn() != 2) {
    				iwc.removeZoomOn(myProcessPath);
    				int zoom = getWebConfiguration().getZoomOn();
    				if (zoom != -1) {
    					String zoomOn = WebPlatformConfigurationDefinition.getStringEnumForZoomOn(zoom);
    					iwc.addZoomOn(myProcessPath, zoomOn);
    					hasAddedZoomOn = true;
    				}
    			}
    		}
    	}
    }
    
    /**
     * Sends the ajax on configuration. 
     */
    private void sendAjaxOnInformation() {
    	// As with zoom, -1 clears the stored ajax value and adds none, and 2 leaves it alone.
    	if (getClientInterface() != null) {
    		IServerSidePlatformConfigurable ipc = getClientInterface().getPlatformConfiguration();
    		if (!(ipc instanceof IServerSideWebConfiguration))
    			logWarning("sendAjaxOn");
    		else {    	
    			IServerSideWebConfiguration iwc = (IServerSideWebConfiguration)ipc;
    			if(getWebConfiguration().getAjax() != 2) {
    				iwc.removeAjax(myProcessPath);
    				int ajax = getWebConfiguration().getAjax();
    				if (ajax != -1) {
    					String ajaxOn = WebPlatformConfigurationDefinition.getStringEnumForAjax(ajax);
    					iwc.addAjax(myProcessPath, ajaxOn);
    					hasAddedAjax = true;
    				}
    			}
    		}
    	}
    }
    
    /**
     * Sends the server-side resizing setting. 
     */
    private void sendServerSideResizingInformation() {
    	// Code 2 skips. Any other code replaces the stored resizing value. There is no -1 case
    	// here.
    	if (getClientInterface() != null) {
    		IServerSidePlatformConfigurable ipc = getClientInterface().getPlatformConfiguration();
    		if (!(ipc instanceof IServerSideWebConfiguration))
    			logWarning("sendServerSideResizing");
    		else {    	
    			IServerSideWebConfiguration iwc = (IServerSideWebConfiguration)ipc;
    			if(getWebConfiguration().getServerSideResizing() != 2) {
    				iwc.removeServerSideResizing(myProcessPath);
    				iwc.addServerSideResizing(myProcessPath, WebPlatformConfigurationDefinition.getStringEnumForServerSideResizing(getWebConfiguration().getServerSideResizing()));
    				hasAddedServerSideResizing = true;
    			}
    		}
    	}
    }
    
    /**
     * Sends the form horizontal position. 
     */
    private void sendFormHorizontalPositionInformation() {
    	// Code 3 skips. Code -1 clears the stored position without adding one. Other codes replace
    	// it.
    	if (getClientInterface() != null) {
    		IServerSidePlatformConfigurable ipc = getClientInterface().getPlatformConfiguration();
    		if (!(ipc instanceof IServerSideWebConfiguration))
    			logWarning("sendFormHorizontalPosition");
    		else {    	
    			IServerSideWebConfiguration iwc = (IServerSideWebConfiguration)ipc;
    			if(getWebConfiguration().getFormHorizontalPosition() != 3) {
    				iwc.removeFormHorizontalPosition(myProcessPath);
    				int horizontalPos = getWebConfiguration().getFormHorizontalPosition();
    				if (horizontalPos != -1) {
    					String horizPos = WebPlatformConfigurationDefinition.getStringEnumForFormHorizontalPosition(horizontalPos);
    					iwc.addFormHorizontalPosition(myProcessPath, horizPos);
    					hasAddedFormHorizontalPosition = true;
    				}
    			}
    		}
    	}
    }
    
    /**
     * Sends the form vertical position. 
     */
    private void sendFormVerticalPositionInformation() {
    	// Same rules as the horizontal position: 3 skips, -1 clears.
    	if (getClientInterface() != null) {
    		IServerSidePlatformConfigurable ipc = getClientInterface().getPlatformConfiguration();
    		if (!(ipc instanceof IServerSideWebConfiguration))
    			logWarning("sendFormVerticalPosition");
    		else {    	
    			IServerSideWebConfiguration iwc = (IServerSideWebConfiguration)ipc;
    			if(getWebConfiguration().getFormVerticalPosition() != 3) {
    				iwc.removeFormVerticalPosition(myProcessPath);
    				int verticalPos = getWebConfiguration().getFormVerticalPosition();
    				if(verticalPos != -1) {
    					String verticalPosition = WebPlatformConfigurationDefinition.getStringEnumForFormVerticalPosition(verticalPos);
    					iwc.addFormVerticalPosition(myProcessPath, verticalPosition);
    					hasAddedFormVerticalPosition = true;
    				}
    			}
    		}
    	}
    }
    
    /**
     * No removal, no flag and no "not set" code. The definition's timeout is passed through as it
     * is.
     */
    private void sendOnPageUnloadTimeoutInformation() {
    	if (getClientInterface() != null) {
    		IServerSidePlatformConfigurable ipc = getClientInterface().getPlatformConfiguration();
    		if (!(ipc instanceof IServerSideWebConfiguration))
    			logWarning("sendOnPageUnloadTimeout");
    		else {    	
    			IServerSideWebConfiguration iwc = (IServerSideWebConfiguration)ipc;
    			iwc.setOnPageUnloadTimeout(myProcessPath, getWebConfiguration().getOnPageUnloadTimeout());
    		}
    	}    	
    }
    
    /**
     * Replaces the minimum height only for non-blank text. The string is forwarded unparsed.
     */
    private void sendFormMinimumHeightInformation() {
        if (getClientInterface() != null) {
            IServerSidePlatformConfigurable ipc = getClientInterface().getPlatformConfiguration();
            if (!(ipc instanceof IServerSideWebConfiguration))
                logWarning("sendFormMinimumHeight");
            else {          
                IServerSideWebConfiguration iwc = (IServerSideWebConfiguration)ipc;
                if (getWebConfiguration().getFormMinimumHeight() != null && getWebConfiguration().getFormMinimumHeight().trim().length() > 0) {
                    iwc.removeFormMinimumHeight(myProcessPath);
                    iwc.addFormMinimumHeight(myProcessPath, getWebConfiguration().getFormMinimumHeight());
                    hasAddedFormMinimumHeight = true;
                }
            }
        }       
    }
    
    /**
     * Replaces the target URL when the definition holds a non-blank one. Otherwise any value
     * already set stays.
     */
    private void sendTargetURLInformation() {
    	if (getClientInterface() != null) {
    		IServerSidePlatformConfigurable ipc = getClientInterface().getPlatformConfiguration();
    		if (!(ipc instanceof IServerSideWebConfiguration))
    			logWarning("sendTargetURL");
    		else {    	
    			IServerSideWebConfiguration iwc = (IServerSideWebConfiguration)ipc;
    			if (getWebConfiguration().getTargetURL() != null && getWebConfiguration().getTargetURL().trim().length() > 0) {
    				iwc.removeTargetURL(myProcessPath);
    				iwc.addTargetURL(myProcessPath, getWebConfiguration().getTargetURL());
    				hasAddedTargetURL = true;
    			}
    		}
    	}   	
    }
    
    /**
     * Same as the minimum height, for the width.
     */
    private void sendFormMinimumWidthInformation() {
        if (getClientInterface() != null) {
            IServerSidePlatformConfigurable ipc = getClientInterface().getPlatformConfiguration();
            if (!(ipc instanceof IServerSideWebConfiguration))
                logWarning("sendFormMinimumWidth");
            else {          
                IServerSideWebConfiguration iwc = (IServerSideWebConfiguration)ipc;
                if (getWebConfiguration().getFormMinimumWidth() != null && getWebConfiguration().getFormMinimumWidth().trim().length() > 0) {
                    iwc.removeFormMinimumWidth(myProcessPath);
                    iwc.addFormMinimumWidth(myProcessPath, getWebConfiguration().getFormMinimumWidth());
                    hasAddedFormMinimumWidth = true;
                }
            }
        }       
    }

	/**
	 * Code 3 skips. Code -1 clears the stored context menu setting. Other codes replace it with
	 * their string form.
	 */
	private void sendContextMenuInformation() {
        if (getClientInterface() != null) {
            IServerSidePlatformConfigurable ipc = getClientInterface().getPlatformConfiguration();
            if (!(ipc instanceof IServerSideWebConfiguration))
                logWarning("sendContextMenu");
            else {          
                IServerSideWebConfiguration iwc = (IServerSideWebConfiguration)ipc;
                if(getWebConfiguration().getContextMenu() != 3) {
                    iwc.removeContextMenu(myProcessPath);
                    int contextMenu = getWebConfiguration().getContextMenu();
                    if (contextMenu != -1) {
                        String contextMenuString = WebPlatformConfigurationDefinition.getStringEnumForContextMenu(contextMenu);
                        iwc.addContextMenu(myProcessPath, contextMenuString);
                        hasAddedContextMenu = true;
                    }
                }
            }
        }
    }
	
	/**
	 * Code 2 skips, and -1 clears without adding, as with zoom.
	 */
	private void sendRemoveLayoutHeightCalculationInformation() {
        if (getClientInterface() != null) {
            IServerSidePlatformConfigurable ipc = getClientInterface().getPlatformConfiguration();
            if (!(ipc instanceof IServerSideWebConfiguration))
                logWarning("sendRemoveLayoutHeightCalculation");
            else {          
                IServerSideWebConfiguration iwc = (IServerSideWebConfiguration)ipc;
                if(getWebConfiguration().getRemoveLayoutHeightCalculation() != 2) {
                    iwc.removeRemoveLayoutHeightCalculation(myProcessPath);
                    int removeLayoutHeightCalculation = getWebConfiguration().getRemoveLayoutHeightCalculation();
                    if (removeLayoutHeightCalculation != -1) {
                        String removeLayoutHeightCalculationString = WebPlatformConfigurationDefinition.getStringEnumForRemoveLayoutHeightCalculation(removeLayoutHeightCalculation);
                        iwc.addRemoveLayoutHeightCalculation(myProcessPath, removeLayoutHeightCalculationString);
                        hasAddedRemoveLayoutHeightCalculation = true;
                    }
                }
            }
        }
    }
    
    /**
     * Sends whether the default style sheet should be used.
     */
    private void sendUseDefaultStyleSheet() {
    	 // Code 2 means "not set". There is no -1 case, so every other code replaces the stored
    	 // value.
    	 if (getClientInterface() != null) {
		    IServerSidePlatformConfigurable ipc = getClientInterface().getPlatformConfiguration();
				if (!(ipc instanceof IServerSideWebConfiguration)) 
					logWarning("sendUseDefaultStyleSheet");
		        else {    	
		        	IServerSideWebConfiguration iwc = (IServerSideWebConfiguration)ipc;
		        	int useStyleSheet = getWebConfiguration().getUseDefaultStyleSheet();
		        	if (useStyleSheet != 2) {
		        		iwc.removeDefaultStyleSheet(myProcessPath);
		        		iwc.addDefaultStyleSheet(myProcessPath, WebPlatformConfigurationDefinition.getStringEnumForUseDefaultStyleSheet(useStyleSheet));
		        		hasAddedDefaultStyleSheet = true;
		        	}
		        }
    	 }
    }
    
    /**
     * Same rules as the default style sheet setting.
     */
    private void sendUseBuiltInJsAndCssFiles() {
    	 if (getClientInterface() != null) {
		    IServerSidePlatformConfigurable ipc = getClientInterface().getPlatformConfiguration();
				if (!(ipc instanceof IServerSideWebConfiguration)) 
					logWarning("sendUseBuiltInJsAndCssFiles");
		        else {    	
		        	IServerSideWebConfiguration iwc = (IServerSideWebConfiguration)ipc;
		        	int useBuiltInFiles = getWebConfiguration().getUseBuiltInJsAndCssFiles();
		        	if (useBuiltInFiles != 2) {
		        		iwc.removeUseBuiltInJsAndCssFiles(myProcessPath);
		        		iwc.addUseBuiltInJsAndCssFiles(myProcessPath, WebPlatformConfigurationDefinition.getStringEnumForUseBuiltInJsAndCssFiles(useBuiltInFiles));
		        		hasAddedUseBuiltInJsAndCssFiles = true;
		        	}
		        }
    	 }
    }
    
    /**
     * Replaces OnLoad text only when the definition's text is non-blank.
     */
    private void sendOnLoadText() {
    	if (getClientInterface() != null) {
	     	IServerSidePlatformConfigurable ipc = getClientInterface().getPlatformConfiguration();
			if (!(ipc instanceof IServerSideWebConfiguration)) 
				logWarning("sendOnLoadText");
	        else {    	
	        	IServerSideWebConfiguration iwc = (IServerSideWebConfiguration)ipc;
	        	if (getWebConfiguration().getOnLoadText() != null && getWebConfiguration().getOnLoadText().trim().length() > 0) {
	        		 iwc.removeOnLoadText(myProcessPath);
	        		 iwc.addOnLoadText(myProcessPath, getWebConfiguration().getOnLoadText());
	        		 hasAddedOnLoadText = true;
	        	}
	        }
    	}
    }
    
    /**
     * Replaces Unload text only when the definition's text is non-blank.
     */
    private void sendOnUnloadText() {
    	if (getClientInterface() != null) {
	    	IServerSidePlatformConfigurable ipc = getClientInterface().getPlatformConfiguration();
			if (!(ipc instanceof IServerSideWebConfiguration)) 
				logWarning("sendOnUnloadText");
	        else {    	
	        	IServerSideWebConfiguration iwc = (IServerSideWebConfiguration)ipc;
	        	if (getWebConfiguration().getOnUnloadText() != null && getWebConfiguration().getOnUnloadText().trim().length() > 0) {
		        	iwc.removeOnUnloadText(myProcessPath);
		        	iwc.addOnUnloadText(myProcessPath, getWebConfiguration().getOnUnloadText());
		        	hasAddedOnUnloadText = true;
	        	}
	        }
    	}
    }   
    
    /**
     * An unsupported platform is ignored without a warning. The server is registered only when its
     * URL is non-blank, and nothing is removed first.
     */
    private void sendWebServer() {
    	if (getClientInterface() != null) {
    		IServerSidePlatformConfigurable ipc = getClientInterface().getPlatformConfiguration();
    		if (ipc instanceof IServerSideWebConfiguration) {
	        	if (getWebConfiguration().getWebServer() != null) {
	        		WebServer ws = getWebConfiguration().getWebServer();
	        		if (ws.getUrl() != null && ws.getUrl().trim().length() > 0) {
	            		IServerSideWebConfiguration iwc = (IServerSideWebConfiguration)ipc;
	            		iwc.addResourceProvider(myProcessPath, ws);
	            		hasAddedResourceProvider = true;
	        		}
	        	}
    		}
    	}
    }        
    
    /**
     * Silent on unsupported platforms. The routing text is added without removing any earlier
     * value.
     */
    private void sendDistinctRouting() {
    	if (getClientInterface() != null) {
    		IServerSidePlatformConfigurable ipc = getClientInterface().getPlatformConfiguration();
    		if (ipc instanceof IServerSideWebConfiguration) {
	    		IServerSideWebConfiguration iwc = (IServerSideWebConfiguration)ipc;
	    		if (getWebConfiguration().getDistinctRouting()!=null &&
	        			getWebConfiguration().getDistinctRouting().trim().length() > 0) {
	            		String distinctRouting = getWebConfiguration().getDistinctRouting();
	            		iwc.addDistinctRouting(myProcessPath, distinctRouting);
	            		hasAddedDistictRouting = true;
	        	}
    		}
    	}
    }
        
    /**
     * The function name is passed alongside a message that carries a {0} placeholder, together
     * with the "KEY" argument. The warning is only logged; the caller carries on.
     */
    private void logWarning(String functionName) {
    	String message = "Connected platform does not support method {0}. Method call is being ignored and execution is continuing.";
		ShipsLog.out.asWarning("KEY", functionName, message);
    }
    
    /**
     * True once sendDecoration has added a decoration.
     */
    public boolean hasAddedDecoration() {
    	return this.hasAddedDecoration;
    }
    
    /**
     * Set by sendDistinctRouting when the definition has non-blank routing.
     */
    public boolean hasAddedDistictRouting() {
    	return this.hasAddedDistictRouting;
    }
    
    public boolean hasAddedHeadText() {
    	return this.hasAddedHeadText;
    }
    
    public boolean hasAddedOnLoadText() {
    	return this.hasAddedOnLoadText;
    }
    
    public boolean hasAddedOnUnloadText() {
    	return this.hasAddedOnUnloadText;
    }
    
    public boolean hasAddedScriptText() {
    	return this.hasAddedScriptText;
    }
    
    public boolean hasAddedAccessible(){
    	return this.hasAddedAccessible;
    }
    
    public boolean hasAddedLayoutPolicy(){
    	return this.hasAddedLayoutPolicy;
    }
    
    public boolean hasAddedGTColourInformation(){
    	return this.hasAddedGTColourInformation;
    }
    
    public boolean hasAddedGTFontInformation(){
    	return this.hasAddedGTFontInformation;
    }
    
    /**
     * applyTo does not merge this flag, or the built-in files flag below.
     */
    public boolean hasAddedDefaultStyleSheet(){
    	return this.hasAddedDefaultStyleSheet;
    }
        
    public boolean hasAddedUseBuiltInJsAndCssFiles(){
    	return this.hasAddedUseBuiltInJsAndCssFiles;
    }
    
    public boolean hasAddedZoomOn(){
    	return this.hasAddedZoomOn;
    }
    
    public boolean hasAddedAjax(){
    	return this.hasAddedAjax;
    }
    
    public boolean hasAddedFormHorizontalPosition(){
    	return this.hasAddedFormHorizontalPosition;
    }
    
    public boolean hasAddedFormVerticalPosition(){
    	return this.hasAddedFormVerticalPosition;
    }
    
    public boolean hasAddedServerSideResizing(){
    	return this.hasAddedServerSideResizing;
    }
    
    public boolean hasAddedFormMinimumHeight(){
        return this.hasAddedFormMinimumHeight;
    }

	public boolean hasAddedFormMinimumWidth() {
		return this.hasAddedFormMinimumWidth;
	}
	
	public boolean hasAddedTargetURL() {
		return this.hasAddedTargetURL;
	}
	
	public boolean hasAddedContextMenu() {
		return this.hasAddedContextMenu;
	}
        
    /**
     * True once sendWebServer has registered the web server.
     */
    public boolean hasAddedResourceProvider() {
    	return this.hasAddedResourceProvider;
    }
           
    public boolean hasAddedRemoveLayoutHeightCalculation() {
    	return this.hasAddedRemoveLayoutHeightCalculation;
    }
    
    /**
     * Scans the mappings in order. A null entry is warned about and skipped. The first mapping
     * with this name and a non-null layout manager object returns that object's logical URL. A
     * match whose object is null is warned about and the scan goes on, so a later mapping with the
     * same name can still resolve.
     */
    public String resolveLayoutManager(final String managerName) {
    	WebPlatformConfigurationDefinition definition = getWebConfiguration();
        LayoutManagerMapping[] layoutManagerMappings = definition.getLayoutManagerMaps();
        for (LayoutManagerMapping layoutManagerMapping : layoutManagerMappings) {
        	if(layoutManagerMapping == null) {
        		ShipsLog.out.asWarning("In Platform Configuration " + definition.getName() + ": A NULL Layout manager reference was found while searching for: " + managerName);
        	} else if(managerName.equals(layoutManagerMapping.getName())) {
        		LayoutManagerObject layoutManagerObject = layoutManagerMapping.getValue().getLayoutManagerObject();
        		if (layoutManagerObject != null) {
        			return layoutManagerObject.getLogicalUrl();
        		} else {
        			ShipsLog.out.asWarning("In Platform Configuration " + definition.getName() + ": Mapped Layout manager reference " + layoutManagerMapping.getName() + " to " + layoutManagerMapping.getIValue().getName() + " is invalid");
        		}
        	}
        }
    	// Returns an empty string, not null, when no mapping resolves.
    	return "";
    }
    
}
