package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.WebSiteNode;

public class WebSiteNodeConstructor extends TypeDefinitionConstructor
{
  private static final long serialVersionUID = 2374508315024873161L;

  protected WebSiteNodeConstructor(ESObject functionPrototype, Evaluator evaluator, WebSiteNodePrototype userp, WebSiteNode pdef)
  {
    super(functionPrototype, evaluator, userp, pdef);
  }

  /**
   * Ignores thisObject and arguments. Each call creates a fresh instance chained to the master
   * prototype.
   */
  public ESObject doConstruct(ESObject thisObject, ESValue[] arguments, ESObject prototype)
  {
    return new WebSiteNodePrototype(this, getMasterPrototype(), getEvaluator());
  }

  /**
   * <p>
   * Initialize a constructor for the given type definition.
   * </p>
   * @param objdef the object definition.
   * @param evaluator the evaluator.
   * @return an EcmaScript function.
   */
  public static TypeDefinitionConstructor initializeConstructor(WebSiteNode objdef, Evaluator evaluator)
  {
    /* Get the Object prototype object. (Prototypes of objects inherit from the object prototype.) */
    ObjectPrototype op = (ObjectPrototype) evaluator.getObjectPrototype();

    /* Get the Function prototype object. (Prototypes of functions inherit from the function prototype.) */
    FunctionPrototype fp = (FunctionPrototype) evaluator.getFunctionPrototype();

    /* Create the prototype object. All classes inherit from Prototype. */
    WebSiteNodePrototype userp = new WebSiteNodePrototype(op, evaluator);

    /* Create the constructor object.  This is the object that will be bound to the class name, and used to instantiate instances. */
    WebSiteNodeConstructor constructor = new WebSiteNodeConstructor(fp, evaluator, userp, objdef);
    // The prototype inherits from the Object prototype, and the constructor from the Function
    // prototype. No superclass is considered for web site nodes.
    return constructor;
  }
}
