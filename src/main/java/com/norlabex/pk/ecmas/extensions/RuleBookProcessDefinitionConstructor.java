/*
 * Script constructor for rule book processes. initializeConstructor wires it to the evaluator's
 * object and function prototypes, and createPrototype makes a RuleBookProcessDefinitionPrototype
 * for each construction. That prototype's internalConstructor calls back into
 * getRuleBookSessionType to get the session type for the referenced rule book, and the session
 * type then builds the process's rule book instance.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.RuleBook;
import com.norlabex.common.bpd.base.RuleBookProcess;
import com.norlabex.common.bpd.base.RuleBookReference;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.util.logging.ShipsLog;

class RuleBookProcessDefinitionConstructor extends ProcessDefinitionConstructor
{
  
	private static final long serialVersionUID = -1372914017307744218L;

	protected RuleBookProcessDefinitionConstructor(ESObject functionPrototype,
	    Evaluator evaluator,
	    RuleBookProcessDefinitionPrototype userp,
	    RuleBookProcess pdef)
	{
	  super(functionPrototype, evaluator,
	      userp,
	      pdef);
	}

	/**
	 * @return the session type of the referenced rule book, or null
	 */
	ESValue getRuleBookSessionType() throws EcmaScriptException {
	    // Go get the RuleBookReference
		RuleBookProcess definition = (RuleBookProcess)getTypeDefinition();
		RuleBookReference reference = definition.getRuleBookReference();
		ESValue sessionType = null;
		// Returns null when the process has no reference, the reference resolves to no type, or
		// the type is not a RuleBook; only the last case is logged.
		if (reference != null) {
		    TypeDefinition referenceType = reference.getTypeDefinition();
			if (referenceType != null) {
			    if (referenceType instanceof RuleBook) {
					RuleBook ruleBook = (RuleBook)referenceType;
                    // A rule book named exactly "GTRuleBook" gets a new session type on each call,
                    // while any other rule book goes through lookupSessionType instead.
                    if (ruleBook.getName().equals("GTRuleBook")) {
                        sessionType = getGtEvaluator().newSessionType(ruleBook);
                    } else {
    					sessionType = getGtEvaluator().lookupSessionType(ruleBook);
                    }
				} else {
				    ShipsLog.out.asWarning("Rulebook process [" + getTypeDefinition().getName() + 
                            "] does not reference a Rulebook.");
				}
			}
		}
		return sessionType;
	}
	
    @Override
    protected ObjectDefinitionPrototype createPrototype(ESValue[] arguments, ESObject prototype) throws EcmaScriptException {
        // The construction arguments reach the prototype unchanged, which later scans them for a
        // ProcessDefinitionPrototype to hand to the rule book.
        return new RuleBookProcessDefinitionPrototype(this, prototype, getEvaluator(), arguments);
    }
    
    public static TypeDefinitionConstructor initializeConstructor
      (RuleBookProcess objdef,
        Evaluator evaluator)
    {
      ObjectPrototype op = (ObjectPrototype) evaluator.getObjectPrototype();
      FunctionPrototype fp = (FunctionPrototype) evaluator.getFunctionPrototype();
      RuleBookProcessDefinitionPrototype userp =
       new RuleBookProcessDefinitionPrototype(op,
        evaluator);
      return new RuleBookProcessDefinitionConstructor(fp, evaluator,
        userp, objdef);
    }
    
    public final RuleBookProcess getRuleBookProcess()
	{
	  return (RuleBookProcess) getTypeDefinition();
	}
}
