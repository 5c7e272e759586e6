/*
 * Supplies the constructor for client object definitions, building on the service object
 * constructor. New instances are ClientObjectPrototype objects made through createPrototype.
 * Method lookup on an instance first checks the definition's remote procedures and routes a match
 * to the receiving GTActiveXControl. Any other name is passed to the inherited lookup.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.ClientObject;
import com.norlabex.common.bpd.base.RemoteProcedure;
import com.norlabex.pk.ecmas.extensions.serviceObject.ServiceObjectConstructor;

public class ClientObjectConstructor extends ServiceObjectConstructor
{
	private static final long serialVersionUID = -4579329769401178940L;

	protected ClientObjectConstructor(ESObject functionPrototype,
									  Evaluator evaluator,
									  ClientObjectPrototype userp,
									  ClientObject odef)
	{
		super(functionPrototype, evaluator, userp, odef);
	}

	@Override
	protected ObjectDefinitionPrototype createPrototype(ESValue[] arguments, ESObject superclass) throws EcmaScriptException
	{
		return new ClientObjectPrototype(this, superclass, getEvaluator(), arguments);
	}

	/**
	 * Creates the template prototype from the evaluator's object prototype and wraps it, together
	 * with the definition, in a constructor based on the function prototype.
	 */
	public static TypeDefinitionConstructor initializeConstructor(ClientObject objdef, Evaluator evaluator)
	{
		ObjectPrototype op = (ObjectPrototype) evaluator.getObjectPrototype();
		FunctionPrototype fp = (FunctionPrototype) evaluator.getFunctionPrototype();
		ClientObjectPrototype userp = new ClientObjectPrototype(op, evaluator);
		return new ClientObjectConstructor(fp, evaluator, userp, objdef);
	}

	@Override
	public ESValue getInstanceUserDefinedFunction(String functionName, ESValue [] arguments) throws EcmaScriptException
	{
		RemoteProcedure procedure = findRemoteProcedure(functionName);

		if (procedure != null)
		{
			return new FunctionWrapper()
			{
				static final private long serialVersionUID = 1L;

				@Override
				public ESValue callFunction(ESObject thisObject,
											ESValue[] arguments) throws EcmaScriptException
				{
					// The procedure can only run on a GTActiveXControl receiver; any other object,
					// including null, raises an EcmaScriptException.
					if (thisObject instanceof GTActiveXControl)
					{
						GTActiveXControl remote = (GTActiveXControl) thisObject;
						return remote.callProcedure(procedure, arguments);
					}
					else
					{
						throw new EcmaScriptException("Attempting to invoke Client Procedure on non remote object");
					}
				}
			};
		}
		else
		{
			// Names with no matching remote procedure fall back to the service object lookup.
			return super.getInstanceUserDefinedFunction(functionName, arguments);
		}
	}

}
