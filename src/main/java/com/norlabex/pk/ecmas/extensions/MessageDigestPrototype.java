/*
 * Script object whose `digest(text)` function hashes a string with `java.security.MessageDigest`
 * under this object's algorithm and returns lowercase hex. The algorithm name is only checked when
 * `digest` is called, so an unknown name surfaces then as a script error.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTMessageDigest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MessageDigestPrototype extends ESObject implements IDataGraphCallable {
	private static final long serialVersionUID = 3062257649143056460L;

	protected static final String DEFAULT_ALGORITHM = "SHA-1";
	/**
	 * Overwritten by the three-argument constructor after the two-argument constructor has already
	 * installed the `digest` function.
	 */
	String algorithm = DEFAULT_ALGORITHM;


	public MessageDigestPrototype(ESObject prototype, Evaluator evaluator, String algorithm) throws EcmaScriptException {
		this(prototype, evaluator);
		this.algorithm = algorithm;
	}
	public MessageDigestPrototype(ESObject prototype, Evaluator evaluator) throws EcmaScriptException {
		super(prototype, evaluator);

		// The anonymous function reads the enclosing object's `algorithm` field at call time, so
		// the value assigned after installation is the one used.
		BuiltinFunctionObject builtinFunctionObject = new BuiltinFunctionObject(prototype, evaluator, "digest", 1) {
			private static final long serialVersionUID = -8239783056240343727L;

			@Override
			public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
				ESValue returnValue = ESNull.theNull;
				// Exactly one string argument is required. Anything else throws "Incorrect
				// arguments", so the null initial value is never returned.
				if (arguments != null && arguments.length == 1 && arguments[0] instanceof ESString) {

					try {
						returnValue = new ESString(digest(arguments[0].toString()));
					} catch (NoSuchAlgorithmException e) {
						throw new EcmaScriptException("No such algorithm [" + algorithm + "]");
					}

				} else {
					throw new EcmaScriptException("Incorrect arguments");
				}
				return returnValue;
			}

			private String digest(String input) throws NoSuchAlgorithmException {
				MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
				// `getBytes()` with no charset encodes using the platform default charset.
				byte[] mdbytes = messageDigest.digest(input.getBytes());
				StringBuilder hexString = new StringBuilder(); 
				for (int i=0;i<mdbytes.length;i++) { 
					// Adding 0x100 forces three hex digits and `substring(1)` drops the leading 1,
					// so each byte gives exactly two digits. For example, byte 0x0A becomes 0x10A,
					// then "10a", then "0a". A 20-byte SHA-1 result becomes 40 characters.
					hexString.append(Integer.toString((mdbytes[i] & 0xFF ) + 0x100, 16).substring(1)); } 
				return hexString.toString();
			}
		};

		// The function is registered with the precomputed hash from `GTMessageDigest`, so lookups
		// by that hash find it.
		putProperty(builtinFunctionObject.getFunctionName(), builtinFunctionObject, GTMessageDigest.esIMdigestHash);
	}
	public ESValue callBuiltInMethod(Evaluator evaluator, ESObject thisRef, String methodName, int hash, ESValue[] args) throws EcmaScriptException, NoSuchMethodException {
		// Dispatch goes by method name alone; the hash argument is not used.
		return doIndirectCall(evaluator, thisRef, methodName, args);
	}

	public String getIdentifiableName() {
		return getESClassName();
	}

	public ESValue callUserDefinedMethodWithInheritance(Evaluator evaluator,
		ESObject thisRef, String methodName, int hash, ESValue[] args) throws EcmaScriptException {

		return null;
	} 

}
