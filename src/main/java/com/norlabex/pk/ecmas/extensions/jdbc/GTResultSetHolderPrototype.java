/*
 * Holds a single GTResultSetObject for scripts. setValue stores a result set, treats null, ESNull
 * and undefined as empty, and rejects anything else. getESValue and toESString map an empty holder
 * to ESNull. Each constructor passes its arguments straight to GTHolderObject.
 */
package com.norlabex.pk.ecmas.extensions.jdbc;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.pk.ecmas.extensions.GTHolderObject;

public class GTResultSetHolderPrototype extends GTHolderObject {

	private static final long serialVersionUID = 814632127707374952L;	

	public GTResultSetHolderPrototype(Evaluator evaluator, GTResultSetObject value) throws EcmaScriptException {
		super(evaluator, value);

	}
	
	public GTResultSetHolderPrototype(ESObject prototype,Evaluator evaluator) {
		   super(prototype, evaluator);
		    }

	public GTResultSetHolderPrototype(ESObject prototype, Evaluator evaluator,ESValue[] args) throws EcmaScriptException {
		 super(prototype, evaluator,args);
		}

	/**
	 * @see com.norlabex.pk.ecmas.extensions.GTHolderObject#setValue(java.lang.Object)
	 */
	public void setValue(Object value) throws EcmaScriptException {
		GTResultSetObject newValue = null;
		// Null, ESNull and undefined all empty the holder; for example, after setValue(undefined),
		// getESValue returns ESNull.
		if (value != null && value != ESNull.theNull && value != ESUndefined.theUndefined) {
			if (value instanceof GTResultSetObject) {
				newValue = (GTResultSetObject)value;
			} else {
				// Any other type, such as a string, throws before the assignment, so the previous
				// value stays in place.
				throw new EcmaScriptException("value is not a result set");	
			}
		}
		this.value = newValue;
	}
	
	/**
	 * @see com.norlabex.pk.ecmas.extensions.GTHolderObject#getESValue()
	 */
	public ESValue getESValue() {
		if (value == null) {
			return ESNull.theNull;
		}
		return (GTResultSetObject)value;
	}
	
	/**
	 * @see com.norlabex.pk.ecmas.extensions.GTHolderObject#toESString()
	 */
	public ESValue toESString() {
        if (value == null){
            return ESNull.theNull;
        }
		// The text comes from the wrapped result set object's own toString.
		return new ESString(value.toString());
	}
}
