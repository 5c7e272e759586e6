/*
 * Wraps a script-side string list created by the interpreter and appends Java strings to it by
 * calling that list's own addString script method, so getRealList hands out the same object that
 * scripts see.
 */
package com.norlabex.pk.ecmas.extensions.util;

import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;

public class StringListWrapper implements IStringListWrapper{

    private Evaluator evaluator;
    private ESObject stringList;

    public StringListWrapper(Evaluator evaluator) throws EcmaScriptException{
        this.evaluator = evaluator;
        stringList = ((IEcmascriptInterpreter)evaluator).newStringList();
    }

    @Override
    public void addString(String theString) throws EcmaScriptException {
        ESValue[] stringArg = {new ESString(theString)};
        try {
            // A missing addString method is only logged, so the string is dropped and no exception
            // reaches the caller.
            stringList.doIndirectCall(evaluator, stringList, "addString", stringArg);
        } catch (NoSuchMethodException e) {
            ShipsLog.kernel.asError("addString method is missing on GTStringList type!");
        }
    }

    @Override
    public ESObject getRealList() {
        return stringList;
    }
}
