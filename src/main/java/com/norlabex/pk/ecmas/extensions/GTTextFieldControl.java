package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.pk.ecmas.extensions.dialogue.GTTextFieldDialogueExtension;

/**
 * This is a Text Field interface to form controls.
 */
public class GTTextFieldControl extends GTFormControl implements IDialogueComponent 
{
	private static final long serialVersionUID = -4062110853701654232L;

	public GTTextFieldControl( FormPrototype fPrototype, int componentId ) 
	{
		super( fPrototype, componentId );
	}
	

	/**
	 * This will make any calls to any instance methods and throw exceptions etc.
	 */	
	@Override
	public ESValue callInstanceBuiltInMethod( Evaluator evaluator, final ESObject target, final String functionName, final int hash, final ESValue[] arguments ) throws EcmaScriptException 
	{
		ESValue retval = ESNull.theNull;

		
		// Only getDialogueExtension is handled here, and it ignores its arguments. Every other
		// name goes to GTFormControl.
		if( functionName.equals( "getDialogueExtension" ) ) 
		{			
			retval = getDialogueExtension();
		} 
		else 
		{
			retval = super.callInstanceBuiltInMethod( evaluator, target, functionName, hash, arguments );
		}

		return retval;
	}
	
	
	/**
	 * This method creates a new dialogue extension for this text field control.
	 * @return the new dialogue extension
	 */
	private GTTextFieldDialogueExtension getDialogueExtension(){
		// A new extension is built on every call, so each call returns a distinct object bound to
		// this control.
		return new GTTextFieldDialogueExtension( this, formPrototype.getEvaluator() );
	}
	
	public void sendControl( final String command, final String value ) throws EcmaScriptException
	{
		super.sendControl( command, value );
	}


}
