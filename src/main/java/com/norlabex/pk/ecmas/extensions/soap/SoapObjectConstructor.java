/*
 * Builds the script constructor for a SOAP object definition and routes script method calls to
 * that definition's SOAP procedures. initializeConstructor creates the shared SoapObjectPrototype
 * from the interpreter's Object and Function prototypes, and createPrototype makes a new
 * SoapObjectPrototype for each instance. When a user-defined function's name matches a procedure,
 * a wrapper is returned that forwards the call to callSoapProcedure on the instance; other names
 * go to the superclass. The constructor also holds the endpoint URL and the SOAPAction pattern.
 */
package com.norlabex.pk.ecmas.extensions.soap;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.SoapObject;
import com.norlabex.common.bpd.base.SoapProcedure;
import com.norlabex.pk.ecmas.extensions.FunctionWrapper;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionConstructor;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;

public class SoapObjectConstructor extends ObjectDefinitionConstructor
{

	private static final long serialVersionUID = -3541818959611039140L;

	/* -----------------------------------------------------------------------
	 * 		Fields
	 */

	private URL soapURL = null;
	URL getSoapURL(){
		return soapURL;
	}

	/**
	 * When set, {0} in the pattern is replaced by the method name. For example, "urn:svc#{0}" with
	 * "getQuote" gives "urn:svc#getQuote". When null, the method name itself is the action.
	 */
	MessageFormat soapActionFormat = null;
	String getSoapAction(String methodName)
	throws IllegalArgumentException
	{
		if (soapActionFormat != null)
		{
			Object[] args = { methodName };
			return soapActionFormat.format(args); //throws IllegalArgumentException
		} else {
			return methodName;
		}	
	}
	
	
	protected SoapObjectConstructor(ESObject functionPrototype, Evaluator evaluator, SoapObjectPrototype userp, SoapObject odef)
	{
		super(functionPrototype, evaluator, userp, odef);
		try {
			// If the address cannot be parsed as a URL, soapURL stays null and getSoapURL returns
			// null.
			this.soapURL = new URL (odef.getSoapAddress());// throws MalformedURLException
		} catch (MalformedURLException murle) {
		}		
	}

	protected ObjectDefinitionPrototype createPrototype(ESValue[] arguments, ESObject prototype)
	throws EcmaScriptException
	{
		return new SoapObjectPrototype(this, prototype, getEvaluator(), arguments);	//throws EcmaScriptException
	}

	public static TypeDefinitionConstructor initializeConstructor(SoapObject objdef, Evaluator evaluator) 
	throws EcmaScriptException
	{
		ObjectPrototype op = (ObjectPrototype) evaluator.getObjectPrototype();
		FunctionPrototype fp = (FunctionPrototype) evaluator.getFunctionPrototype();
		SoapObjectPrototype userp = new SoapObjectPrototype(op, evaluator);		
		return new SoapObjectConstructor(fp, evaluator, userp, objdef);
	}
	
	/**
	 * Linear search by exact name. The first match is returned, and null when none matches.
	 * Requires getSoapProcedures to return a non-null array.
	 */
	public SoapProcedure findSoapProcedure(String functionName)
	{
		SoapProcedure[] soapProcedures = getSoapObjdef().getSoapProcedures();
		for (int i = 0; i < soapProcedures.length; i++)
		{
			if (soapProcedures[i].getName().equals(functionName))
			{
				return soapProcedures[i];
			}
		}
		return null;
	}

	private SoapObject getSoapObjdef()
	{
		return (SoapObject)getObjdef();
	}

	public ESValue getInstanceUserDefinedFunction(String functionName, ESValue[] arguments) throws EcmaScriptException
	{
		final SoapProcedure procedure = findSoapProcedure(functionName);
		if (procedure != null)
		{
			// The wrapper keeps the procedure found at lookup time. It forwards the arguments
			// given at call time, not those passed to this lookup.
			return new FunctionWrapper()
			{
				private static final long serialVersionUID = 1L;
	
				public ESValue callFunction(ESObject thisObject,
						ESValue[] arguments) throws EcmaScriptException {
					
					// The procedure can only be called on a SOAP object instance; any other this
					// raises an EcmaScriptException.
					if (thisObject instanceof SoapObjectPrototype)
					{
						SoapObjectPrototype soap = (SoapObjectPrototype)thisObject;
						return soap.callSoapProcedure(procedure, arguments);
					}
					else
					{
						throw new EcmaScriptException("Attempting to invoke Soap Procedure on non soap object");
					}
				}
				
			};
		}
		else
		{
			return super.getInstanceUserDefinedFunction(functionName, arguments);
		}
	}

}
