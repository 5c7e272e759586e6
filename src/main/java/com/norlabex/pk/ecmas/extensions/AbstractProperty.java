/*
 * Abstract read/write access to a script value; getUnderlyingValue returns getValue unless a
 * subclass overrides it.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

public abstract class AbstractProperty {
	public abstract void setValue(ESValue newValue) throws EcmaScriptException;
	public abstract ESValue getValue() throws EcmaScriptException;
	public ESValue getUnderlyingValue() throws EcmaScriptException {
		return getValue();
	}
}
