/*
 * Registers a TopBottomDecoration with the FESI engine as a constructor that produces
 * TopBottomDecorationPrototype objects. initializeConstructor fetches the evaluator's Object and
 * Function prototypes, makes a template prototype with no constructor, then wraps the decoration.
 * createPrototype later builds prototypes bound to this constructor and its evaluator.
 */
package com.norlabex.pk.ecmas.extensions.client;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.TopBottomDecoration;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype;

public class TopBottomDecorationConstructor extends TypeDefinitionConstructor
{

	private static final long serialVersionUID = 2104723563913118106L;

	protected TopBottomDecorationConstructor(ESObject functionPrototype, 
				  							 Evaluator evaluator,	
				  							 TopBottomDecorationPrototype userp,
			                                 TopBottomDecoration pdef)
	{
		super(functionPrototype, evaluator, userp,  pdef);
	}
	
	@Override
	protected TypeDefinitionPrototype createPrototype( ESValue[] arguments, ESObject p) throws EcmaScriptException 
	{
		// The script arguments are not used; the new prototype depends only on the given parent
		// object and this constructor.
		return new TopBottomDecorationPrototype(this, p, getEvaluator());
	}
	
	public static TypeDefinitionConstructor initializeConstructor(TopBottomDecoration objdef, Evaluator evaluator) { 

        ObjectPrototype op = (ObjectPrototype) evaluator.getObjectPrototype();
        FunctionPrototype fp = (FunctionPrototype) evaluator.getFunctionPrototype();

        // Null constructor here because the constructor is created on the next line and takes this
        // prototype as input.
        TopBottomDecorationPrototype userp = new TopBottomDecorationPrototype(null, op, evaluator);
        
        return new TopBottomDecorationConstructor(fp, evaluator, userp, objdef);
    }
	  
}
