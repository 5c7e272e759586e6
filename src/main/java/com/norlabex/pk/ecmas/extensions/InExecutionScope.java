/*
 * Runs a callback with the interpreter's execution scope temporarily replaced, restoring the prior
 * scope whether the callback returns or throws.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;

/**
 * Runs a function with the given execution scope set on the interpreter,
 * restoring the previous scope afterwards
 */
public class InExecutionScope {
	public abstract static class Function {
		public Function() {
			super();
		}
		public void exec() throws EcmaScriptException{};
		/**
		 * By default this runs exec and yields undefined; override it to return a value.
		 */
		public ESValue execAndReturn() throws EcmaScriptException{
			exec();
			return ESUndefined.theUndefined;
		}
	};
	
	public static ESValue execute(IEcmascriptInterpreter evaluator, Object scope, Function f) throws EcmaScriptException{
		IExecutionScope esObject = evaluator.getExecutionScope();
		// A scope that is not an IExecutionScope, including null, leaves the current scope
		// unchanged.
		if (scope instanceof IExecutionScope)
			evaluator.setExecutionScope((IExecutionScope)scope);
		try{
			return f.execAndReturn();
		}finally{
			evaluator.setExecutionScope(esObject);
		}
	}
}
