/*
 * Wraps a reference field for scripts and keeps the address of the type the field refers to,
 * answering the getTypeReference built-in with that address. Only the constructor that takes an
 * ObjectField resolves the address, through Locator; the other two constructors leave
 * typeReference unset until setTypeReference is called. Built-in calls first try the
 * reference-specific method, and any call it does not handle goes to GTFieldPrototype.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTReferenceField;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.ObjectField;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.base.TypeDefinitionReference;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.systemProperties.SystemProperties;

/**
 * This extends the GTField with appropriate support for javascript.  Taking the
 * definition of the enclosed, wrapped, gtobj, which was provided by the 
 * constructor, GTReferenceFieldConstructor, and injects the necessary functionality into
 * the prototype.
 */
public class GTReferenceFieldPrototype extends GTFieldPrototype {

	private static final long serialVersionUID = 1L;
	/**
	 * Read once when the class loads and shared by every instance.
	 */
	private static boolean verboseLogging = SystemProperties.getValueAsBoolean("session.log.verbose");
	private String typeReference;
	
	public GTReferenceFieldPrototype(GTReferenceFieldConstructor constructor, ESObject prototype, Evaluator evaluator) throws EcmaScriptException
	{
		super(constructor, prototype, evaluator);
	}
	
	public GTReferenceFieldPrototype(ESObject prototype, Evaluator evaluator) 
	{
		super(prototype, evaluator);
	}
	
	public GTReferenceFieldPrototype(GTReferenceFieldConstructor constructor, ESObject prototype, Evaluator evaluator, ObjectField fieldDef)throws EcmaScriptException 
	{
		super(constructor, prototype, evaluator, fieldDef);
		TypeDefinitionReference reference = fieldDef.getTypeDefinition();
		TypeDefinition typeDefinition = reference.getTypeDefinition();
		// A reference whose type cannot be resolved in scope stores "unknown", so getTypeReference
		// still returns a string.
		if(typeDefinition != null)
		{
			String typeDefinitionAddress = Locator.getTypeDefinitionAddress(typeDefinition);
			this.setTypeReference(typeDefinitionAddress);
		}
		else
		{
			this.setTypeReference("unknown");
			if(verboseLogging) {ShipsLog.out.asDebug("Introspection of field could not find the type " + reference.getName() + " in scope.");}
		}
	}
	
	public void setTypeReference(String typeReference) 
	{
		this.typeReference = typeReference;
	}

	public String getTypeReference() 
	{
		return typeReference;
	}

	protected ESValue callGTReferenceInstanceMethod(String methodName, int hash, ESValue[] arguments) 
	{
		ESValue retval = null;
		// The cheap hash test runs first; the name check guards against collisions. The arguments
		// are not used.
		if(hash == GTReferenceField.esIMgetTypeReferenceHash && methodName.equals("getTypeReference"))
		{
			retval = new ESString(this.typeReference);
		}
		// Null means the method was not handled here, which tells callInstanceBuiltInMethod to
		// delegate.
		return retval;
	}

	@Override
	public ESValue callInstanceBuiltInMethod
	(Evaluator evaluator, ESObject thisObject, String methodName, int hash, ESValue[] arguments)
	throws EcmaScriptException
	{
		ESValue retval = null;
		// The reference-specific method is tried first, so getTypeReference is answered here and
		// never reaches the superclass.
		retval = callGTReferenceInstanceMethod(methodName, hash, arguments);
		if (retval == null) {
			retval = ESUndefined.theUndefined;
			retval = super.callInstanceBuiltInMethod(evaluator, thisObject, methodName, hash, arguments);
		}
		return retval;
	}
}
