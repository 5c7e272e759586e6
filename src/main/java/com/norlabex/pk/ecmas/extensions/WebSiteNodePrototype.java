/*
 * Script-side prototype for web site node type definitions. The two-argument constructor, with no
 * constructor object, builds the master prototype; the three-argument constructor builds instances
 * tied to WebSiteNodeConstructor.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

public class WebSiteNodePrototype extends TypeDefinitionPrototype
{
  private static final long serialVersionUID = -4307204258678077345L;

  public WebSiteNodePrototype(WebSiteNodeConstructor constructor, ESObject prototype, Evaluator evaluator)
  {
    super(constructor, prototype, evaluator);
  }

  public WebSiteNodePrototype(ESObject prototype, Evaluator evaluator)
  {
    super(null, prototype, evaluator);
  }

  /**
   * Delegates to the superclass unchanged and returns its result.
   */
  public ESValue callInstanceBuiltInMethod(Evaluator evaluator, ESObject target, String functionname, int functionhash, ESValue[] arguments) throws EcmaScriptException
  {
    ESValue toreturn = null;
    toreturn = super.callInstanceBuiltInMethod(evaluator, target, functionname, functionhash, arguments);
    return toreturn;
  }
}
