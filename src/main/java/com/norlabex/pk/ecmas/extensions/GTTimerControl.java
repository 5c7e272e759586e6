/*
 * Exposes timer form-control methods to scripts: setLimit and setValue are picked out by a
 * precomputed hash and then the exact name, and every other name is passed to the parent
 * dispatcher. Each handled call turns its arguments into sendControl command and value strings.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

/**
 * This is a Timer interface to form controls.
 */
class GTTimerControl extends GTFormControl 
{

	/** Default serial version id */
	private static final long serialVersionUID = -1345413798191836665L;

	/**
	 * The name is paired with its hash so the dispatcher can reject most names with one int
	 * comparison before doing a string comparison.
	 */
	private static final String setLimitString = "setLimit".intern();
	private static final int setLimitHash = setLimitString.hashCode();
	
	private static final String setValueString = "setValue".intern();
	private static final int setValueHash = setValueString.hashCode();

	GTTimerControl( FormPrototype fPrototype, int componentId ) 
	{
		super( fPrototype, componentId );
	}
	
	
	@Override
	public ESValue callInstanceBuiltInMethod( Evaluator evaluator, final ESObject target, final String functionName, final int hash, final ESValue[] arguments ) throws EcmaScriptException 
	{
		// Both handled methods leave this as null, so the script receives null rather than a
		// result.
		ESValue retval = ESNull.theNull;

		// The hash is compared before equals to skip string work, but equals is still needed
		// because different names can share a hash.
		if( hash == setLimitHash && functionName.equals( setLimitString ) ){
			setLimit( arguments );
		}
		else if( hash == setValueHash && functionName.equals( setValueString ) ){
			setValue( arguments );
		}
		else{
			retval = super.callInstanceBuiltInMethod( evaluator, target, functionName, hash, arguments );
		}
		
		return retval;
	}
	
	
	protected void setLimit(ESValue[] arguments) throws EcmaScriptException {
		int limit = getIntArg( arguments, 0 );
		boolean resetValue = true;
		
		// The second argument is optional, so the value is reset by default.
		if( arguments.length > 1 ){
			resetValue = getBoolArg( arguments, 1 );
		}
		
		// The reset is sent before the limit. For example, setLimit(30) sends TIMER_VALUE "0",
		// then TIMER_CHANGED_TIME with the current epoch milliseconds, then TIMER_LIMIT "30".
		if( resetValue ){
			sendControl( "TIMER_VALUE" , "0" );
			sendControl( "TIMER_CHANGED_TIME" , ""+System.currentTimeMillis() );

		}
		sendControl( "TIMER_LIMIT" , ""+limit );
	}
	
	
	protected void setValue( ESValue[] arguments ) throws EcmaScriptException 
	{
		int value = checkFor1IntegerArg( arguments );
		
		sendControl( "TIMER_VALUE" , ""+value );
		sendControl( "TIMER_CHANGED_TIME" , ""+System.currentTimeMillis() );
	}

	
	private int getIntArg( ESValue[] args, int pos ) throws EcmaScriptException 
	{
		// Null arguments count as zero, so a missing argument raises "Wrong number of arguments"
		// instead of a NullPointerException.
		int argc = ( args != null ) ? args.length : 0;
		
		if( pos >= argc ) 
		{
			throw new EcmaScriptException( "Wrong number of arguments" );
		}
		
		if( !args[pos].isNumberValue() )   
		{
			throw new EcmaScriptException( "Argument is not of type Number" );
		}
		
		// ToInt32 truncates fractions and wraps modulo 2^32, so 2.7 becomes 2 and 4294967297
		// becomes 1.
		return args[pos].toInt32();
	}
	
	
	private boolean getBoolArg( ESValue[] args, int pos ) throws EcmaScriptException 
	{
		int argc = ( args != null ) ? args.length : 0;
		
		if( pos >= argc ) 
		{
			throw new EcmaScriptException( "Wrong number of arguments" );
		}
		
		// Only a real Boolean is accepted; truthy values such as 1 or "yes" are rejected.
		if( !args[pos].isBooleanValue() )   
		{
			throw new EcmaScriptException( "Argument is not of type Boolean" );
		}
		
		return args[pos].toESBoolean().booleanValue();
	}

}
