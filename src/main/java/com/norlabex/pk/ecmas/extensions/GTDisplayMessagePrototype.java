/*
 * Exposes a script-callable display message object. Its clear and addMessages functions look up
 * the evaluator's current client, check and sort the script arguments, and pass them to the
 * IDisplayMessage given at construction. Every function registered on one prototype shares that
 * single delegate. Each call throws an EcmaScriptException when there is no client or the
 * arguments do not fit, and otherwise returns undefined.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTDisplayMessage;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.extensions.util.ArgumentConvert;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

public class GTDisplayMessagePrototype extends DataGraphCallableObjectPrototype 
{
    	/**
	 * Add serial uid to stop warning.
	 */
	private static final long serialVersionUID = 8186978535608250603L;
        
        /**
         * IDisplayMessage instance managed by this class.
         */
        private IDisplayMessage displayMessageInstance;
        
	/**
	 * Construct a display message prototype that delegates to the given IDisplayMessage.
	 * @throws EcmaScriptException 
	 */
	public GTDisplayMessagePrototype(ESObject prototype, Evaluator evaluator, IDisplayMessage displayMessage)
        		throws EcmaScriptException
	{
		
		super(prototype, evaluator);
                // Stored as given. The registered functions only dereference it when a script
                // calls them, so a null delegate would show up at call time rather than here.
                displayMessageInstance = displayMessage;
                // Adds clear and addMessages to this object through putFunction, giving them the
                // same prototype and evaluator that the superclass received.
                registerInstanceFunctions(prototype, evaluator);
	}	
        
        /**
	 * Fetch the blaq/script name of this object
         * @return The blaq/script name of this object
	 */
	public String getIdentifiableName() 
        {
		
		// The script class name comes from the shared GTDisplayMessage definition; this object
		// holds no name of its own.
		return GTDisplayMessage.getESClassname();	
	}
        
	/**
	 * Register all the member functions for the display message prototype.
	 * @param prototype Prototype for the display message.
	 * @param evaluator Evaluator to use.
	 * @throws EcmaScriptException 
	 */
	private void registerInstanceFunctions(ESObject prototype, 
			                               Evaluator evaluator) throws EcmaScriptException 
	{	
		/* 
		 * Create the clear function.
		 */
		putFunction(
			new BuiltinFunctionObject(prototype, evaluator, "clear", 1)
                {
			/**
			 * Add serial uid to stop warning.
			 */
			private static final long serialVersionUID = 1165812934772381962L;

			/**
			 * @see FESI.Data.BuiltinFunctionObject#callFunction(FESI.Data.ESObject, FESI.Data.ESValue[])
			 */
			public ESValue callFunction(ESObject thisObject, ESValue[] arguments)
					throws EcmaScriptException 
			{
				/*
				 * Ensure there is a client.
				 */
				GtEvaluator gtEval = (GtEvaluator)getEvaluator();
				// The client is fetched from the evaluator on each call rather than cached, so the
				// function acts on whichever client the evaluator holds at that moment. The cast
				// assumes the evaluator is a GtEvaluator.
				IClient client = gtEval.getClientInterface();
				if (client == null)
				{
					// The client is checked before the argument count, so a call with no client
					// fails with this message even when its arguments are also wrong.
					throw new EcmaScriptException("There is no client.");
				}
				
				// The bounds 0 and 1 match the two branches below. If any other count got past
				// this check, neither branch would run and the call would return undefined without
				// clearing anything.
				ArgumentConvert.checkNumberOfArguments(arguments.length, 0, 1);
				
				if (arguments.length == 0)
				{
					// With no argument, the delegate's whole-object clear overload is used.
					// Clearing by a form alone is not offered here; only a form control can be
					// passed.
					displayMessageInstance.clear(client);
				}
				else if (arguments.length == 1)
				{
					// The type is tested here so that a form reference or a plain value gets this
					// script-level message instead of whatever the converter would raise.
					if (!(arguments[0] instanceof GTFormControl))
					{
						throw new EcmaScriptException(
						"Message(s) can only removed from a form control.");
					}
					
					final GTFormControl formControl = 
						ArgumentConvert.getArgumentAsGTFormControl(arguments, 0);
					displayMessageInstance.clear(client, formControl);
				}
				
				// clear gives the script no result; undefined is returned on every path that does
				// not throw.
				return ESUndefined.theUndefined;
			}
		});
                
                /*
                 * Create the add message function.
                 */
                putFunction(
                    new BuiltinFunctionObject(prototype, evaluator, "addMessages", 2)
                {
			/**
			 * Add serial uid to stop warning.
			 */
			private static final long serialVersionUID = 4894705423920874464L;

			/**
			 * @see FESI.Data.BuiltinFunctionObject#callFunction(FESI.Data.ESObject, FESI.Data.ESValue[])
			 */
			public ESValue callFunction(ESObject thisObject, ESValue[] arguments)
					throws EcmaScriptException 
			{
				/*
				 * Ensure there is a client.
				 */
				GtEvaluator gtEval = (GtEvaluator)getEvaluator();
				// Same per-call client lookup and no-client check as in clear.
				IClient client = gtEval.getClientInterface();
				if (client == null)
				{
					throw new EcmaScriptException("There is no client.");
				}
                                                                
                                // One argument means messages with no form target. Two arguments
                                // mean a form or form control followed by the message or messages.
                                ArgumentConvert.checkNumberOfArguments(arguments.length, 1, 2);
                                
                                if (arguments.length == 1)
                                {
                                    // A ListDefinitionPrototype is taken as several messages, and
                                    // any other value as a single one. For example,
                                    // addMessages("Saved") goes to addMessage(client, "Saved"),
                                    // while a list of two strings goes to addMessages.
                                    if (arguments[0] instanceof ListDefinitionPrototype)
                                    {
                                        final ListDefinitionPrototype messageList = 
                                            ArgumentConvert.getArgumentAsListDefinitionPrototype(arguments, 0);
                                        displayMessageInstance.addMessages(client, messageList);
                                    }
                                    else
                                    {
                                        displayMessageInstance.addMessage(client, arguments[0]);
                                    }
                                }
                                else
                                {
                                    // FormPrototypeReference is tested before GTFormControl, so a
                                    // value that was both types would be taken as a form.
                                    if (arguments[0] instanceof FormPrototypeReference)
                                    {
                                        final FormPrototypeReference form = 
                                                ArgumentConvert.getArgumentAsFormPrototypeReference(arguments, 0);
                                        
                                        // The second argument is sorted the same way as the lone
                                        // argument above: a list gives several messages, and
                                        // anything else gives one message.
                                        if (arguments[1] instanceof ListDefinitionPrototype)
                                        {
                                            final ListDefinitionPrototype messageList = 
                                                ArgumentConvert.getArgumentAsListDefinitionPrototype(arguments, 1);
                                            displayMessageInstance.addMessages(client, form, messageList);
                                        }
                                        else
                                        {
                                            displayMessageInstance.addMessage(client, form, arguments[1]);
                                        }
                                    }
                                    else if (arguments[0] instanceof GTFormControl)
                                    {
                                        final GTFormControl formControl = 
                                                ArgumentConvert.getArgumentAsGTFormControl(arguments, 0);
                                        
                                        if (arguments[1] instanceof ListDefinitionPrototype)
                                        {
                                            final ListDefinitionPrototype messageList = 
                                                ArgumentConvert.getArgumentAsListDefinitionPrototype(arguments, 1);
                                            displayMessageInstance.addMessages(client, formControl, messageList);
                                        }
                                        else
                                        {
                                            displayMessageInstance.addMessage(client, formControl, arguments[1]);
                                        }
                                    }
                                    else
                                    {
				        // Reached when the first of two arguments is neither a form nor a form
				        // control, as in addMessages("title", "text").
				        throw new EcmaScriptException(
				        "Message(s) can only be applied to a form or form control.");
                                    }
                                }
                                    
                                // As in clear, undefined is returned once the delegate has been
                                // called.
                                return ESUndefined.theUndefined;
			}
		});
	}
}
