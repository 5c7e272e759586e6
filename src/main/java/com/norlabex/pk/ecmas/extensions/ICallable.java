package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import java.lang.reflect.Method;

/*
 * This is an Object that Wraps a Method and its arguments and
 * prepared to be called.
 */
interface ICallable {
    /**
     * Get the java types of the method's parameter list.
     * 
     * @return java types of parameter list.
     */
    Class[] getParameterTypes();
    
    /**
     * Get the modifiers that apply to the method.
     * 
     * @return modifiers
     */
    int getModifiers();
    
    /**
     * Call the method the callable represents
     * 
     * @param args the arguments to satisfy the parameters
     * @return result
     * @throws EcmaScriptException
     */
	Object call(ESValue args[]) throws EcmaScriptException;

	/**
	 * Get the method the callable represents.
	 * @return the wrapped method
	 */
	Method getMethod();
}
