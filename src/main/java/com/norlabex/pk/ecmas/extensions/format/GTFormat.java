/*
 * Base for script format objects that expose one hidden format function, whose body each subclass
 * supplies.
 */
package com.norlabex.pk.ecmas.extensions.format;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

/**
 * An abstract class to implement a format for the format() method that
 * can format different types.
 */

public abstract class GTFormat extends ObjectPrototype {

  private static final long serialVersionUID = -231259094224418720L;

  GTFormat(ESObject prototype, Evaluator evaluator, FunctionPrototype functionPrototype) throws EcmaScriptException {
    super(prototype, evaluator);
    // Registered with arity 3 under its own name as a hidden property; each call hands the raw
    // argument array to the subclass's format and wraps the returned Java string in an ESString.
    BuiltinFunctionObject bifo = new BuiltinFunctionObject(functionPrototype, evaluator, "format", 3) {
      private static final long serialVersionUID = 1L;

      @SuppressWarnings("synthetic-access")
      public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
        return new ESString(GTFormat.this.format(arguments));
      }
    };
    putHiddenProperty(bifo.getFunctionName(), bifo);
  }

  protected abstract String format(ESValue[] arguments) throws EcmaScriptException;

}
