package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

/**
 * Base interface for checkable types
 */
public interface IConstrainedType {

    /**
     * @param value the value to check
     * @return the original value.
     * @throws EcmaScriptException if the value doesn't satisfy the constraint
     */
	ESValue checkValue(ESValue value)
		throws EcmaScriptException;
	
    /**
     * @param value the value to check
     * @param autoCast true if autocasting is wanted, false otherwise
     * @param field field to invalidate rather than throwing exception
     * @return the original value.
     * @throws EcmaScriptException if the value doesn't satisfy the constraint
     */
	ESValue checkValue(ESValue value, Boolean autoCast, GTFormControl field)
		throws EcmaScriptException;
	
	/**
	 * Boolean form of the constraint test. Evaluating it may still throw EcmaScriptException.
	 */
	boolean isValid(ESValue value) throws EcmaScriptException;
	
	/**
	 * Returns the name of the type, if any.
	 */
	String getName();

	String getValidationMessage();
	
	boolean getIgnoreInvalidFormAssignment();

}
