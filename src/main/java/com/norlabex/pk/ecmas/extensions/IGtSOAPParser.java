/*
 * Declares a parser that turns SOAP XML text into an ES value and can invoke a named method
 * indirectly on an ES object.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

/**
 * Turns a SOAP XML response into an ES value.
 */
public interface IGtSOAPParser {
	
	public void setIncludeStatic(boolean includeStatic);
	
	/**
	 * Any parse failure surfaces as a checked Exception.
	 */
	public ESValue deserializeObject(String xml) throws Exception;
	
	public ESValue doIndirectCall(Evaluator evaluator, ESObject obj, String methodName, ESValue[] argResults) throws EcmaScriptException, NoSuchMethodException;
}
