/*
 * Publishes a WebStyleInformationDefinition to the FESI engine as a constructor whose prototypes
 * are WebStyleInformationDefinitionPrototype objects. initializeConstructor gets the evaluator's
 * Object and Function prototypes, builds a template prototype with no constructor, and wraps the
 * definition. createPrototype afterwards makes prototypes linked to this constructor and its
 * evaluator.
 */
package com.norlabex.pk.ecmas.extensions.client;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.WebStyleInformationDefinition;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype;

public class WebStyleInformationDefinitionConstructor extends TypeDefinitionConstructor
{

	private static final long serialVersionUID = -4414261043846155631L;

	protected WebStyleInformationDefinitionConstructor(ESObject functionPrototype, 
				  				   Evaluator evaluator,
				  				   WebStyleInformationDefinitionPrototype userp,
			                       WebStyleInformationDefinition pdef)
	{
		super(functionPrototype, evaluator, userp,  pdef);
	}
	
	@Override
	protected TypeDefinitionPrototype createPrototype( ESValue[] arguments, ESObject p) throws EcmaScriptException 
	{
		return new WebStyleInformationDefinitionPrototype(this, p, getEvaluator());
	}

	public static TypeDefinitionConstructor initializeConstructor(WebStyleInformationDefinition objdef, Evaluator evaluator) { 

        // Both casts fail with ClassCastException if the evaluator supplies prototypes of other
        // classes.
        ObjectPrototype op = (ObjectPrototype) evaluator.getObjectPrototype();
        FunctionPrototype fp = (FunctionPrototype) evaluator.getFunctionPrototype();

        // The two-argument prototype constructor leaves the constructor unset, because this
        // constructor cannot exist before its template prototype.
        WebStyleInformationDefinitionPrototype userp = new WebStyleInformationDefinitionPrototype(op, evaluator);
        
        
        return new WebStyleInformationDefinitionConstructor(fp, evaluator, userp, objdef);
    }
	  
}
