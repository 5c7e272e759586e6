package com.norlabex.pk.ecmas.extensions;

import FESI.Data.DatePrototype;
import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;

/** Prototype object for the GTDateHolder.
 * 
 */
public class GTDateHolderPrototype extends GTHolderObject {
   /** serialVersionUID for serialization  */
   private static final long serialVersionUID = -9107544911975503607L;

   /** Function prototype. 
    * @param evaluator the evaluator
    * @param val the value 
    * @throws EcmaScriptException if an unrecoverable error occurs.
    */
   public GTDateHolderPrototype(Evaluator evaluator, Date val) throws EcmaScriptException {
      super(evaluator, val);
   }


	/**
	 * Function prototype.
	 * @param prototype the prototype for the new object
	 * @param evaluator the evaluator
	 */
	public GTDateHolderPrototype(ESObject prototype, Evaluator evaluator) {
		super(prototype, evaluator);
	}

	/**
	 * Function prototype.
	 * @param prototype the prototype for the new object
	 * @param evaluator the evaluator
	 * @param args the arguments of the new object
	 * @throws EcmaScriptException if an unrecoverable error occurs.
	 */
	public GTDateHolderPrototype(ESObject prototype, Evaluator evaluator, ESValue[] args) throws EcmaScriptException {
		super(prototype, evaluator, args);
	}

	/** Sets the java object this prototype encapsulates.
	 * @param value the new value for the target field.
	 * @throws EcmaScriptException if an unrecoverable error occurs.
	 */
	public void setValue(Object value) throws EcmaScriptException {
		DatePrototype newValue = null;
		// Java null, script null and undefined all clear the held date.
		if (value == null || value == ESNull.theNull || value == ESUndefined.theUndefined) {
			newValue = null;
		} else if (value instanceof DatePrototype) { 
			newValue = (DatePrototype)value;
		} else {  // The value is converted to a DatePrototype
		   // Time and Timestamp are checked before Date because both extend java.util.Date.
		   // Reordering would route them to the Date overload.
		   if (value instanceof Time) {
		      newValue = (DatePrototype) getGtEvaluator().newDate((Time) value);
		   } else if (value instanceof java.sql.Timestamp) {
            newValue = (DatePrototype) getGtEvaluator().newDate((java.sql.Timestamp) value);
         } else if (value instanceof java.util.Date){
            newValue = (DatePrototype) getGtEvaluator().newDate((Date) value);
         }else {
            // Any other type, such as a string or a number, is rejected.
            throw new EcmaScriptException("value is not a date");
         }
		}
		
		super.setValue(newValue);
	}

    /**
     * @return the gtEvaluator
     */
    private GtEvaluator getGtEvaluator() {
        return (GtEvaluator) getEvaluator();
    }
	
	/**
	 * The value getter.
	 * @return the ESValue the value wrapped by this prototype
	 */
	public ESValue getESValue() {
		// An empty holder yields script null, not undefined.
		if (value == null) {
			return ESNull.theNull;
		}

		return getGtEvaluator().newDate((Date) value);
	}

	/**
	 * Returns a string representing the value wrapped by this prototype.
	 * @return 	String the string representation of the value wrapped by this prototype.
	 */
	public ESValue toESString() {
		// An empty holder yields script null, not an empty string.
		if (value == null) {
			return ESNull.theNull;
		}

        // Uses the Java toString of the held value, not a script date format.
        return new ESString(value.toString());
	}
}
