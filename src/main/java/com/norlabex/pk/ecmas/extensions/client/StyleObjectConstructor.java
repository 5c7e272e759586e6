/*
 * Exposes a StyleObject definition to the FESI script engine as a constructor whose objects use
 * StyleObjectPrototype. initializeConstructor builds a template prototype over the evaluator's
 * Object prototype, then builds the constructor over its Function prototype. createPrototype later
 * makes each further prototype with this constructor attached.
 */
package com.norlabex.pk.ecmas.extensions.client;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.StyleObject;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype;

public class StyleObjectConstructor extends TypeDefinitionConstructor
{

	private static final long serialVersionUID = -5806663272605398291L;

	protected StyleObjectConstructor(ESObject functionPrototype, 
				  					 Evaluator evaluator,
				  					 StyleObjectPrototype userp,
			                         StyleObject pdef)
	{
		super(functionPrototype, evaluator, userp,  pdef);
	}
	
	@Override
	protected TypeDefinitionPrototype createPrototype( ESValue[] arguments, ESObject p) throws EcmaScriptException 
	{
		return new StyleObjectPrototype(this, p, getEvaluator());
	}

	 
	public static TypeDefinitionConstructor initializeConstructor(StyleObject objdef, Evaluator evaluator) { 

        // Both casts throw ClassCastException if the evaluator hands back prototypes of other
        // classes.
        ObjectPrototype op = (ObjectPrototype) evaluator.getObjectPrototype();
        FunctionPrototype fp = (FunctionPrototype) evaluator.getFunctionPrototype();

        // The template prototype gets a null constructor because the constructor takes this
        // prototype as an argument and does not exist yet.
        StyleObjectPrototype userp = new StyleObjectPrototype(null,op, evaluator);
  
        
        return new StyleObjectConstructor(fp, evaluator, userp, objdef);
    }
	  
}
