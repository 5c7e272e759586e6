/*
 * Base for read-only script properties that turns a Java null from the subclass into the script
 * null value; any assignment throws with the property name.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

public abstract class ReadOnlyNullCheckedProperty extends AbstractProperty {

	private final String propertyName;
	
	public ReadOnlyNullCheckedProperty(String propertyName) {
		this.propertyName = propertyName;
	}

	public void setValue(ESValue newValue) throws EcmaScriptException {
		throw new EcmaScriptException("Cannot assign value to " + propertyName);
	}

	public abstract ESValue getUncheckedValue() throws EcmaScriptException;
	
	public ESValue getValue() throws EcmaScriptException {
		ESValue value = getUncheckedValue();
		return value == null? ESNull.theNull: value;
	}

}
