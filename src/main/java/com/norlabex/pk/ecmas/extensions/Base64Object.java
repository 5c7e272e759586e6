/*
 * Gives scripts Base64 "encode" and "decode" functions on an FESI object, using Apache Commons
 * Codec. The constructor registers two anonymous CodecFunctionObject subclasses as properties.
 * Each call checks that it got one or two string arguments, takes the charset from the second
 * argument or uses the JVM default, and passes the work to encode or decode. When encoding, the
 * charset turns the text into bytes; when decoding, it turns the decoded bytes back into text.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTBase64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.commons.codec.binary.Base64;

public class Base64Object extends ESObject implements IDataGraphCallable {

	private static final long serialVersionUID = 4782070865866824111L;


	/**
	 * Maps a codec function name to code that encodes or decodes the input
	 * string according to that function given the character set.
	 */
	private abstract class CodecFunctionObject extends BuiltinFunctionObject {

	    private static final long serialVersionUID = 5583530662766337058L;

	    /**
	     * The 2 passed to the superclass is the function's declared argument count, which matches
	     * the optional charset argument.
	     */
	    private CodecFunctionObject(ESObject prototype, Evaluator evaluator, String functionName) {
	        super(prototype, evaluator, functionName, 2);
	    }

	    /**
	     * Bad arguments and unknown charset names are both reported to scripts as
	     * EcmaScriptException, with the function name in the message.
	     */
	    @Override
	    public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
	        ESValue returnValue = ESNull.theNull;
	        if (check1or2StringArguments(arguments)) {
	    		String charset = getCharsetFromArgs(arguments);
	    		try {
	    			returnValue = invoke((ESString) arguments[0], charset);
	    		} catch (UnsupportedEncodingException e) {
	                throw new EcmaScriptException("GTBase64." + getFunctionName()
	                		+ " called with invalid Character Set encoding " + charset);
	    		}
	    	} else {
	    		throw new EcmaScriptException("GTBase64." + getFunctionName()
	    				+ " called with incorrect arguments");
	    	}
	        return returnValue;
	    }

	    protected abstract ESString invoke(ESString value, String charset) throws UnsupportedEncodingException;
	}

	public Base64Object(ESObject prototype, Evaluator evaluator) throws EcmaScriptException {
		super(prototype, evaluator);

		BuiltinFunctionObject builtinFunctionObject;

		// The precomputed hash from GTBase64 is passed along with the property name, so
		// putProperty does not have to hash it again.
		builtinFunctionObject = new CodecFunctionObject(prototype, evaluator, "encode") {

			private static final long serialVersionUID = -3468700880082133460L;

			@Override
		    protected ESString invoke(ESString value, String charset) throws UnsupportedEncodingException {
		        return encode(value, charset);
		    }
		};
		putProperty(builtinFunctionObject.getFunctionName(), builtinFunctionObject, GTBase64.esCMencodeHash);

		builtinFunctionObject = new CodecFunctionObject(prototype, evaluator, "decode") {

			private static final long serialVersionUID = 7041062916099035293L;

			@Override
			protected ESString invoke(ESString value, String charset) throws UnsupportedEncodingException {
				return decode(value, charset);
			}
		};
		putProperty(builtinFunctionObject.getFunctionName(), builtinFunctionObject, GTBase64.esCMdecodeHash);
	}

	public Base64Object(GtEvaluator evaluator) throws EcmaScriptException {
		this(null, evaluator);
	}

	/**
	 * ("aGk=") uses the JVM's default charset; ("aGk=", "UTF-8") uses "UTF-8".
	 */
	private String getCharsetFromArgs(ESValue[] arguments) {
		return (arguments.length < 2 ? Charset.defaultCharset().toString() : arguments[1].toString());
	}

	@Override
	public ESValue callBuiltInMethod(Evaluator evaluator, ESObject thisESObject, String functionName, int hash,
									 ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException {
		return doIndirectCall(evaluator, thisESObject, functionName, arguments);
	}

	@Override
	public String getIdentifiableName() {
		return getESClassName();
	}

	/**
	 * With UTF-8, "hi" becomes the bytes 0x68 0x69, which encode to "aGk=".
	 */
	private ESString encode(ESString sourceString, String chset) throws UnsupportedEncodingException {
		String encodedString = new String(Base64.encodeBase64(sourceString.toString().getBytes(chset)));
		return new ESString(encodedString);
	}

	/**
	 * The Base64 text is turned into bytes with the platform charset before decoding; only the
	 * decoded bytes are read with chset, so "aGk=" with UTF-8 gives "hi".
	 */
	private ESString decode(ESString sourceString, String chset) throws UnsupportedEncodingException {
		String converted = new String(Base64.decodeBase64(sourceString.toString().getBytes()), chset);
		return new ESString(converted);
	}

	@Override
	public ESValue callUserDefinedMethodWithInheritance(Evaluator evaluator, ESObject thisESObject, String functionName,
														int hash, ESValue[] arguments) throws EcmaScriptException {
		return null;
	}

	/**
	 * Rejects null, zero arguments, more than two arguments, and any argument that is not an
	 * ESString; for example ("x", 5) fails.
	 */
	private boolean check1or2StringArguments(ESValue[] arguments) {
		return (arguments != null) && (arguments.length == 1 || arguments.length == 2) &&
				(arguments[0] instanceof ESString) && (arguments.length < 2 || arguments[1] instanceof ESString);
	}

}
