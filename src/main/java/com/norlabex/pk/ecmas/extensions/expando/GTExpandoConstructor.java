/*
 * Script-side constructor for expando objects, registered under the GTExpando class name with the
 * evaluator's function prototype; each construction wraps a fresh GTExpandoPrototype in a
 * FESIWrapper bound to this constructor's evaluator.
 */
package com.norlabex.pk.ecmas.extensions.expando;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTExpando;
import com.norlabex.pk.ecmas.common.FESIWrapper;
import com.norlabex.pk.ecmas.extensions.GTBuiltInConstructor;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;

public class GTExpandoConstructor
  extends GTBuiltInConstructor
{
  private static final long serialVersionUID = 5522605874244139185L;
  
  protected GTExpandoConstructor(Evaluator evaluator)
  {
    super(evaluator.getFunctionPrototype(), evaluator, getESClassname(), 0);
  }
  
  /**
   * Exposes the protected constructor through a static factory that returns the new instance as an
   * ESValue.
   */
  public static ESValue initializeContructor(GtEvaluator gtEvaluator)
  {
    return new GTExpandoConstructor(gtEvaluator);
  }
  
  public static String getESClassname()
  {
    return GTExpando.getESClassname();
  }
  
  /**
   * Both thisObject and the arguments are ignored, so every call yields a new, independent expando
   * whatever the script passes.
   */
  public ESObject doConstruct(ESObject thisObject, ESValue[] arguments)
    throws EcmaScriptException
  {
    return new FESIWrapper(new GTExpandoPrototype(), getEvaluator());
  }
}
