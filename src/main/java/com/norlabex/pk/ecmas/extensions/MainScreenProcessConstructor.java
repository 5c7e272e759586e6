/*
 * Builds script objects for a main screen process definition and finds the constructor for the
 * form the definition links to. `initializeConstructor` makes a master
 * `MainScreenProcessPrototype` on the evaluator's object prototype and wraps it with the
 * definition. `createPrototype` produces a fresh prototype for each script construction.
 * `MainScreenProcessPrototype.internalConstructor` calls `getFormType` after it has set the
 * definition's form reference.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.Form;
import com.norlabex.common.bpd.base.FormReference;
import com.norlabex.common.bpd.base.MainScreenProcess;

public class MainScreenProcessConstructor extends ProcessDefinitionConstructor   {
	private static final long serialVersionUID = -7564391272184604684L;


	protected MainScreenProcessConstructor(ESObject functionPrototype,
    		Evaluator evaluator, 
    		MainScreenProcessPrototype userp,
    		MainScreenProcess pdef){
    	super(functionPrototype, evaluator, userp, pdef);    	
    }

    final MainScreenProcess getMainScreenProcess(){
    	return (MainScreenProcess) getTypeDefinition() ;
    }

    /**
     * Follows definition, then form reference, then form, and asks the evaluator for that form's
     * session type. A missing link at any step gives null.
     */
    FormConstructor getFormType() throws EcmaScriptException{
    	ESValue sessionType = null;
	    MainScreenProcess pdef =  getMainScreenProcess();
    	FormReference formReference = pdef.getFormReference();
    	if (formReference != null){
    		Form form = formReference.getForm();
    		if (form != null){
    			sessionType = getGtEvaluator().lookupSessionType(form);
    		}
    	}
    	// `instanceof` is false for null, so this test covers both "not found" and "found but not
    	// a form constructor". Callers therefore only need a null check.
    	if (!(sessionType instanceof FormConstructor)){
    		sessionType = null;
    	}
		return (FormConstructor) sessionType;
    }


	@Override
   protected ObjectDefinitionPrototype createPrototype(ESValue[] arguments, ESObject prototype)
	throws EcmaScriptException {
		return new MainScreenProcessPrototype(this, prototype, getEvaluator(), arguments );
	}

    /**
    * Creates a type constructor from an object definition
    */
    public static TypeDefinitionConstructor initializeConstructor(
    		MainScreenProcess objdef, 
    		Evaluator evaluator
    ) {
		// These casts require the evaluator's prototypes to be the FESI `ObjectPrototype` and
		// `FunctionPrototype` classes.
		ObjectPrototype op = (ObjectPrototype) evaluator.getObjectPrototype();
		FunctionPrototype fp = (FunctionPrototype) evaluator.getFunctionPrototype();
		MainScreenProcessPrototype userp = new MainScreenProcessPrototype(op, evaluator);
		return new MainScreenProcessConstructor(fp, evaluator, userp, objdef);
	}

}
