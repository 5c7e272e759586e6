/*
 * Gives scripts a nextString function that returns random bytes from a java.security.SecureRandom
 * as a Base64 string. Each instance installs its own nextString built-in when it is constructed.
 * It keeps the algorithm name, which the function reads on every call.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTSecureRandom;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.apache.commons.codec.binary.Base64;

public class SecureRandomPrototype extends ESObject implements IDataGraphCallable {
	private static final long serialVersionUID = -7771442997485173513L;
	protected static final String DEFAULT_ALGORITHM = "SHA1PRNG";
	protected static final int DEFAULT_LENGTH = 20;
	String algorithm = DEFAULT_ALGORITHM;
	
	public SecureRandomPrototype(ESObject prototype, Evaluator evaluator, String algorithm) throws EcmaScriptException {
		this(prototype, evaluator);
		// The delegated constructor has already installed nextString, but the function reads the
		// algorithm field at call time, so this later assignment still takes effect.
		this.algorithm = algorithm;
	}
	
	public SecureRandomPrototype(ESObject prototype, Evaluator evaluator) throws EcmaScriptException {
		super(prototype, evaluator);
		BuiltinFunctionObject builtinFunctionObject = new BuiltinFunctionObject(prototype, evaluator, "nextString", 1) {
			private static final long serialVersionUID = -8239783056240343727L;
			public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
				ESValue returnValue = ESNull.theNull;
				
				int length = DEFAULT_LENGTH;
				// A missing or non-numeric first argument keeps the default of 20 bytes; a number
				// is converted to a 32-bit integer, so 12.7 gives 12 bytes.
				if (arguments != null && arguments.length > 0 && arguments[0].isNumberValue()) {
					length = arguments[0].toInt32();
				}
				
				try {
					// A new generator is obtained on each call, and an unknown algorithm name
					// comes back as a script exception that names it.
					SecureRandom secureRandom = SecureRandom.getInstance(SecureRandomPrototype.this.algorithm);
					byte[] bytes = new byte[length];
					secureRandom.nextBytes(bytes);
					// Base64 turns every 3 bytes into 4 characters with padding, so the default 20
					// bytes yield 28 characters ending in one '='.
					returnValue = new ESString(new String(Base64.encodeBase64(bytes)));
				} catch (NoSuchAlgorithmException e) {
					throw new EcmaScriptException("No such algorithm [" + SecureRandomPrototype.this.algorithm + "]");
				}
				
				return returnValue;
			}
		};
		putProperty(builtinFunctionObject.getFunctionName(), builtinFunctionObject, GTSecureRandom.esIMnextStringHash);
	}
	
	public ESValue callBuiltInMethod(Evaluator evaluator, ESObject target, String functionName, int hash, ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException {
		// The hash is not passed on, so the lookup relies on the function name alone.
		return this.doIndirectCall(evaluator, target, functionName, arguments);
	}
	
	public String getIdentifiableName() {
		return getESClassName();
	}

	public ESValue callUserDefinedMethodWithInheritance(Evaluator evaluator, ESObject target, String functionName, int hash, ESValue[] arguments) throws EcmaScriptException {
		// Always returns null, so a user-defined method lookup on this object gives no result.
		return null;
	}

}
