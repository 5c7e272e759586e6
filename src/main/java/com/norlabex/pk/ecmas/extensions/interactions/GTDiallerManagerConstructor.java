package com.norlabex.pk.ecmas.extensions.interactions;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTDiallerManager;
import com.norlabex.interactionManager.ExceptionHandler;
import com.norlabex.interactionManager.IDiallerChannelProviderInterface;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

import java.rmi.RemoteException;
import java.util.List;

/**
 * 
 * Represents the global GTDiallerManager scripted Object. It provides 
 * scripted access to the dialler channel provider of the kernel session.
 * 
 * <br><br>The GTDiallerManager Class defines the following dialler 
 * functions:
 * <ul>
 * <li><code>attachCampaign</code> - to attach 
 * to a particular dialler job.</li><br>
 * <li><code>detachCampaign</code> - to detach 
 * from the currently attached dialler job. </li><br>
 * <li><code>listAvailableCampaigns</code> - to list 
 * the available jobs.
 * </li><br>
 * <li><code>listCallFields</code> - to list one of the 
 * two available lists of call data fields held within the dialler.</li>
 * <li><code>prepareForCallback</code> - to list additional 
 * call fields for callback items</li><br>
 * <li><code>setCallField</code> - to set a call data field 
 * by name and value</li><br>
 * <li><code>includeInCampaignRecord</code> - to include a call 
 * field in the campaign record with the dialler</li><br>
 * <li><code>readField</code> - to read the value of a field</li>
 * <li><code>connectHeadset</code> - to connect the headset</li><br>
 * <li><code>disconnectHeadset</code> - to disconnect the headset</li><br>
 * </ul>
 *
 */
public class GTDiallerManagerConstructor extends BuiltinFunctionObject {

	private static final long serialVersionUID = -1106769105832409215L;
	private static final String CLASS_NAME = "GTDiallerManager";
	private IGtEvaluatorClient kernelSession;
	private IDiallerChannelProviderInterface providerInterface;
	
	protected GTDiallerManagerConstructor(ESObject functionPrototype,
			GtEvaluator evaluator) {
		// Registered under GTDiallerManager's class name with a declared length of 0.
		super(functionPrototype, evaluator, GTDiallerManager.getESClassname(), 0);
		
		this.kernelSession = evaluator.getKernelSession();
		// Fetched once, so this object keeps the provider the session returned at construction. It
		// may be null; the actions that check for it raise a script error.
		this.providerInterface = kernelSession.getDiallerChannelProviderInterface();
	}
	
	/**
    * @return "GTDiallerManager"
   */
   public static String getESClassname() {
      return CLASS_NAME;
   }

	public static GTDiallerManagerConstructor initializeConstructor(
			GtEvaluator evaluator, ESObject op) {

		return new GTDiallerManagerConstructor(op, evaluator);
	}

	/**
	 * The caller's hash is compared with the class name's hashCode first, and the full name is
	 * then compared, so a matching hash alone never counts as a match.
	 */
	public static boolean matchesTypename(String propertyName, int hash) {
		return (hash == GTDiallerManager.getESClassname().hashCode() && GTDiallerManager
				.getESClassname().equals(propertyName));
	}

	/*
	 * Makes a scripted indirect method call on the target object. This
	 * mechanism allows the underlying class to optimize the implementation of
	 * methods by recognizing when the target is a Constructor or a prototype,
	 * and by using the method name in a switch if appropriate.
	 *
	 * @param evaluator The Evaluator performing the call.
	 *
	 * @param targetObject The object on which the call is directed.
	 *
	 * @param functionName The name of the method.
	 *
	 * @param arguments The arguments to the method.
	 *
	 * @return The ESValue corresponding to the call.
	 *
	 * @exception NoSuchMethodException is thrown if the target object does not
	 * have the method specified
	 *
	 * @see FESI.Data.ESObject#doIndirectCall
	 */
	@Override
	public ESValue doIndirectCall(Evaluator evaluator, ESObject targetObject,
			String functionName, ESValue[] arguments) throws EcmaScriptException,
			NoSuchMethodException {

		// No branch assigns this, so every call, an unrecognised name included, returns null to
		// the script rather than raising NoSuchMethodException.
		ESValue retVal = ESNull.theNull;

		// A function is reached only when both its name and its precomputed GTDiallerManager hash
		// constant match; if a constant disagrees with the name's hashCode, the call falls through
		// and returns null.
		if ("attachCampaign".equals(functionName) && functionName
				.hashCode() == GTDiallerManager.esCMattachCampaignHash) {

			attachToJob(arguments);

		}
		else if ("detachCampaign".equals(functionName) && functionName
				.hashCode() == GTDiallerManager.esCMdetachCampaignHash) {

			detachFromJob();

		}
		else if ("listAvailableCampaigns".equals(functionName) && functionName
				.hashCode() == GTDiallerManager.esCMlistAvailableCampaignsHash) {

			listAvailableJobs();

		}
		else if ("listCallFields".equals(functionName) && functionName
				.hashCode() == GTDiallerManager.esCMlistCallFieldsHash) {

			listCallFields(arguments);
		}
		else if ("prepareForCallback".equals(functionName) && functionName
				.hashCode() == GTDiallerManager.esCMprepareForCallbackHash) {

			prepareForCallback(arguments);
		}
		else if ("setCallField".equals(functionName) && functionName
				.hashCode() == GTDiallerManager.esCMsetCallFieldHash) {

			setCallField(arguments);
		}
		else if ("includeInCampaignRecord".equals(functionName) && functionName
				.hashCode() == GTDiallerManager.esCMincludeInCampaignRecordHash) {

			includeInCampaignRecord(arguments);
		}
		else if ("readField".equals(functionName) && functionName
				.hashCode() == GTDiallerManager.esCMreadFieldHash) {

			readField(arguments);
		}
		else if ("connectHeadset".equals(functionName) && functionName
				.hashCode() == GTDiallerManager.esCMconnectHeadsetHash) {

			connectHeadset();
		}
		else if ("disconnectHeadset".equals(functionName) && functionName
				.hashCode() == GTDiallerManager.esCMdisconnectHeadsetHash) {

			disconnectHeadset();
		}
		
		return retVal;
	}

	/**
	 * Action method to force the inclusion of the provided field as part of the Dialler Record.
	 * <br>@param arguments First parameter - (Required) String containing the name of the call data 
	 * field
	 * <br><br>Third parameter - (Optional) Boolean - <code>True</code> is is Inbound - <code>False</code>
	 * is a callback entry
	 * @throws EcmaScriptException
	 */
	private void includeInCampaignRecord(ESValue[] arguments) throws EcmaScriptException {

		Boolean isInbound;
		
		// Accepts up to three arguments, and a third, when present, must be a boolean. A second
		// argument is never read.
		if (arguments.length >= 1 && arguments.length <= 3 && (arguments[0] != null) && arguments[0].isStringValue()
				&& (arguments.length != 3 || arguments[2].isBooleanValue())) {
			
	    	// A RemoteException from the provider is passed to ExceptionHandler with a new
	    	// GtEvaluator and is not rethrown, so the script carries on and gets null.
	    	try {
	    		
				if (this.providerInterface != null) {
					
					if (arguments.length == 3) {
						isInbound = ((ESBoolean)arguments[2]).booleanValue();
					}
					else {
						// If the flag is omitted, the field goes to the callback entry rather than
						// the inbound data.
						isInbound = false;
					}
					
					this.providerInterface.includeInRecord(arguments[0].toString(), isInbound);
				}
				else {
		    		throwNullProviderInterfaceException();
				}
	    	}
	    	catch (RemoteException e) {
	          	// handle exception
	        	ExceptionHandler.handleException(e, e.getMessage(), "CommandException", new GtEvaluator(false));
	    	}
		}
		else {
			throw new EcmaScriptException("includeInCampaignRecord() requires one parameter: [String fieldName]");
		}
	}

	/**
	 * Action method to set a field value within the dialler itself.
	 * <br><br>@param arguments First parameter - (Required) String containing the name of the field to set
	 * <br><br>Second parameter - (Required) String containing the value of the field
	 * <br><br>Third parameter - (Optional) Boolean - <code>True</code> is is Inbound - <code>False</code>
	 * is a callback entry
	 * @throws EcmaScriptException
	 */
	private void setCallField(ESValue[] arguments) throws EcmaScriptException {

		Boolean isInbound;
		
		// The first two arguments are converted with toString, so non-string values go to the
		// dialler in their script string form. A third argument, if given, must be a boolean.
		if (arguments.length >= 2 && arguments.length <= 3 && (arguments[0] != null) && (arguments[1] != null)
				&& (arguments.length != 3 || arguments[2].isBooleanValue())) {
			
			try {
				// Without a third argument the value is set for the callback entry.
				if (arguments.length == 3) {
					isInbound = ((ESBoolean)arguments[2]).booleanValue();
				}
				else {
					isInbound = false;
				}
				
				if (this.providerInterface != null) {
					this.providerInterface.setCallField(arguments[0].toString(), arguments[1].toString(), isInbound);
				}
				else {
		    		throwNullProviderInterfaceException();
				}
			}
			catch (RemoteException e) {
	          	// handle exception
	        	ExceptionHandler.handleException(e, e.getMessage(), "CommandException", new GtEvaluator(false));
	    	}
		}
		else {
			throw new EcmaScriptException("setCallField() requires parameters: [String fieldName, String value, [Boolean isInbound]]");
		}
	}

	/**
	 * Action method to make the dialler manager attach to a dialler job. 
	 * <br> <br>@param arguments Required - String containing the name of the 
	 * dialler job to attach to
	 * @throws EcmaScriptException
	 */
	private void attachToJob(ESValue[] arguments) throws EcmaScriptException {

		if (!(arguments.length == 1 && arguments[0] != null
				&& arguments[0].toString().length() > 0)) {
			throw new EcmaScriptException("attachToJob() requires 1 parameter : " +
					"[String jobName]");
		}
		
		try {
			if (this.providerInterface != null) {
				this.providerInterface.attachToJob(arguments[0].toString());
			}
			else {
	    		throwNullProviderInterfaceException();
			}
		}
		catch (RemoteException e) {
          	// handle exception
        	ExceptionHandler.handleException(e, e.getMessage(), "CommandException", new GtEvaluator(false));
    	}
	}

	/**
	 * Action method to detach the dialler manager from the formerly attached 
	 * dialler job.
	 * @throws EcmaScriptException
	 */
	private void detachFromJob() throws EcmaScriptException {

		try {
			if (this.providerInterface != null) {
				this.providerInterface.detachFromJob();
			}
			else {
	    		throwNullProviderInterfaceException();
			}
		}
		catch (RemoteException e) {
          	// handle exception
        	ExceptionHandler.handleException(e, e.getMessage(), "CommandException", new GtEvaluator(false));
    	}
	}

	/**
	 * Action method to list the available dialler jobs.
	 * @throws EcmaScriptException
	 */
	private void listAvailableJobs() throws EcmaScriptException {

		try {
			if (this.providerInterface != null) {
				this.providerInterface.listAvailableJobs();
			}
			else {
	    		throwNullProviderInterfaceException();
			}
		}
		catch (RemoteException e) {
          	// handle exception
        	ExceptionHandler.handleException(e, e.getMessage(), "CommandException", new GtEvaluator(false));
    	}
	}
	
	/**
	 * Action method to cause the provisioned list of call fields to be listed.
	 * <br> <br>@param arguments Optional Boolean - TRUE if the list to be emitted is to be 
	 * that associated with the inbound data, FALSE or omitted will lead to list for the 
	 * callback fields
	 * @throws EcmaScriptException
	 */
	private void listCallFields(ESValue[] arguments) throws EcmaScriptException {

		Boolean isInbound;

		// Zero arguments are allowed and list the callback fields; one argument must be a boolean,
		// and more than one is rejected.
		if ((arguments.length == 1 && (arguments[0] == null || 
				!arguments[0].isBooleanValue())) || arguments.length > 1) {
			throw new EcmaScriptException("listCallFields requires 1 parameter : " +
					"[Boolean isInbound]");
		}

		try {

			if (arguments.length == 1) {
				isInbound = ((ESBoolean)arguments[0]).booleanValue();
			}
			else {
				isInbound = false;
			}

			if (this.providerInterface != null) {
				this.providerInterface.listCallFields(isInbound);
			}
			else {
	    		throwNullProviderInterfaceException();
			}
		}
		catch (RemoteException e) {
          	// handle exception
        	ExceptionHandler.handleException(e, e.getMessage(), "CommandException", new GtEvaluator(false));
    	}
	}

	/**
	 * Action method to prepare for a future callback item, passing the 
	 * additional parameters to the dialler channel provider.
	 * 
	 * <br> <br>@param arguments Required : GTList of additional parameters for the callback
	 * @throws EcmaScriptException
	 */
	@SuppressWarnings("unchecked")
	private void prepareForCallback(ESValue[] arguments) throws EcmaScriptException {
		
		// Only a GTList is accepted; a script array or a plain object is rejected before the
		// provider is contacted.
		if (arguments.length != 1 || !(arguments[0] instanceof ListDefinitionPrototype)) {
			throw new EcmaScriptException("prepareForCallback() requires 1 parameter : " +
					"[GTList additionalParameters]");
		}
		
		try {
			
			if (this.providerInterface != null) {
				
				// The unchecked cast checks only that the result is a List; its elements are not
				// checked here, so any element that is not a String fails only when it is read as
				// one.
				List<String> argumentList = (List<String>)arguments[0].toJavaObject();
				this.providerInterface.prepareForCallback(argumentList);
			}
			else {
	    		throwNullProviderInterfaceException();
			}
		}
		catch (RemoteException e) {
          	// handle exception
        	ExceptionHandler.handleException(e, e.getMessage(), "CommandException", new GtEvaluator(false));
    	}
	}
	
	/**
	 * Requests a read of the named field from the dialler channel provider.
	 * @param arguments (ESValue[]) the first parameter passed specifies the field name that is to be 
	 * read. The second parameter is a Boolean indicating whether the value is to be retrieved 
	 * from the inbound data (<code>True</code>) or the callback data 
	 * (<code>False</code>)
	 * @throws EcmaScriptException
	 */
	private void readField(ESValue[] arguments) throws EcmaScriptException {
		
		String fieldName;
		Boolean isInbound;
		
		// Any argument count other than two does nothing and raises no error; with two, the second
		// must be a boolean.
		if (arguments.length == 2) {
			if (arguments[1] == null || !arguments[1].isBooleanValue()) {
				throw new EcmaScriptException("readField() requires 2 parameters : " +
						"[String fieldName, Boolean isInbound]");
			}
			fieldName = arguments[0].toString();
			isInbound = ((ESBoolean)arguments[1]).booleanValue();

			try {
				
				if (this.providerInterface != null) {
					this.providerInterface.readField(fieldName, isInbound);
				}
				else {
		    		throwNullProviderInterfaceException();
				}
			}
			catch (RemoteException e) {
	          	// handle exception
	        	ExceptionHandler.handleException(e, e.getMessage(), "CommandException", new GtEvaluator(false));
	    	}
		}
	}

	/**
	 * Method to indicate to the telephony module that it needs to connect the headset.
	 */
	private void connectHeadset() throws EcmaScriptException {
		
		try {
			if (this.providerInterface != null) {
				this.providerInterface.connectHeadset();
			}
			else {
	    		throwNullProviderInterfaceException();
			}
		}
		catch (RemoteException e) {
          	// handle exception
        	ExceptionHandler.handleException(e, e.getMessage(), "CommandException", new GtEvaluator(false));
    	}
	}

	/**
	 * Method to indicate to the telephony module that it needs to disconnect the headset.
	 */
	private void disconnectHeadset() throws EcmaScriptException {
		
		try {
			
			if (this.providerInterface != null) {
				this.providerInterface.disconnectHeadset();
			}
			else {
	    		throwNullProviderInterfaceException();
			}
		}
		catch (RemoteException e) {
          	// handle exception
        	ExceptionHandler.handleException(e, e.getMessage(), "CommandException", new GtEvaluator(false));
    	}
	}
	
	/**
	 * Throws an ECMAScriptException when a dialler interaction is attempted without a 
	 * dialler channel provider.
	 * @throws EcmaScriptException
	 */
	private void throwNullProviderInterfaceException() throws EcmaScriptException {
		
		// Every action that checks for a provider raises this same script error when none was
		// available at construction.
		throw new EcmaScriptException("No Dialler Channel Provider instantiated.");
	}
}
