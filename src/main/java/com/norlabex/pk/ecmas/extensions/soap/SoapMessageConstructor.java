package com.norlabex.pk.ecmas.extensions.soap;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.SoapMessage;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionConstructor;

public class SoapMessageConstructor extends ObjectDefinitionConstructor {

	/**
	 * Generated serial ID
	 */
	private static final long serialVersionUID = -5569207420991421876L;

	protected SoapMessageConstructor(ESObject functionPrototype, Evaluator evaluator, ESObject userp, SoapMessage odef)
	{
		super(functionPrototype, evaluator, userp, odef);
	}


	public static TypeDefinitionConstructor initializeConstructor(SoapMessage objdef, Evaluator evaluator) throws EcmaScriptException 
	{
		// Ok, get the Master Instance off of the session.
		ESObject superclass = null;
		// The superclass constructor comes from the session only when a superclass record
		// definition exists. Otherwise fresh base prototypes are used.
		if (objdef.getSuperclass() != null && objdef.getSuperclass().getRecordDefinition() != null) 
		{
			superclass = (SoapMessageConstructor)((GtEvaluator)evaluator).lookupSessionType(objdef.getSuperclass().getRecordDefinition());
		}
		
		SoapMessageConstructor constructor = null;
		if (superclass != null) 
		{
			// The superclass constructor serves as both the function prototype and the master
			// prototype.
			constructor = new SoapMessageConstructor(superclass, evaluator, superclass, objdef);
		} 
		else 
		{
			ObjectPrototype op = (ObjectPrototype)evaluator.getObjectPrototype();
			FunctionPrototype fp = (FunctionPrototype)evaluator.getFunctionPrototype();
			SoapMessagePrototype userp = new SoapMessagePrototype(op, evaluator);
			constructor = new SoapMessageConstructor(fp, evaluator, userp, objdef);
		}
		
		return constructor;
	}
	

	/**
	 * See FESI.Data.ESObject#doConstruct().  
	 * Override this to handle superclasses.
	 */
	@Override
	public ESObject doConstruct() throws EcmaScriptException
	{
		// What would you get if you layered the exact same code as the
		// else clause on top of itself?  That's what this does.
		ESObject superclass = null;
		if (getMasterPrototype() instanceof SoapMessageConstructor) 
		{
			// Recursion builds one prototype per superclass level, down to the base class's master
			// prototype. Each level is created through doConstructAsSuper.
			superclass = ((SoapMessageConstructor)getMasterPrototype()).doConstructAsSuper();
		} 
		else 
		{
			superclass = getMasterPrototype();
		}
		
		SoapMessagePrototype theUD = new SoapMessagePrototype(this, superclass, getEvaluator());
		
		// Yep, this necessary for superclasses but not the base class
		if (getMasterPrototype() instanceof SoapMessageConstructor) 
		{
			((SoapMessagePrototype) superclass).setTheThis(theUD);
		}
		// Run the constructor function on the new instance right away.
		theUD.callFunction(theUD, new ESObject[0]);
		
		return theUD;
	}
	

	
	@Override
	protected SoapMessagePrototype createPrototype(ESValue[] arguments, ESObject superclass) throws EcmaScriptException {
		return new SoapMessagePrototype(this, superclass, getEvaluator(), arguments);
	}
	
	/**
	 * Builds the same chain as doConstruct but runs no constructor function and sets no back link.
	 * Only the outermost instance does those, once.
	 */
	private ESObject doConstructAsSuper() throws EcmaScriptException {
		ESObject superclass = null;
		if (getMasterPrototype() instanceof SoapMessageConstructor) 
		{
			superclass = ((SoapMessageConstructor)getMasterPrototype()).doConstructAsSuper();
		} 
		else 
		{
			superclass = getMasterPrototype();
		}
		
		return new SoapMessagePrototype(this, superclass, getEvaluator());
	}
}
