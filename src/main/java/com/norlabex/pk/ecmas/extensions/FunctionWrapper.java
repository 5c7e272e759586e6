/*
 * Base for ESValue objects that stand for a function. Subclasses implement callFunction, while the
 * other value methods return null, false or 0, so a wrapper carries no description, type string,
 * primitive or Java form.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.ValueDescription;
import FESI.Exceptions.EcmaScriptException;

/**
 * Class used to wrap references to functions.
 */
public abstract class FunctionWrapper extends ESValue {
   private static final long serialVersionUID = 1L;

   /**
    * Runs the wrapped function with the given this object and arguments and returns its result.
    */
   public abstract ESValue callFunction(ESObject thisObject, ESValue[] args) throws EcmaScriptException;

   public ValueDescription getDescription(String name) {
      return null;
   }

   @Override
   public int getTypeOf() {
      return 0;
   }

   @Override
   public String getTypeofString() {
      return null;
   }

   @Override
   public boolean isComposite() {
      return false;
   }

   @Override
   public boolean isPrimitive() {
      return false;
   }

   @Override
   public String toDetailString() {
      return null;
   }

   public ESValue toESPrimitive() throws EcmaScriptException {
      return null;
   }

   public ESValue toESPrimitive(int hint) throws EcmaScriptException {
      return null;
   }

   @Override
   public Object toJavaObject() {
      return null;
   }
}
