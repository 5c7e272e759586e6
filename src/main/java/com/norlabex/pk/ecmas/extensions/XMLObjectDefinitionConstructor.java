package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.XMLObjectDefinition;

public class XMLObjectDefinitionConstructor extends ObjectDefinitionConstructor
{
  private static final long serialVersionUID = -7412474873779094465L;

  protected XMLObjectDefinitionConstructor(ESObject functionPrototype, Evaluator evaluator, ESObject userp, XMLObjectDefinition odef)
  {
    super(functionPrototype, evaluator, userp, odef);
  }

  /**
   * <p>
   * Initialize a constructor for the given type definition.
   * </p>
   * @param objdef the object definition.
   * @param evaluator the evaluator.
   * @return an EcmaScript function.
   */
  public static TypeDefinitionConstructor initializeConstructor(XMLObjectDefinition objdef, Evaluator evaluator) throws EcmaScriptException
  {
    // With a resolvable superclass, the superclass constructor serves as both function prototype
    // and master prototype, so instances chain through it. The evaluator must be a GtEvaluator.
    // Otherwise plain Object and Function prototypes are used.
    ESObject superclass = null;
    if (objdef.getSuperclass() != null && objdef.getSuperclass().getRecordDefinition() != null)
      superclass = (XMLObjectDefinitionConstructor) ((GtEvaluator) evaluator).lookupSessionType(objdef.getSuperclass().getRecordDefinition());
    XMLObjectDefinitionConstructor constructor = null;
    if (superclass != null)
    {
      constructor = new XMLObjectDefinitionConstructor(superclass, evaluator, superclass, objdef);
    }
    else
    {
      /* Get the Object prototype object. (Prototypes of objects inherit from the object prototype.) */
      ObjectPrototype op = (ObjectPrototype) evaluator.getObjectPrototype();
      /* Get the Function prototype object. (Prototypes of functions inherit from the function prototype.) */
      FunctionPrototype fp = (FunctionPrototype) evaluator.getFunctionPrototype();
      /* Create the prototype object. All classes inherit from Prototype. */
      XMLObjectDefinitionPrototype userp = new XMLObjectDefinitionPrototype(op, evaluator);
      /* Create the constructor object.  This is the object that will be bound to the class name, and used to instantiate instances. */
      constructor = new XMLObjectDefinitionConstructor(fp, evaluator, userp, objdef);
    }
    return constructor;
  }

  /**
   * @see FESI.Data.ESFunction#doConstruct()
   */
  public ESObject doConstruct() throws EcmaScriptException
  {
    // Builds the superclass chain first, recursively for each ancestor. Only then is the new
    // instance created.
    ESObject superclass = null;
    if (getMasterPrototype() instanceof XMLObjectDefinitionConstructor)
    {
      superclass = ((XMLObjectDefinitionConstructor) getMasterPrototype()).doConstructAsSuper();
    }
    else
    {
      superclass = getMasterPrototype();
    }
    XMLObjectDefinitionPrototype theUD = new XMLObjectDefinitionPrototype(this, superclass, getEvaluator());
    if (getMasterPrototype() instanceof XMLObjectDefinitionConstructor)
      ((XMLObjectDefinitionPrototype)superclass).setTheThis(theUD);
    // call the function....
    theUD.callFunction(theUD, new ESObject[0]);
    return theUD;
  }
  /**
   * Create a new Prototype object. Can be overridden to provide other subclasses.
   * @param arguments The arguments to be passed to the function
   * @param superclass The superclass prototype
   * @return a new prototype object.
   * @throws FESI.Exceptions.EcmaScriptException Thrown if internal problem occurs
   */
  protected XMLObjectDefinitionPrototype createPrototype(ESValue[] arguments, ESObject superclass) throws EcmaScriptException
  {
    return new XMLObjectDefinitionPrototype(this, superclass, getEvaluator(), arguments);
  }

  /**
   * Builds a superclass instance without running its body or setting a back link. Only the
   * outermost doConstruct does those.
   */
  private ESObject doConstructAsSuper() throws EcmaScriptException
  {
    ESObject superclass = null;
    if (getMasterPrototype() instanceof XMLObjectDefinitionConstructor)
    {
      superclass = ((XMLObjectDefinitionConstructor) getMasterPrototype()).doConstructAsSuper();
    }
    else
    {
      superclass = getMasterPrototype();
    }
    return new XMLObjectDefinitionPrototype(this, superclass, getEvaluator());
  }
}
