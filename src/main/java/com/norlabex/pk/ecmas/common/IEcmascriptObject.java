package com.norlabex.pk.ecmas.common;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.Procedure;

/**
 * A script object with properties and procedures of its own.
 */
public interface IEcmascriptObject extends IEcmascriptType {

	/**
	 * Runs one of the object's procedures with this object as <code>this</code>.
	 */
	ESValue callProcedure(Procedure procedure, ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException;

	ESValue getProperty(String propertyName, int hash) throws EcmaScriptException;

	void putProperty(String propertyName, ESValue propertyValue, int hash) throws EcmaScriptException;
}
