/*
 * Creates string list wrappers that all share the evaluator given at construction, so each new
 * list belongs to that one interpreter.
 */
package com.norlabex.pk.ecmas.extensions.util;

import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

public class StringListWrapperFactory implements IStringListWrapperFactory {

    private Evaluator evaluator;

    public StringListWrapperFactory(Evaluator evaluator) {
        this.evaluator = evaluator;
    }


    @Override
    public IStringListWrapper createStringList() throws EcmaScriptException {
        return new StringListWrapper(evaluator);
    }

}
