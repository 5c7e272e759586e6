/*
 * Exposes a RuleBook type definition to scripts as a constructor. initializeConstructor builds it
 * from the evaluator's function prototype and a fresh RuleBookPrototype. Each script construction
 * then returns a RuleBookPrototypeReference tied to this constructor, its master prototype and the
 * stored RuleBook.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.RuleBook;

public class RuleBookConstructor extends
RecordDefinitionConstructor {

    private static final long serialVersionUID = -8849517763170730919L;

	protected RuleBookConstructor(ESObject functionPrototype, 
			Evaluator evaluator, RuleBookPrototype userp, RuleBook objdef) {
		super(functionPrototype, evaluator, userp, objdef);
	}
	   
	@Override
	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments, ESObject prototype)
	throws EcmaScriptException
	{
	  // The arguments and the prototype passed in are ignored, so every call yields a new
	  // reference over the same RuleBook.
	  return new RuleBookPrototypeReference(this,
	    getMasterPrototype(), getEvaluator(), 
	    (RuleBook) getTypeDefinition());
	}
    
    public static TypeDefinitionConstructor initializeConstructor(RuleBook
        objdef,
      Evaluator evaluator)
    {
      ObjectPrototype op = (ObjectPrototype) evaluator.getObjectPrototype();
      FunctionPrototype fp = (FunctionPrototype) evaluator.getFunctionPrototype();
      RuleBookPrototype userp = new RuleBookPrototype(op,
        evaluator);
      return new RuleBookConstructor(fp, evaluator,
        userp, objdef);
    }
    
    public final RuleBook getRuleBook()
	{
	  return (RuleBook) getTypeDefinition();
	}
}
