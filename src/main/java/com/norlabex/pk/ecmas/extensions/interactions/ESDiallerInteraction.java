/*
 * Lets EcmaScript scripts run by the FESI interpreter call dialler operations on a wrapped
 * DiallerInteraction by name. Script calls arrive in doIndirectCallImpl, which matches the method
 * name and hands the raw ESValue arguments to a private helper. Each helper checks the argument
 * count and types, throwing EcmaScriptException on a mismatch, then calls the interaction and
 * turns any result into an ES value, with ESNull standing for an absent value. Names that match
 * nothing here are passed to the telephony superclass, which receives the same interaction object
 * at construction.
 */
package com.norlabex.pk.ecmas.extensions.interactions;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTDiallerInteraction;
import com.norlabex.common.bpd.base.GTTelephonyInteraction;
import com.norlabex.interactionManager.diallerInteraction.DiallerData;
import com.norlabex.interactionManager.diallerInteraction.DiallerInteraction;
import com.norlabex.pk.ecmas.extensions.IDataGraphCallable;
import com.norlabex.pk.ecmas.extensions.MonitoredDatePrototype;

import java.util.Date;

public class ESDiallerInteraction extends ESTelephonyInteraction implements IDataGraphCallable {

	private static final long serialVersionUID = -3158488483627459995L;

	/**
	 * Same object that the constructor hands to the superclass, kept with its dialler type so the
	 * helpers below can call dialler-only methods without a cast.
	 */
	private DiallerInteraction diallerInteraction;
    
    public ESDiallerInteraction(Evaluator ev, DiallerInteraction diallerInteraction) {    	
        super(ev, diallerInteraction);
        this.diallerInteraction = diallerInteraction;
    }

    public String getESClassName() {
        return GTDiallerInteraction.getESClassname();
    }
    
    public ESValue callUserDefinedMethodWithInheritance(Evaluator ev, ESObject target, String methodName, int gtESmethodHashValue, ESValue[] arguments)
    throws EcmaScriptException {
    	return null;
    }
    
    /**
     * The identifiable name is the same string as the ES class name from GTDiallerInteraction.
     */
    public String getIdentifiableName() {
    	return getESClassName();
    }    
    
    /**
     * Each branch first compares the precomputed int hash, a cheap filter, and then checks equals
     * so that a hash collision cannot select the wrong method. Void operations leave returnValue
     * as ESNull, so the script gets null; branches with a result return at once.
     */
    protected ESValue doIndirectCallImpl(Evaluator evaluator, ESObject target, String methodName, ESValue[] arguments) throws EcmaScriptException,
            NoSuchMethodException {

        ESValue returnValue = ESNull.theNull;
        
        // Computed once here and reused by every comparison below, rather than hashing the name
        // again per branch.
        int methodHashValue = methodName.hashCode();
        
        if ((methodHashValue == GTDiallerInteraction.esIMdoNotCallHash) && methodName.equals("doNotCall")) {
        	doNotCall();
        }
        else if ((methodHashValue == GTDiallerInteraction.esIMregisterCallbackHash) && methodName.equals("registerCallback")) {
        	registerCallback(arguments);
        }
        else if ((methodHashValue == GTDiallerInteraction.esIMgetDiallerDataHash) && methodName.equals("getDiallerData")) {
        	returnValue = getDiallerData(evaluator);
        }
        else if ((methodHashValue == GTDiallerInteraction.esIMsingleStepTransferToCampaignHash) && methodName.equals("singleStepTransferToCampaign")) {
        	// The script-facing names say "Campaign" while the helpers say "Job"; the single
        	// string argument is passed through unchanged as the job name.
        	singleStepTransferToJob(arguments);
        }
        else if ((methodHashValue == GTDiallerInteraction.esIMsingleStepConferenceToCampaignHash) && methodName.equals("singleStepConferenceToCampaign")) {
        	singleStepConferenceToJob(arguments);
        }
        else if ((methodHashValue == GTDiallerInteraction.esIMconsultTransferToCampaignStartHash) && methodName.equals("consultTransferToCampaignStart")) {
        	consultTransferToJobStart(arguments);
        }
        else if ((methodHashValue == GTDiallerInteraction.esIMconsultTransferToCampaignExecuteHash) && methodName.equals("consultTransferToCampaignExecute")) {
        	consultTransferToJobExecute(arguments);
        }
        else if ((methodHashValue == GTDiallerInteraction.esIMconsultConferenceToCampaignStartHash) && methodName.equals("consultConferenceToCampaignStart")) {
        	consultConferenceToJobStart(arguments);
        }
        else if ((methodHashValue == GTDiallerInteraction.esIMconsultConferenceToCampaignExecuteHash) && methodName.equals("consultConferenceToCampaignExecute")) {
        	consultConferenceToJobExecute(arguments);
        }
        else if ((methodHashValue == GTDiallerInteraction.esIMcommenceHash) && methodName.equals("commence")) {
        	return ESBoolean.makeBoolean(commence(arguments));
        }
        else if ((methodHashValue == GTDiallerInteraction.esIMrejectPreviewHash) && methodName.equals("rejectPreview")) {
        	// The script method rejectPreview maps onto rejectCall on the interaction.
        	rejectCall();
        }
        else if ((methodHashValue == GTDiallerInteraction.esIMgetCampaignCodeHash) && methodName.equals("getCampaignCode")) {
        	return getCampaignCode(arguments);
        }
        else if ((methodHashValue == GTDiallerInteraction.esIMgetDiallerModeHash) && methodName.equals("getDiallerMode")) {
        	return getDiallerMode();
        }
        else if ((methodHashValue == GTDiallerInteraction.esIMisPendingContactHash) && methodName.equals("isPendingContact")) {
        	return ESBoolean.makeBoolean(diallerInteraction.isPendingContact());
        }
        else if ((methodHashValue == GTDiallerInteraction.esIMisRejectedHash) && methodName.equals("isRejected")) {
        	return ESBoolean.makeBoolean(isRejected());
        }
        else if ((methodHashValue == GTDiallerInteraction.esIMisCallFailedHash) && methodName.equals("isCallFailed")) {
        	return ESBoolean.makeBoolean(isCallFailed());
        }        
        
        else if ((methodHashValue == GTTelephonyInteraction.esIMisDiallerInteractionHash) && methodName.equals("isDiallerInteraction")) {
        	return ESBoolean.makeBoolean(true);
        }
        
        
        else {
            // Any name not matched above, including misspelled dialler names, goes to the
            // superclass dispatch.
            returnValue = super.doIndirectCallImpl(evaluator, target, methodName, arguments);
        }
        return returnValue;
    }
    
    /**
     * Gives null to the script when the interaction has no dialler data; otherwise the data builds
     * its own script object using this evaluator.
     */
    private ESValue getDiallerData(Evaluator evaluator) {
    	
        ESValue returnValue = ESNull.theNull;    	
    	DiallerData diallerData = getDiallerDataFromInteraction();
    	
    	if (diallerData != null) {
    		returnValue = diallerData.makePrototype(evaluator);
    	}
    	
    	return returnValue;
    }
    
    private void doNotCall() {
    	diallerInteraction.doNotCall();
    }
    
    private DiallerData getDiallerDataFromInteraction() {
    	return diallerInteraction.getDiallerData();
    }
    
    private void registerCallback(ESValue[] arguments) throws EcmaScriptException {
    	
    	// The argument count picks the overload: three arguments mean date, customer name and
    	// number; four insert a delta time after the date. Only a MonitoredDatePrototype passes
    	// the date check, so a date given as a string or number is rejected. For example, a delta
    	// of "30" reaches the interaction as "30+". The error message lists only the
    	// three-argument form, although four arguments are also accepted.
    	if ((arguments != null) && (arguments.length == 3) && isDate(arguments[0]) && arguments[1].isStringValue() && arguments[2].isStringValue()) {
    		
    		// arguments: callback date, customer name, callback number
    		Date callbackDate = (Date)arguments[0].toJavaObject();
    		diallerInteraction.registerCallback(callbackDate, arguments[1].toString(), arguments[2].toString());
    	}
    	else if ((arguments != null) && (arguments.length == 4) && isDate(arguments[0]) && arguments[1].isStringValue() && arguments[2].isStringValue() && arguments[3].isStringValue()) {
    		
    		// arguments: callback date, delta time, customer name, callback number; the delta is passed on with a "+" suffix
    		Date callbackDate = (Date)arguments[0].toJavaObject();
    		String deltaTime = arguments[1].toString() + "+";
    		diallerInteraction.registerCallback(callbackDate, deltaTime, arguments[2].toString(), arguments[3].toString());
    	}
    	else {
    		throw new EcmaScriptException("registerCallback() requires 3 parameters [Date callbackDate] [String customerName] [String callbackNumber]");
    	}    	
    }
    
    private void singleStepTransferToJob(ESValue[] arguments) throws EcmaScriptException {

    	// Exactly one argument, and it must already be a string; a number is rejected rather than
    	// converted.
    	if ((arguments != null) && (arguments.length == 1) && arguments[0].isStringValue()) {
    		diallerInteraction.singleStepTransferToJob(arguments[0].toString());
    	}
    	else {
    		throw new EcmaScriptException("singleStepTransferToJob() requires 1 parameter [String jobName]");
    	}    	
    }
    
    private void consultTransferToJobStart(ESValue[] arguments) throws EcmaScriptException {

    	if ((arguments != null) && (arguments.length == 1) && arguments[0].isStringValue()) {
    		
    		diallerInteraction.consultTransferTojobStart(arguments[0].toString());
    	}
    	else {
    		throw new EcmaScriptException("consultTransferToJobStart() requires 1 parameter [String jobName]");
    	}    	
    }
    
    private void consultTransferToJobExecute(ESValue[] arguments) throws EcmaScriptException {

    	// Needs an empty argument array; a null array is also rejected with the same message.
    	if ((arguments != null) && (arguments.length == 0)) {
    		
    		diallerInteraction.consultTransferToJobExecute();
    	}
    	else {
    		throw new EcmaScriptException("consultTransferToJobExecute() requires no parameters");
    	}    	
    }
    
    private void singleStepConferenceToJob(ESValue[] arguments) throws EcmaScriptException {

    	if ((arguments != null) && (arguments.length == 1) && arguments[0].isStringValue()) {
    		
    		diallerInteraction.singleStepConferenceToJob(arguments[0].toString());
    	}
    	else {
    		throw new EcmaScriptException("singleStepConferenceToJob() requires 1 parameter [String jobName]");
    	}    	
    }    
    
    private void consultConferenceToJobStart(ESValue[] arguments) throws EcmaScriptException {

    	// Same single-string rule as the transfer helpers; the string names the job to conference
    	// with.
    	if ((arguments != null) && (arguments.length == 1) && arguments[0].isStringValue()) {
    		
    		diallerInteraction.consultConferenceToJobStart(arguments[0].toString());
    	}
    	else {
    		throw new EcmaScriptException("consultConferenceToJobStart() requires 1 parameter [String jobName]");
    	}    	
    }
    
    private void consultConferenceToJobExecute(ESValue[] arguments) throws EcmaScriptException {

    	// Zero arguments only, matching the consult-transfer execute helper.
    	if ((arguments != null) && (arguments.length == 0)) {
    		
    		diallerInteraction.consultConferenceToJobExecute();
    	}
    	else {
    		throw new EcmaScriptException("consultConferenceToJobExecute() requires no parameters");
    	}    	
    }        
    
    private ESValue getCampaignCode(ESValue[] arguments) throws EcmaScriptException {

    	String campaignCode = null;
    	
    	// Any argument at all causes an error, even one the method would otherwise ignore.
    	if ((arguments != null) && (arguments.length == 0)) {
    		
    		campaignCode = diallerInteraction.getCampaignCode();
    		
    		// A missing campaign code becomes ESNull instead of an ES string with no content.
    		if (campaignCode != null) {
    			return new ESString(campaignCode);
    		}
    		else {
    			return ESNull.theNull;
    		}
    	}
    	else {
    		throw new EcmaScriptException("getCampaignCode() requires no parameters");
    	}    	
    }
    
    
    /**
     * Date detection is by runtime class only, so any other ESValue, even one that converts to a
     * Date, does not count.
     */
    private boolean isDate(ESValue value) {
    	return (value instanceof MonitoredDatePrototype);
    }
    
    private boolean commence(ESValue[] args) throws EcmaScriptException {
        
    	Boolean manuallyMakeCall;
    	
    	// Because && binds tighter than ||, this throws when there is exactly one argument that is
    	// null or not a boolean, or when there is more than one argument. Zero arguments pass. For
    	// example, commence() and commence(true) continue, while commence("yes") and
    	// commence(true, 1) throw.
    	if ((args.length == 1) && ((args[0] == null) || !args[0].isBooleanValue()) || (args.length > 1)) {
            throw new EcmaScriptException("commence requires 1 parameter : [Boolean manuallyMakeCall]");
        }

        if (args.length == 1) {
        	// The cast relies on the isBooleanValue check above having passed for a single
        	// argument.
        	manuallyMakeCall = ((ESBoolean)args[0]).booleanValue();
        }
        else {        	
        	// With no argument the call is not made manually, so commence() behaves like
        	// commence(false).
        	manuallyMakeCall = false;
        }
        
        // The boolean from the interaction is what doIndirectCallImpl wraps with
        // ESBoolean.makeBoolean for the script.
        return diallerInteraction.commence(manuallyMakeCall);
    }
    
    
    private void rejectCall() {
    	diallerInteraction.rejectCall();
    }
    
    private boolean isRejected() {
    	return diallerInteraction.isRejected();
    }
    
    private ESValue getDiallerMode() {
    	
    	// The mode string comes straight from the interaction; null is turned into ESNull below.
    	String diallerMode = diallerInteraction.getDiallerMode();
    	
    	if (diallerMode != null) {
    		return new ESString(diallerMode);
    	}
    	else {
    		return ESNull.theNull;
    	}
    }
    
    
    /**
     * Reported to scripts as a boolean through the isCallFailed branch of the dispatcher.
     */
    private boolean isCallFailed() {
    	return diallerInteraction.isCallFailed();
    }
    
    }
