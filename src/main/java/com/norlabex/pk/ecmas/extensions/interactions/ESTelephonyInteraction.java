/*
 * Adds telephony operations to the script interaction object: hold, retrieve, releasing a consult,
 * conferencing and consult-call queries, plus a data property and string conversion. Its
 * dispatcher checks these names before delegating to ESInteraction, so its own conferencing
 * helpers and usage messages take precedence over the base class helpers of the same names. Each
 * read of data builds the connection data's script form from the wrapped interaction, and the
 * toString and valueOf properties read as a detail string.
 */
package com.norlabex.pk.ecmas.extensions.interactions;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTTelephonyInteraction;
import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.pk.ecmas.extensions.IDataGraphCallable;

import java.io.IOException;
import java.io.ObjectInputStream;

public class ESTelephonyInteraction extends ESInteraction implements IDataGraphCallable {
	
	private static final long serialVersionUID = 8591934128388398253L;

	/**
	 * Usage texts for the two conferencing helpers below, which check their string argument with
	 * isStringValue.
	 */
	private static final String SS_CONFERENCE_SIGNATURE = "singleStepConference() requires 1 parameter : [String url]";

	private static final String CONSULT_CONFERENCE_START_SIGNATURE = "consultConferenceStart() requires 1 parameter : [String url]";
	
	public ESTelephonyInteraction(Evaluator ev, InteractionInterface interactionInterface)
	{
		super(ev, interactionInterface);
	}

	public String getESClassName() 
	{	
		// The instance name and the static type name both come from GTTelephonyInteraction, so
		// they always agree.
		return GTTelephonyInteraction.getESClassname();
	}
	
	public static String getTypeName() 
	{	
		return GTTelephonyInteraction.getESClassname();
	}

	protected ESValue doIndirectCallImpl(Evaluator evaluator, 
			ESObject  target, 
			String functionName, 
			ESValue[] arguments) 
					throws EcmaScriptException, 
					NoSuchMethodException
			{
				int hash = functionName.hashCode();
				
				do {
					if (hash == GTTelephonyInteraction.esIMholdHash
							&& functionName.equals("hold")) {
						hold(arguments);
						break;
					} else if (hash == GTTelephonyInteraction.esIMretrieveHash
							&& functionName.equals("retrieve")) {
						retrieve(arguments);
						break;
					} else if (hash == GTTelephonyInteraction.esIMconsultConferenceStartHash
							&& functionName.equals("consultConferenceStart")) {
						consultConferenceStart(arguments);
						break;
					} else if (hash == GTTelephonyInteraction.esIMconsultConferenceExecuteHash
							&& functionName.equals("consultConferenceExecute")) {
						consultConferenceExecute(arguments);
						break;
					} else if (hash == GTTelephonyInteraction.esIMreleaseConsultHash
							&& functionName.equals("releaseConsult")) {
						releaseConsult(arguments);
						break;
					} else if (hash == GTTelephonyInteraction.esIMsingleStepConferenceHash
							&& functionName.equals("singleStepConference")) {
						singleStepConference(arguments);
						break;
					} else if(hash == GTTelephonyInteraction.esIMisConsultCallHash
							&& functionName.equals("isConsultCall")) {
						// Forwarded to the wrapped interaction and returned as a script boolean.
						return ESBoolean.makeBoolean(interaction.isConsultCall());
					} else if(hash == GTTelephonyInteraction.esIMisDiallerInteractionHash
							&& functionName.equals("isDiallerInteraction")) {
						// Answers false for every telephony interaction without asking the wrapped
						// interaction.
						return ESBoolean.makeBoolean(false);
					} else {
						// Names not handled here, such as answer, the transfers and the user-data
						// calls, fall back to the shared base dispatch.
						return super.doIndirectCallImpl(evaluator, 
								target, 
								functionName, 
								arguments);
					}
				} while (false);
				return ESNull.theNull;
			}

	private void singleStepConference(ESValue[] arguments) throws EcmaScriptException {
		if (arguments.length != 1) {
			throw new EcmaScriptException(SS_CONFERENCE_SIGNATURE);
		}
		if (!arguments[0].isStringValue()) {
  			throw new EcmaScriptException(SS_CONFERENCE_SIGNATURE);
  		}		
		this.interaction.singleStepConference(((ESString) arguments[0]).toString());
	}

	private void releaseConsult(ESValue[] arguments) throws EcmaScriptException {
		if (arguments.length > 0) {
			throw new EcmaScriptException("releaseConsult() does not take any parameters");
		}
		this.interaction.releaseConsult();
	}

	private void consultConferenceExecute(ESValue[] arguments) throws EcmaScriptException {
		if (arguments.length > 0) {
			throw new EcmaScriptException("consultConferenceExecute() does not take any parameters");
		}
		this.interaction.consultConferenceExecute();
	}

	private void consultConferenceStart(ESValue[] arguments) throws EcmaScriptException {
		if (arguments.length != 1) {
			throw new EcmaScriptException(CONSULT_CONFERENCE_START_SIGNATURE);
		}
		if (!arguments[0].isStringValue()) {
  			throw new EcmaScriptException(CONSULT_CONFERENCE_START_SIGNATURE);
  		}
		this.interaction.consultConferenceStart(((ESString) arguments[0]).toString());
	}
	
	private void hold(ESValue[] arguments) throws EcmaScriptException {
		if (arguments.length > 0) {
			throw new EcmaScriptException("hold() does not take any parameters");
		}
		this.interaction.hold();		
	}
	
	private void retrieve(ESValue[] arguments) throws EcmaScriptException {
		if (arguments.length > 0) {
			throw new EcmaScriptException("retrieve() does not take any parameters");
		}
		this.interaction.retrieve();		
	}
	
	public ESValue getPropertyIfAvailable(String propertyName, int hash) 
	throws EcmaScriptException 
	{
		// Each read of the data property calls makePrototype with this object's evaluator.
		if (hash == GTTelephonyInteraction.esIFdataHash  && 
				propertyName.equals("data")) {
			return this.interaction.getConnectionData().makePrototype(getEvaluator());
		} else if ( (hash == TOSTRINGhash  && 
				propertyName.equals(TOSTRINGstring)) ||
				hash == VALUEOFhash  && 
				propertyName.equals(VALUEOFstring)) {
			// Reading the toString or valueOf property gives a string value of toDetailString
			// instead of a function; all other names go to the superclass.
			return new ESString (toDetailString ());
		}
		return super.getPropertyIfAvailable(propertyName, hash);
	}

	public InteractionInterface getInteraction() {
		return this.interaction;
	}

    public ESValue getDefaultValue(int hint) throws EcmaScriptException {
    	// Hint 5 reads the toString property and hint 4 reads the valueOf property, and both
    	// resolve to the detail string above; any other hint throws.
    	if (hint == 5) {
    		return getProperty(TOSTRINGstring, TOSTRINGhash);
    	}
    	if (hint == 4) {
    		return getProperty(VALUEOFstring, VALUEOFhash);
    	}
    	throw new EcmaScriptException("No default value for " + this + " and hint " + hint);
    }
	
	public String getIdentifiableName() {
		return getESClassName();
	}
	
	 private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	 {
		 // Fields are restored with the default mechanism and nothing more is done.
		 in.defaultReadObject();
	 }
	 
	 public ESValue callUserDefinedMethodWithInheritance(Evaluator evaluator, 
				ESObject target, 
				String functionName, 
				int hash,
				ESValue[] arguments) 
		throws EcmaScriptException 
	{
		// Returns null for every method name and set of arguments.
		return null;
	}

	
}
