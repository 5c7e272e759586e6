package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.systemProperties.ISystemProperties;
import com.norlabex.systemProperties.SystemProperties;

/**
 * This is the GTStringHolderPrototype. Converts a Holder into / from an ESString
 */
public class GTStringHolderPrototype extends GTHolderObject 
{

	/**
	 * Default serial version id
	 */
	private static final long serialVersionUID = 3601362930696715494L;

	/** 
	 * This creates a new GTStringHolder.
	 * @param evaluator      the interpreter that will use this GTStringHolder
	 * @param term      the string to wrap
	 * @exception EcmaScriptException   an exception in the ECMA interpreter
	 */
	public GTStringHolderPrototype( final Evaluator evaluator, String term ) throws EcmaScriptException 
	{
		super( evaluator, term );
	}	    

	@Override
	public ESValue getESValue(){
		// Scripts read the holder as a string, or as null when no value is held.
		return toESString();
	}
	

	/**
	 * This creates a new GTStringHolder prototype with default null value.
	 * 
	 * If the system property Kernel.backwardsCompatibility.initialiseStringHolders
	 * is set, the underlying string value is set to "" instead.
	 * 
	 * @param prototype  the prototype
	 * @param evaluator  the evaluator
	 */
	public GTStringHolderPrototype( ESObject prototype, Evaluator evaluator) 
	{
		super( prototype, evaluator );
		
		ISystemProperties sysProperties = SystemProperties.getInstance();
		// Only a true property value starts the holder as "" instead of null. If setValue throws,
		// the trace is printed and construction still completes.
		if( sysProperties.getValueAsBoolean("Kernel.backwardsCompatibility.initialiseStringHolders") )
		{
			try 
			{
				setValue( "" );	
			} 
			catch (EcmaScriptException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
		
	/** 
	 * This calls the super with the args.
	 */
	public GTStringHolderPrototype(ESObject prototype, Evaluator evaluator, ESValue[] args ) throws EcmaScriptException 
	{
		super( prototype, evaluator, args );
	}
	    

	@Override
	public void setValue( Object value ) throws EcmaScriptException	
	{
		//if it a ESValue then convert to string.
		String newValue = null;
		// Java null, script null and undefined are all stored as Java null. They therefore read
		// back as null, not as the text "null" or "undefined".
		if( value != null  && value != ESNull.theNull && value != ESUndefined.theUndefined )
		{
			newValue = value.toString();
		}

		super.setValue( newValue );
	}
	
	@Override
	public ESValue toESString(){

		//For GTHolders. If the value is null, we return el null. Otherwise we return value.toString
		if ( value == null )
		{
			// The null case returns script null, not an empty string.
			return ESNull.theNull;
		}
		else
		{
			return new ESString( toString() );
		}

	}

	
}
