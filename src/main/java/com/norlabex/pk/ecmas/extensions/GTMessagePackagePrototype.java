package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

/**
 * Defines the methods of GTMessagePackage.
 *
 */
@SuppressWarnings("all")
// This is a dummy implementation; no messages are sent by it.
class GTMessagePackagePrototype extends ObjectPrototype
{
	private static final long serialVersionUID = 6809035661489216651L;
	private String content = null;
	
	/**
	 * Called from GTMessagePackageConstructor.
	 *
	 * @param evaluator for interpretation
	 * @param proto prototype
	 * @param argv constructor arguments; the first one must be the content string
	 */
	public GTMessagePackagePrototype(ESObject proto, Evaluator evaluator, ESValue[] argv) throws EcmaScriptException 
	{
		super(proto, evaluator);
		
		// A null argv counts as no arguments and is rejected just like an empty one.
		int argc = (argv == null ? 0 : argv.length);
		if(argc > 0 ) {
			// Only a string is accepted; any other type, including a number, is rejected.
			if ( argv[0].isStringValue() )
				setContent(argv[0].toString());
			else 
				throw new EcmaScriptException("Argument not of type String.");
		}
		else
			throw new EcmaScriptException("Wrong number of arguments supplied.");
	}

	/**
	 * Constructor used by the initializeConstructor() static function to
	 * create the static prototype instance used only for the built in javascript
	 * functions and never used for normal FESI object. This constructor
	 * adds the methods of GTMessagePackage defined in this.doIndirectCall to the
	 * prototype.
	 */
	public GTMessagePackagePrototype(ESObject proto, Evaluator evaluator)
	{
		// The master prototype never has content; only instances built with arguments do.
		super(proto, evaluator);
	}
	
	// Begin of the implementation of the existing features
	private String getContent() {
		return content;
	}
	
	private void setContent( String content ) {
		this.content = content;
	}
	
	/**
	 * Sending is not implemented.
	 * @return always 0
	 */
	private int send() {
		// Callers from the script side always receive 0.
		return 0;
	}


	// MANAGEMENT
	private static final String getContentString = "getContent".intern();
	private static final int getContentHash = getContentString.hashCode();

	private static final String setContentString = "setContent".intern();
	private static final int setContentHash = setContentString.hashCode();

	private static final String sendString = "send".intern();
	private static final int sendHash = sendString.hashCode();

	

	/**
	 * Dispatch method to call a function of the GTMessagePackage prototype object.
	 *
	 * @param evaluator for interpretation
	 * @param thisObject to evaluate
	 * @param functionName method name
	 * @param args array of arguments
	 * @return return value from the function
	 */
	@Override
	public ESValue doIndirectCall(
		Evaluator evaluator,
		ESObject thisObject,
		String functionName,
		ESValue[] args) throws EcmaScriptException, NoSuchMethodException
	{
		// The hash is compared first for each name, then equals rules out a different name with
		// the same hash.
		int hash = functionName.hashCode();
	
		if (hash == getContentHash && functionName.equals(getContentString)){
			return new ESString( getContent() );
		}
		else if (hash == setContentHash && functionName.equals(setContentString)){
			// Accepts any value and stores its string form.
			if (args == null || args.length == 0)
				throw new EcmaScriptException("Wrong number of arguments supplied.");
			setContent( args[0].toString() );
		}
		else if (hash == sendHash && functionName.equals(sendString)) {
			return ESNumber.valueOf(send());
		}
		else {
			return super.doIndirectCall(evaluator, thisObject, functionName, args);
		}
		
		// Reached for setContent.
		return ESUndefined.theUndefined;
	}
	
	@Override
	public void freeze() throws TypeError {
		// Always throws: a GTMessagePackage cannot be frozen.
		ExceptionService.throwCannotBeFrozen();
	}

}
