/*
 * Something the interpreter can run. execute receives the interpreter, a scope object and
 * parameter values and returns a script value; stack frames come in a plain form and a debug form.
 */
package com.norlabex.pk.ecmas.common;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.pk.kdi.stack.IStackFrame;

public interface IExecutable {

	public ESValue execute(IEcmascriptInterpreter evaluator, ESObject esObject, ESValue[] params)
			throws EcmaScriptException;

	public IStackFrame createStackFrame(ESObject currentObject);

	public String getName();
	
	public IStackFrame createDebugStackFrame(ESObject currentObject);

}
