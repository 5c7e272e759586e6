/*
 * Provides a script-callable encryption object with encrypt and decrypt functions. Each passes a
 * single string argument to SimpleEncryption and returns the result as a script string or null.
 * Calls arrive through doIndirectCall, which matches the function name and its precomputed hash,
 * checks the argument, and dispatches to the private helper.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTEncryption;
import com.norlabex.common.security.pwencrypter.SimpleEncryption;

public class GTEncryptionConstructor extends BuiltinFunctionObject {

	/**
	 * Serial version id for protocol synchonisation.
	 */
	private static final long serialVersionUID = 6571479462079424517L;

	/**
	 * Construct an object of this type. 
	 */
	protected GTEncryptionConstructor(
		ESObject functionPrototype,
		Evaluator evaluator)
	{
		// Registers under the GTEncryption class name with a declared length of 0.
		super(functionPrototype, evaluator, GTEncryption.getESClassname(), 0);
	}


	/**
	 * Create the GTEncryptionConstructor
	 * @param evaluator
	 * @param op
	 * @return a valid GTEncryptionConstructor object
	 */
	public static GTEncryptionConstructor initializeConstructor(Evaluator evaluator, ObjectPrototype op)
	{
		 return new GTEncryptionConstructor(op, evaluator);
	}
	

	public static boolean matchesTypename(String name, int nameHash)
	{
		if (nameHash == GTEncryption.getESClassname().hashCode()) {
			if (GTEncryption.getESClassname().equals(name))
				return true;
		}
		return false;
	}

	public ESValue doIndirectCall(Evaluator eval, ESObject self, String functionName, ESValue[] args) 
	throws EcmaScriptException, NoSuchMethodException
	{
		// Starts as null, so a function name that matches neither branch returns null instead of
		// throwing.
		ESValue retVal = ESNull.theNull;
		
		// Both the name and its hash must match the GTEncryption constant; if either differs, the
		// call falls through and returns null.
		if ("encrypt".equals(functionName) && functionName.hashCode() == GTEncryption.esCMencryptHash)
		{
			// Exactly one string argument is accepted. A number, or a second argument, raises this
			// error.
			if ((args.length != 1) || !(args[0] instanceof ESString))
			{
				throw new EcmaScriptException("GTEncryption.encrypt(String string) called with invalid parameters");
			}
			retVal = encrypt((ESString)args[0]);
		}
		else if ("decrypt".equals(functionName) && functionName.hashCode() == GTEncryption.esCMdecryptHash)
		{
			if ((args.length != 1) || !(args[0] instanceof ESString))
			{
				throw new EcmaScriptException("GTEncryption.decrypt(String string) called with invalid parameters");
			}
			retVal = decrypt((ESString)args[0]);
		}
		return retVal;
	}
	
	private ESValue encrypt (ESString esValue)
	{
		String encrypted = SimpleEncryption.encrypt(esValue.toString());
		// A null result from SimpleEncryption is returned to the script as null.
		if (encrypted != null)
		{
			return ESString.valueOf(encrypted);
		}
		return ESNull.theNull;
	}
	
	private ESValue decrypt (ESString esValue)
	{
		String decrypted = SimpleEncryption.decrypt(esValue.toString());
		// Unlike encrypt, an empty decrypted string is also returned as null, so a script cannot
		// tell it apart from a failed decryption.
		if (decrypted != null && decrypted.length() > 0)
		{
			return ESString.valueOf(decrypted);
		}
		return ESNull.theNull;
	}
}
