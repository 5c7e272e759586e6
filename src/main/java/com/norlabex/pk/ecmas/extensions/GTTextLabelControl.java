package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.pk.ecmas.extensions.dialogue.GTTextLabelDialogueExtension;

/**
 * This is a Text Label interface to form controls.
 */
public class GTTextLabelControl extends GTFormControl implements IDialogueComponent 
{
	/** Default serial version id */
	private static final long serialVersionUID = -4005314594677990092L;
	GTTextLabelDialogueExtension dialogueExtension;

	public GTTextLabelControl( FormPrototype fPrototype, int componentId ) 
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
	 * This method creates a new dialogue extension for this text label control.
	 * @return the new dialogue extension
	 */
	private GTTextLabelDialogueExtension getDialogueExtension(){
		// A new extension is built on every call, not stored in the dialogueExtension field.
		return new GTTextLabelDialogueExtension( this, formPrototype.getEvaluator() );
	}
	
	public void sendControl( final String command, final String value ) throws EcmaScriptException
	{
		super.sendControl( command, value );
	}


}
