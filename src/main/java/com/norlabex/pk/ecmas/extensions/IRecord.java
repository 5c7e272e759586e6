/*
 * Declares position-based access to a record's fields: field definitions, date checks and
 * subtypes, reading and writing ES values, string conversion, and duplication of the whole record.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.FieldDefinition;

import java.util.Iterator;

public interface IRecord {

	int findAttributeIndex(int index, String name);

	FieldDefinition getField(int index);

	boolean isDateField(int index);

	IConstrainedType getSubtype(int index) throws EcmaScriptException;

	ESValue getVariableValue(int index);
	
	ESValue convertStringForVariable(int index, String theConversion, String theReellyUsedValue);

	/**
	 * This variant also carries a validity flag and the form control that supplied the value.
	 */
	void setVariableValue(int index, ESValue variablevalue, Boolean isValid, GTFormControl control)
			throws EcmaScriptException;

	void setVariableValue(int index, ESValue theValue) throws EcmaScriptException;
	
	/**
	 * Writes a field by its name instead of its position.
	 */
	void setVariableValueByName(String name, ESValue value) throws EcmaScriptException;

	boolean hasFields();

	IRecord duplicate() throws EcmaScriptException;

	Iterator getFieldNames();
}
