/*
 * Script constructor for GTDisplayMessage objects that also carries a static clearAll function.
 * initializeConstructor builds the master prototype and a separate static IDisplayMessage, both
 * GTDisplayMessageImplementation instances created with group id -1, then registers clearAll on
 * the constructor object. Each `new GTDisplayMessage()` asks the kernel session for the next
 * display-message group id, so every script-created message gets its own group. Type matching uses
 * the class name from GTDisplayMessage.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTDisplayMessage;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.common.IKernelSession;
import com.norlabex.pk.ecmas.extensions.util.ArgumentConvert;

public class GTDisplayMessageConstructor
	extends DataGraphCallableObjectPrototype
{
	private static final long serialVersionUID = 6962683197595919993L;
	private GTDisplayMessagePrototype masterPrototype;
	private IDisplayMessage displayMessageStatic;
	
	protected GTDisplayMessageConstructor(
			ESObject functionPrototype,
			GTDisplayMessagePrototype masterPrototype,
			Evaluator evaluator,
			IDisplayMessage displayMessage)
	{
		super(functionPrototype, evaluator);
		this.masterPrototype = masterPrototype;
		this.displayMessageStatic = displayMessage;
		
	}
	
	public static GTDisplayMessageConstructor initializeConstructor(GtEvaluator evaluator, ObjectPrototype objectPrototype)
	{
		try 
		{
			GTDisplayMessagePrototype prototype = new GTDisplayMessagePrototype(objectPrototype, evaluator,
					new GTDisplayMessageImplementation(-1));
			IDisplayMessage staticDisplayMessage = new GTDisplayMessageImplementation(-1);
			GTDisplayMessageConstructor staticObject = new GTDisplayMessageConstructor(objectPrototype, prototype,
					evaluator, staticDisplayMessage);

			// Runs after the constructor object exists, because clearAll is put on that object and
			// uses its displayMessageStatic.
			staticObject.registerStaticFunctions(prototype, evaluator);				
			
			return staticObject; 
		} 
		catch (EcmaScriptException e)
		{
			// The checked exception is rethrown unchecked, keeping only its message text.
			throw new RuntimeException(e.getMessage());
		}
	}
	
	private void registerStaticFunctions(ESObject prototype, Evaluator evaluator)
	throws EcmaScriptException
	{
		putFunction(new BuiltinFunctionObject(prototype, evaluator, "clearAll", 0) // Clear All
		{
			private static final long serialVersionUID = 1165812934772381962L;

			@Override
			public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
			{
				IClient client = ((GtEvaluator)getEvaluator()).getClientInterface();
				// The client is checked before the argument count, so a missing client is reported
				// even when arguments are also wrong.
				if (client == null)
					throw new EcmaScriptException("There is no client.");
				
				// The minimum and maximum are both 0, so clearAll accepts no arguments.
				ArgumentConvert.checkNumberOfArguments(arguments.length, 0, 0);
				
				displayMessageStatic.clearAll(client);
				return ESUndefined.theUndefined;
			}
		});
	}

	@Override
	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments)
	throws EcmaScriptException
	{
		if (arguments.length > 0)
			throw new EcmaScriptException("No constructor arguments expected.");

		GtEvaluator gtEvaluator = (GtEvaluator)getEvaluator();

		IKernelSession kernelSession = (IKernelSession)gtEvaluator.getKernelSession();
		// Each construction advances the session's group counter, so two messages never share a
		// group id from this path.
		int groupId = kernelSession.getNextDisplayMessageGroupId();
		return new GTDisplayMessagePrototype(masterPrototype, gtEvaluator,
				new GTDisplayMessageImplementation(groupId));
	}

	@Override
	public String getIdentifiableName()
	{
		return GTDisplayMessage.getESClassname();
	}

	public static boolean matchesTypename(String name, int hash)
	{
		return (hash == esClassNameHash) && name.equals(esClassName);
	}

	/**
	 * Static fields initialise in textual order, so this name must stay above esClassNameHash,
	 * which is derived from it.
	 */
	private static final String esClassName = GTDisplayMessage.getESClassname();
	private static final int esClassNameHash = esClassName.hashCode(); 
}
