/*
 * Makes a WebPlatformConfigurationDefinition available to the FESI engine through the
 * platform-configuration constructor base class, with WebPlatformConfigurationDefinitionPrototype
 * as its prototype type. initializeConstructor sets up a template prototype over the evaluator's
 * Object prototype and hands it, with the definition, to the constructor. createPrototype then
 * produces further prototypes tied to this constructor.
 */
package com.norlabex.pk.ecmas.extensions.client;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.WebPlatformConfigurationDefinition;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype;

public class WebPlatformConfigurationDefinitionConstructor extends PlatformConfigurationDefinitionConstructor
{

	private static final long serialVersionUID = -5655753694708089627L;

	protected WebPlatformConfigurationDefinitionConstructor(ESObject functionPrototype, 
				  				   Evaluator evaluator,
				  				   WebPlatformConfigurationDefinitionPrototype userp,
			                       WebPlatformConfigurationDefinition pdef)
	{
		super(functionPrototype, evaluator, userp,  pdef);
	}
	
	@Override
	protected TypeDefinitionPrototype createPrototype( ESValue[] arguments, ESObject p) throws EcmaScriptException 
	{
		// Each call builds a fresh prototype over the given parent and ignores the script
		// arguments.
		return new WebPlatformConfigurationDefinitionPrototype(this, p, getEvaluator());
	}
	
	public static TypeDefinitionConstructor initializeConstructor(WebPlatformConfigurationDefinition objdef, Evaluator evaluator) { 

        ObjectPrototype op = (ObjectPrototype) evaluator.getObjectPrototype();
        FunctionPrototype fp = (FunctionPrototype) evaluator.getFunctionPrototype();

        // No constructor is passed yet, since the constructor itself is built next from this
        // prototype.
        WebPlatformConfigurationDefinitionPrototype userp = new WebPlatformConfigurationDefinitionPrototype(null, op, evaluator);
  
        
        return new WebPlatformConfigurationDefinitionConstructor(fp, evaluator, userp, objdef);
    }
	  
}
