package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTClient;
import com.norlabex.common.channel.web.properties.WebClientProperties;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.Command;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;

import java.util.Iterator;
import java.util.List;

@SuppressWarnings("unchecked")
public class GTClientObject  extends ObjectPrototype {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Interned so the class name is shared with other interned equal strings.
	 */
	private static final String esClassname = "GTClient".intern();
	
	// client for this object instance
	private final IClient client;
	/**
	 * The evaluator must implement IEcmascriptInterpreter; otherwise the cast throws.
	 */
	protected GTClientObject(ESObject functionPrototype, Evaluator evaluator) {
		super(functionPrototype, evaluator);
		client = ((IEcmascriptInterpreter)evaluator).getClientInterface();
		
	}
	
	public static GTClientObject initializeConstructor(Evaluator evaluator, ObjectPrototype op) {
		return new GTClientObject(op, evaluator);
	}
	
	public String getESClassName() {
		return esClassname;
	}
	
	public static String getTypename() {
		return esClassname;
	}

	public static boolean matchesTypename(String typeName, int typeNameHashCode) {
		// The hash is compared first as a cheap filter before the string comparison.
		return typeNameHashCode == GTClient.getESClassname().hashCode()	&& 
		GTClient.getESClassname().equals(typeName);
	}
	
	public static ESObject makeSystemObject(Evaluator evaluator, ESObject prototype, ESObject functionPrototype) {
		return new GTClientObject(functionPrototype, evaluator);
	}
	
	/**
	 * Loads the specified form resource and causes its structural model to
	 * be deployed to the client.  This function is only available at runtime
	 * if the system administrator has enabled JavaScript incremental
	 * loading in the Ships web client configuration.
	 * 
	 * @param resourceName the form resource to load.
	 */
	private void require(String resourceName) {
		client.sendCommand(new Command(737, resourceName));
	}
	
	/**
	 * Calls require() for each form resource contained in the list.
	 * 
	 * @param    resourceNames    a list of String values to pass to require(); may be null.
	 * @see #require(java.lang.String) 
	 */
	private void require(List resourceNames) {
		// Each element must be an ESString or the cast throws. loadResources checks this with
		// checkListOfStrings before calling here.
		if (resourceNames != null) {
			Iterator iResourceNames = resourceNames.iterator();
			while (iResourceNames.hasNext()) {
				ESString resourceName = (ESString)iResourceNames.next();
				require((String) resourceName.toJavaObject());
			}  
		}
	}
	
	private void checkIncrementalLoadingEnabled() throws EcmaScriptException {
		if (!WebClientProperties.getIsIncrementalLoaderEnabled(client.getPlatformName())) {
			throw new EcmaScriptException("Cannot use loadResource() without enabling JavaScript incremental loading");
		}
	}
	
	/**
	 * Names are matched by hash and then by equals. Unrecognised names are passed to the
	 * base class. Every handled branch returns null.
	 */
	public ESValue doIndirectCall(Evaluator evaluator, ESObject thisObject, String functionName, ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException {
		ESValue retVal = ESNull.theNull;
		
		if (functionName.hashCode() == GTClient.esCMloadResourceHash && functionName.equals("loadResource")) {
			// The configuration check runs before argument validation, so a disabled loader is
			// reported whatever the arguments.
			checkIncrementalLoadingEnabled();
			ArgumentsValidator.checkArguments(functionName, arguments, ESString.class);
			
			require((String) arguments[0].toJavaObject());	
		}
		else if (functionName.hashCode() == GTClient.esCMloadResourcesHash && functionName.equals("loadResources")) {
			checkIncrementalLoadingEnabled();
			ArgumentsValidator.checkListOfStrings(functionName, arguments, 0);
			
			require((List)arguments[0].toJavaObject());
		}
		else if (functionName.hashCode() == GTClient.esCMforwardHash && functionName.equals("forward")) {
			// With browser history off, forward, back and pushState only log a warning. They do
			// not throw, and arguments are not validated.
			if (WebClientProperties.getIsBrowserHistoryEnabled()) {
				ArgumentsValidator.checkNoArguments(functionName, arguments);
				client.sendCommand(new Command(738, null));
			} else
				ShipsLog.out.asWarning("GTClient." + functionName + " called when Browser History is turned off");
		}
		else if (functionName.hashCode() == GTClient.esCMbackHash && functionName.equals("back")) {
			if (WebClientProperties.getIsBrowserHistoryEnabled()) {
				ArgumentsValidator.checkNoArguments(functionName, arguments);
				client.sendCommand(new Command(739, null));
			} else
				ShipsLog.out.asWarning("GTClient." + functionName + " called when Browser History is turned off");
		}
		else if (functionName.hashCode() == GTClient.esCMpushStateHash && functionName.equals("pushState")) {
			if (WebClientProperties.getIsBrowserHistoryEnabled()) {
				ArgumentsValidator.checkArguments(functionName, arguments, ESString.class, ESString.class);
				// Both arguments must be strings, checked just above.
				client.setState(arguments[0].toString(), arguments[1].toString());
			} else
				ShipsLog.out.asWarning("GTClient." + functionName + " called when Browser History is turned off");
		}
		else {
			retVal = super.doIndirectCall(evaluator, thisObject, functionName, arguments);
		}
		
		return retVal;
	}
}
