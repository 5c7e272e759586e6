package com.norlabex.pk.ecmas.common;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

/**
 * Common interface for wrappers of instance and static built-in methods.
 */
public interface IEcmascriptCallable
{
    /**
     * Both lookups take a precomputed int hash alongside the property or method name.
     */
    ESValue getProperty(String propertyName, int hash) throws EcmaScriptException;
    /**
     * Declared to throw EcmaScriptException, so failures surface to callers as script errors.
     */
    ESValue callInstanceBuiltInMethod(Evaluator ev, ESObject thisObject, String methodName, int propertyHash, ESValue args[]) throws EcmaScriptException;
}
