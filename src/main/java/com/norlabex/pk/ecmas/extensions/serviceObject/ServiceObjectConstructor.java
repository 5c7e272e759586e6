package com.norlabex.pk.ecmas.extensions.serviceObject;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.ServiceObject;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.RemoteObjectConstructor;
import com.norlabex.pk.ecmas.extensions.RemoteObjectPrototype;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionConstructor;

/**
 * Top level Constructor for the Service Objects
 */
public class ServiceObjectConstructor extends RemoteObjectConstructor {

	private static final long serialVersionUID = 6766679059279734499L;

	/**
	 * Constructs Service Objects of a Service Object definition, creating a ServiceObjectPrototype for each.
	 * 
	 * This class is not normally used directly.  Instead, ServiceObjectConstructor.initializeConstructor() will create a 
	 * constructor for a specific ServiceObject.
	 *  
	 */
	protected ServiceObjectConstructor(ESObject functionPrototype, Evaluator evaluator, 
			RemoteObjectPrototype remoteObjectPrototype, ServiceObject serviceObject) 
	{
		super(functionPrototype, evaluator, remoteObjectPrototype, serviceObject);
	}
	
	@Override
	protected ObjectDefinitionPrototype createPrototype(ESValue[] arguments, ESObject prototype) 
	   throws EcmaScriptException 
	{   	          
	    // Each new service object gets its own ServiceObjectPrototype bound to this constructor,
	    // with the script arguments passed through.
	    return new ServiceObjectPrototype(this, prototype, getEvaluator(), arguments);      
	}
	
	/**
	 * Creates the top-level constructor used for instantiating objects of a Service Object definition.
	 *  
	 * @param  objdef		the Service Object definition
	 * @param  evaluator the Evaluator associated with this GtEvaluator
	 * @return					the resulting {@link ServiceObjectConstructor}
	 */
	public static TypeDefinitionConstructor initializeConstructor(
	    ServiceObject objdef, Evaluator evaluator) 
	{	
	
		// first, get the generic Object and Function prototypes from the evaluator
	    ObjectPrototype objectPrototype = (ObjectPrototype) evaluator.getObjectPrototype();
	    // The casts require the evaluator's standard prototypes to be FESI's ObjectPrototype and
	    // FunctionPrototype.
	    FunctionPrototype functionPrototype = (FunctionPrototype) evaluator.getFunctionPrototype();
	    
	    // create a new, empty RemoteObjectPrototype based on the Object prototype
	    RemoteObjectPrototype remoteObjectPrototype = new ServiceObjectPrototype(objectPrototype, evaluator);

		// The ServiceObjectConstructor can then be created using the top-level objects and the
		// remote object prototype
	    ServiceObjectConstructor constructor = new ServiceObjectConstructor(
	    		functionPrototype, evaluator, remoteObjectPrototype, objdef);
	    
		// Nothing here registers the constructor with the evaluator; making it reachable from
		// script is left to the caller.
		return constructor;
	}
}
