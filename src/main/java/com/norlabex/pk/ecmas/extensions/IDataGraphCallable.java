package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

/**
 * Any object that can be introspected through the bean mechanism
 * needs to provide this interface in order to be called.
 */
public interface  IDataGraphCallable { 

    /**
     * NoSuchMethodException, separate from script errors, reports that no builtin with this name
     * was found.
     */
    ESValue callBuiltInMethod(
        Evaluator evaluator,
        ESObject fp,
        String methodname,
        int length,
        ESValue[] params)
        throws EcmaScriptException, NoSuchMethodException;

    ESValue callUserDefinedMethodWithInheritance(
        Evaluator evaluator,
        ESObject fp,
        String propertyName,
        int propertyIndex,
        ESValue[] arguments)
        throws EcmaScriptException;

	/**
     * Nominal unique identifying name for this instance.
     */
    String getIdentifiableName();

    /**
     * Builds the script-side value for this object.
     */
    ESValue toESObject(Evaluator evaluator) throws EcmaScriptException;

}
