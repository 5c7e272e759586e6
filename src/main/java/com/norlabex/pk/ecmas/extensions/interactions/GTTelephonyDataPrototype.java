package com.norlabex.pk.ecmas.extensions.interactions;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTTelephonyData;
import com.norlabex.interactionManager.TelephonyData;

/**
 * This is the prototype object wrapper for the GTTelephonyData interaction data object.
 * This object provides the JavaScript Events with the necessary support functions to 
 * retrieve and set the data associated with a telephony call - this 
 * object wraps the TelephonyData object.
 * 
 */
public class GTTelephonyDataPrototype extends GTConnectionDataPrototype {

	private static final long serialVersionUID = -6901020648705923358L;
	/**
	 * The setter names are matched by hashing these local constants at call time, while most
	 * getters use the precomputed GTTelephonyData hash constants.
	 */
	static final String SET_CLI = "setCLI";
	static final String SET_DNIS = "setDNIS";
	static final String SET_UCID = "setUCID";
	static final String SET_CALL_ID = "setCallId";
	static final String SET_ASSOCIATED_CALL_ID = "setAssociatedCallId";
	static final String DISSOCIATE_CALL_ID = "dissociateCallId";
	static final String SET_COLLECTED_DIGITS = "setCollectedDigits";
	static final String SET_CLI_ERROR = "setCLI() requires one parameter of type String";
	static final String SET_DNIS_ERROR = "setDNIS() requires one parameter of type String";
	static final String SET_CALLID_ERROR = "setCallId() requires one parameter of type String";
	static final String SET_UCID_ERROR = "setUCID() requires one parameter of type String";
	static final String SET_COLLECTED_DIGITS_ERROR = "setCollectedDigits required one parameter of type String";
	static final String SET_ASSOCIATED_CALLID_ERROR = "setAssociatedCallId() requires parameters (String associatedCallId, Boolean isMainCall)";
	static final String DISSOCIATE_CALLID_ERROR = "dissociateCallId() takes no parameters";
    /**
     * The same object the parent holds as connection data, kept here with its telephony type so
     * the accessors below need no cast.
     */
    private final TelephonyData telephonyData;

	/**
	* <b>Constructor</b>
	*
	* @param ev the evaluator to be used with this object. 
	* @param telephonyData the wrapped telephony data.
	*/
	public GTTelephonyDataPrototype(Evaluator ev, TelephonyData telephonyData) {
		super(ev, telephonyData);
		this.telephonyData = telephonyData;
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
	 * @exception EcmaScriptException An exception has occurred while processing ECMAscript code
	 * @exception NoSuchMethodException is thrown if the target object does not
	 * have the method specified
	 *
	 * @see FESI.Data.ESObject#doIndirectCall
	 */
	@Override
	public ESValue doIndirectCall(Evaluator evaluator, ESObject targetObject,
			String functionName, ESValue[] arguments) throws EcmaScriptException,
			NoSuchMethodException {

		// The cheap hash comparison comes first and equals confirms it; names matched by neither
		// test go to the parent at the end.
		if (functionName.hashCode() == GTTelephonyData.esIMgetCLIHash && functionName.equals("getCLI")) {

			return new ESString(this.telephonyData.getCLI());

		} else if (functionName.hashCode() == SET_CLI.hashCode() && functionName.equals(SET_CLI)) {

			setCLI(arguments);

		} else if (functionName.hashCode() == GTTelephonyData.esIMgetDNISHash && functionName.equals("getDNIS")) {

			return new ESString(this.telephonyData.getDNIS());

		} else if (functionName.hashCode() == SET_DNIS.hashCode() && functionName.equals(SET_DNIS)) {

			setDNIS(arguments);

		} else if (functionName.hashCode() == GTTelephonyData.esIMgetCallIdHash && functionName.equals("getCallId")) {

			return new ESString(this.telephonyData.getTelephonySystemCallID());

		} else if (functionName.hashCode() == SET_CALL_ID.hashCode()
				&& functionName.equals(SET_CALL_ID)) {

			setCallId(arguments);

		} else if (functionName.hashCode() == GTTelephonyData.esIMgetUCIDHash && functionName.equals("getUCID")) {

			return new ESString(this.telephonyData.getUCID());

		} else if (functionName.hashCode() == SET_UCID.hashCode() && functionName.equals(SET_UCID)) {

			setUCID(arguments);

		} else if (functionName.hashCode() == GTTelephonyData.esIMgetTransferToHash && functionName.equals("getTransferTo")) {

			return new ESString(this.telephonyData.getTransferTo());

		} else if (functionName.hashCode() == GTTelephonyData.esIMsetTransferToHash && functionName.equals("setTransferTo")) {

			callSetTransferTo(arguments);

		} else if (functionName.hashCode() == GTTelephonyData.esIMgetCollectedDigitsHash
				&& functionName.equals("getCollectedDigits")) {

			return new ESString(this.telephonyData.getCollectDigits());

		} else if (functionName.hashCode() == SET_COLLECTED_DIGITS.hashCode()
				&& functionName.equals(SET_COLLECTED_DIGITS)) {

			setCollectedDigits(arguments);

		} else if (functionName.hashCode() == GTTelephonyData.esIMgetAssociatedCallIdHash
				&& functionName.equals("getAssociatedCallId")) {
			
			// Unlike the other getters, this one returns script null when no associated call is
			// set, so scripts can test for its absence.
			return getAssociatedCallId();
			
		} else if (functionName.hashCode() == SET_ASSOCIATED_CALL_ID.hashCode()
				&& functionName.equals(SET_ASSOCIATED_CALL_ID)) {
			
			setAssociatedCallId(arguments);
			
		} else if (functionName.hashCode() == DISSOCIATE_CALL_ID.hashCode()
				&& functionName.equals(DISSOCIATE_CALL_ID)) {
			
			dissociateCallId(arguments);
			
		} else if (functionName.hashCode() == GTTelephonyData.esIMisMainCallHash
				&& functionName.equals("isMainCall")) {
			
			return ESBoolean.makeBoolean(telephonyData.isMainCall());
			
		} else if (functionName.hashCode() == GTTelephonyData.esIMisConsultCallHash
				&& functionName.equals("isConsultCall")) {
			
			return ESBoolean.makeBoolean(telephonyData.isConsultCall());
			
		} else if (functionName.hashCode() == GTTelephonyData.esIMisOutboundDiallerCallHash
				&& functionName.equals("isOutboundDiallerCall")) {
			
			return ESBoolean.makeBoolean(telephonyData.isOutboundDiallerCall());
			
		} else {

		    // Names not handled here reach GTConnectionDataPrototype, which does not override this
		    // method, so they get the generic ESObject handling.
		    return super.doIndirectCall(evaluator, targetObject, functionName, arguments);
		}

		// Every setter branch ends here, so setters always return null to the script.
		return ESNull.theNull;

	}

	//  -------------------------------
	//  -- Private methods
	//  -------------------------------

	private void dissociateCallId(ESValue[] arguments) throws EcmaScriptException {
		
		// Any argument at all is rejected rather than ignored.
		if (arguments.length != 0) {
			throw new EcmaScriptException(DISSOCIATE_CALLID_ERROR);
		}
		
		telephonyData.dissociateCall();
	}

	private void setAssociatedCallId(ESValue[] arguments) throws EcmaScriptException {

		// The types must match exactly: a number for the call id, or the string "true" for
		// isMainCall, is rejected rather than converted.
		if (arguments.length != 2 || !(arguments[0] instanceof ESString) || !(arguments[1] instanceof ESBoolean)) {
			throw new EcmaScriptException(SET_ASSOCIATED_CALLID_ERROR);
		}
		
		telephonyData.setAssociatedCallId(arguments[0].toString(), ((ESBoolean)arguments[1]).booleanValue());
	}

	/**
	 * Gets the associated call id
	 * @return the ESValue wrapped requested field, or null if none is set
	 */
	private ESValue getAssociatedCallId() {
		
		String associatedCallId = telephonyData.getAssociatedCallID();
		
		if (associatedCallId == null) {
			return ESNull.theNull;
		}
		else {
			return new ESString(associatedCallId);
		}
	}

	//  -------------------------------
	//  -- Private methods
	//  -------------------------------

	/**
	 * Sets the telephony system call ID of the telephony interaction
	 * 
	 * @param arguments
	 * @throws EcmaScriptException
	 */
	private void setCallId(ESValue[] arguments) throws EcmaScriptException {

		// These setters require exactly one string argument and reject extra arguments, unlike
		// setTransferTo, which ignores them.
		if (arguments.length != 1 || !(arguments[0] instanceof ESString)) {
			throw new EcmaScriptException(SET_CALLID_ERROR);
		}

		telephonyData.setTelephonySystemCallID(arguments[0].toString());
	}

	/**
	 * Sets the DNIS field of the telephony interaction
	 * 
	 * @param arguments
	 * @throws EcmaScriptException
	 */
	private void setDNIS(ESValue[] arguments) throws EcmaScriptException {

		if (arguments.length != 1 || !(arguments[0] instanceof ESString)) {
			throw new EcmaScriptException(SET_DNIS_ERROR);
		}

		telephonyData.setDNIS(arguments[0].toString());
	}

	/**
	 * Sets the CLI field of the telephony interaction
	 * 
	 * @param arguments
	 * @throws EcmaScriptException
	 */
	private void setCLI(ESValue[] arguments) throws EcmaScriptException {

		if (arguments.length != 1 || !(arguments[0] instanceof ESString)) {
			throw new EcmaScriptException(SET_CLI_ERROR);
		}

		telephonyData.setCLI(arguments[0].toString());
	}

	/**
	 * Sets the UCID field
	 * 
	 * @param arguments
	 * @throws EcmaScriptException
	 */
	private void setUCID(ESValue[] arguments) throws EcmaScriptException {

		if (arguments.length != 1 || !(arguments[0] instanceof ESString)) {
			throw new EcmaScriptException(SET_UCID_ERROR);
		}

		telephonyData.setUCID(arguments[0].toString());
	}

	/**
	 * Sets the collectDigits field of the telephony interaction
	 * 
	 * @param arguments
	 * @throws EcmaScriptException
	 */
	private void setCollectedDigits(ESValue[] arguments) throws EcmaScriptException {

		if (arguments.length != 1 || !(arguments[0] instanceof ESString)) {
			throw new EcmaScriptException(SET_COLLECTED_DIGITS_ERROR);
		}

		telephonyData.setCollectDigits(arguments[0].toString());
	}

	/**
	 * Sets the transfer number of the telephony interaction
	 * 
	 * @param arguments 
	 * @throws EcmaScriptException
	 */
	private void callSetTransferTo(ESValue[] arguments) throws EcmaScriptException {

		// check the call have at least 1 argument
		if (arguments.length < 1) {
			throw new EcmaScriptException("transferNumber parameter missing on call to setTransferTo");
		}

		// check that the first argument is a string and turn into an ESString
		if (!(arguments[0] instanceof ESString)) {
			throw new EcmaScriptException("transferNumber parameter is not a string");
		}

		// Only the first argument is used; any further arguments are ignored.
		ESString transferNumber = (ESString)arguments[0];

		telephonyData.setTransferTo(transferNumber.toString());
	}
}
