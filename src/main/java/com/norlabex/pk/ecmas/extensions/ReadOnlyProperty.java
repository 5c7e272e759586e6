/*
 * Base for read-only script properties: assignment throws naming the property, and subclasses
 * supply the value without any null mapping.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

public abstract class ReadOnlyProperty extends AbstractProperty {

	private final String propertyName;

	public ReadOnlyProperty(String propertyName) {
		this.propertyName = propertyName;
	}

	public void setValue(ESValue newValue) throws EcmaScriptException {
		throw new EcmaScriptException("Cannot assign value to " + propertyName);
	}

	public abstract ESValue getValue() throws EcmaScriptException;

}
