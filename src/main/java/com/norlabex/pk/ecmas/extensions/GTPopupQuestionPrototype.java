/*
 * Holds the ten strings of a yes/no popup question as a script object: text, question, and a label
 * plus two colours for the whole popup and for each answer. getPropertyIfAvailable and putProperty
 * expose each string as a script property, matched by a precomputed hash and then by name, and
 * pass any other name to ObjectPrototype. A script call to ask goes through doIndirectCall. ask
 * builds a Question from the current field values and a timeout read from system properties, sends
 * it to the evaluator's client, and returns the client's boolean answer. Freezing this object is
 * always refused.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.client.grasp.ClientCommunicationException;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.runtime.Question;
import com.norlabex.systemProperties.SystemProperties;

public class GTPopupQuestionPrototype extends ObjectPrototype 
{
	private static final long serialVersionUID = -8157478392980225748L;
	/**
	 * Each field is null on the master prototype. Otherwise it starts as the matching constructor
	 * slot and is replaced whenever a script assigns the matching property.
	 */
	private String text;
	private String question;
	private String background;
	private String foreground;
	private String pos_text;
	private String pos_background;
	private String pos_foreground;
	private String neg_text;
	private String neg_background;
	private String neg_foreground;

	private static final String textString = "text".intern();
	private static final int textHash = textString.hashCode();

	private static final String questionString = "question".intern();
	private static final int questionHash = questionString.hashCode();

	private static final String backgroundString = "background".intern();
	private static final int backgroundHash = backgroundString.hashCode();

	/**
	 * The script property name is "forground", so scripts reach the foreground field under that
	 * spelling. Changing this string changes the name scripts must use.
	 */
	private static final String foregroundString = "forground".intern();
	private static final int foregroundHash = foregroundString.hashCode();

	private static final String pos_textString = "pos_text".intern();
	private static final int pos_textHash = pos_textString.hashCode();

	private static final String pos_backgroundString = "pos_background".intern();
	private static final int pos_backgroundHash = pos_backgroundString.hashCode();

	/**
	 * Same spelling as the popup-level property: scripts use "pos_forground" and "neg_forground"
	 * to reach the answer foreground fields.
	 */
	private static final String pos_foregroundString = "pos_forground".intern();
	private static final int pos_foregroundHash = pos_foregroundString.hashCode();

	private static final String neg_textString = "neg_text".intern();
	private static final int neg_textHash = neg_textString.hashCode();

	private static final String neg_backgroundString = "neg_background".intern();
	private static final int neg_backgroundHash = neg_backgroundString.hashCode();

	private static final String neg_foregroundString = "neg_forground".intern();
	private static final int neg_foregroundHash = neg_foregroundString.hashCode();

	public ESValue getPropertyIfAvailable(String propertyName, int hash) throws EcmaScriptException {
		// The cheap int compare comes first. equals still guards against two names that share a
		// hash.
		if (hash == textHash && propertyName.equals(textString))
		    return new ESString(text);
		if (hash == questionHash && propertyName.equals(questionString))
		    return new ESString(question);
		if (hash == backgroundHash && propertyName.equals(backgroundString))
		    return new ESString(background);
		if (hash == foregroundHash && propertyName.equals(foregroundString))
		    return new ESString(foreground);
		if (hash == pos_textHash && propertyName.equals(pos_textString))
		    return new ESString(pos_text);
		if (hash == pos_backgroundHash && propertyName.equals(pos_backgroundString))
		    return new ESString(pos_background);
		if (hash == pos_foregroundHash && propertyName.equals(pos_foregroundString))
		    return new ESString(pos_foreground);
		if (hash == neg_textHash && propertyName.equals(neg_textString))
		    return new ESString(neg_text);
		if (hash == neg_backgroundHash && propertyName.equals(neg_backgroundString))
		    return new ESString(neg_background);
		if (hash == neg_foregroundHash && propertyName.equals(neg_foregroundString))
		    return new ESString(neg_foreground);
		
		// Names that are not popup fields resolve through the normal prototype chain.
		return super.getPropertyIfAvailable(propertyName, hash);
	}
	
	
	/**
	 * Every assigned value is stored as its toString() form, so numbers and objects become text.
	 * Unlike doConstruct, this path does not turn a script null into an empty string.
	 */
	public void putProperty(String propertyName, ESValue propertyValue, int hash) throws EcmaScriptException {
		if (hash == textHash && propertyName.equals(textString)) {
		    text =  (propertyValue).toString();
		} else if (hash == questionHash && propertyName.equals(questionString)) {
		    question = propertyValue.toString();
		} else if (hash == backgroundHash && propertyName.equals(backgroundString)) {
		    background = propertyValue.toString();
		} else if (hash == foregroundHash && propertyName.equals(foregroundString)) {
		    foreground = propertyValue.toString();
		} else if (hash == pos_textHash && propertyName.equals(pos_textString)) {
		    pos_text = propertyValue.toString();
		} else if (hash == pos_backgroundHash && propertyName.equals(pos_backgroundString)) {
		    pos_background = propertyValue.toString();
		} else if (hash == pos_foregroundHash && propertyName.equals(pos_foregroundString)) {
		    pos_foreground = propertyValue.toString();
		} else if (hash == neg_textHash && propertyName.equals(neg_textString)) {
		    neg_text = propertyValue.toString();
		} else if (hash == neg_backgroundHash && propertyName.equals(neg_backgroundString)) {
		    neg_background = propertyValue.toString();
		} else if (hash == neg_foregroundHash && propertyName.equals(neg_foregroundString)) {
		    neg_foreground = propertyValue.toString();
		} else {
			// Any other name becomes an ordinary script property.
			super.putProperty(propertyName, propertyValue, hash);
		}
	}

	
	/**
	 * A non-null arg must have at least ten entries, in the slot order that doConstruct builds.
	 */
	public GTPopupQuestionPrototype(ESObject prototype , Evaluator evaluator, String arg[]) {
		super(prototype,evaluator);
		if(arg != null){
			this.text = arg[0];
			this.question = arg[1];
			this.pos_text = arg[2];
			this.neg_text = arg[3];
			background = arg[4];
			foreground = arg[5];
			pos_background = arg[6];
			pos_foreground = arg[7];
			neg_background = arg[8];
			neg_foreground = arg[9];
		}
	}

	public boolean ask() throws EcmaScriptException  {
		
		// The cast requires that this object was created under a GtEvaluator. The client it
		// returns is null when no client session is attached.
		IClient client = ((GtEvaluator) getEvaluator()).getClientInterface();
		if( client != null) {
			try {
				long timeoutConf = SystemProperties.getValueAsLong("webClient.ajax.idleTimeout");
				// Only a positive configured value gets the extra 1000, for example 30000 becomes
				// 31000. Zero or a negative value is passed to Question unchanged.
				if (timeoutConf > 0) {
					timeoutConf += 1000;
				}
				final Question q = new Question(this.text, this.question, this.background, this.foreground, this.pos_text, this.pos_background, 
					this.pos_foreground, this.neg_text, this.neg_background, this.neg_foreground, timeoutConf);
				return q.askClient(client);
			} catch (ClientCommunicationException cce) {
				// A communication failure reaches the script as an EcmaScriptException, with the
				// original failure kept as its cause.
				throw new EcmaScriptException("Client Session send error when sending affirmation",cce);
			}
		} else {
			throw new EcmaScriptException("There is no Client");
		}
		
	}
	
	
	private static final String askString = "ask".intern();
	private static final int askHash = askString.hashCode();

	public ESValue doIndirectCall(
			Evaluator evaluator, 
			ESObject thisObject,
			String functionName, 
			ESValue[] arguments) 
	throws EcmaScriptException, NoSuchMethodException {

		// doIndirectCall receives no hash, so it computes one here to use the same
		// hash-then-equals match as the property methods.
		int hash = functionName.hashCode();
		ESValue retval = ESNull.theNull;
		
		if(hash == askHash && functionName.equals(askString )){
			// The Java boolean from ask is wrapped so the script receives a script boolean.
			retval = ESBoolean.makeBoolean(this.ask());
		} else {
			// Every other method name is handled by the superclass.
			retval = super.doIndirectCall(evaluator, thisObject, functionName, arguments);
		}

		return retval;
	}
	
	@Override
	public void freeze() throws TypeError {
		// Freezing always throws, so a script can keep changing the popup's properties.
		ExceptionService.throwCannotBeFrozen();
	}

	

}
