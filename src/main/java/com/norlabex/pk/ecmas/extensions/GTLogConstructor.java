package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTLog;

/**
 * Script constructor for the GTLog type that pairs a GTLogPrototype with its GTLog definition.
 */
public class GTLogConstructor extends ObjectDefinitionConstructor {

	private static final long serialVersionUID = 4186551980381946044L;

	public GTLogConstructor(ESObject functionPrototype, Evaluator evaluator, GTLogPrototype glp, GTLog log) {
		super(functionPrototype, evaluator, glp, log);
	}

	/**
	 * Builds the prototype and the constructor from the evaluator's own object and function
	 * prototypes.
	 */
	public static TypeDefinitionConstructor initializeConstructor(GTLog objdef, Evaluator evaluator) {
		ObjectPrototype op = (ObjectPrototype) evaluator.getObjectPrototype();
		FunctionPrototype fp = (FunctionPrototype) (evaluator.getFunctionPrototype());
		GTLogPrototype userp = new GTLogPrototype(op, evaluator, objdef);
		return new GTLogConstructor(fp, evaluator, userp, objdef);
	}

  protected ObjectDefinitionPrototype createPrototype(ESValue[] arguments, ESObject prototype) throws EcmaScriptException
  {
    // Each script construction gets a new prototype that carries the call arguments.
    return new GTLogPrototype(this, prototype, getEvaluator(), arguments);
  }
  
  /**
   * Test if this class knows how to handle a broad type name that was used by ECMA script.
   * Call this routine to find out whether the methods in this class will is intended to handle
   * that requested TypeName.
   * @param propertyName - the name of the property (broad name of the Type)
   * @param hash - the hash value of the String representing the name of the property
   * @return true if this class believes it can handle that broad type name
   */
  public static boolean matchesTypename(String propertyName, int hash) {
    // The hash is compared before the name, as in the other extensions.
    return hash == GTLog.getESClassname().hashCode() && GTLog.getESClassname().equals(propertyName);
  }

  // Without a log definition no constructor can be built.
  public static GTLogConstructor initializeConstructor(GtEvaluator evaluator, ObjectPrototype prototype) {
    // Always returns null, so callers must check the result before using it.
    return null;
  }
}
