/*
 * Exposes the script-level GTBlob constructor: constructing yields an empty blob object chained to
 * one shared master prototype, and doIndirectCall routes calls such as fromFile, fromHttpRequest,
 * fromString, fromObject and fromBytes to the static factories in GTBlobPrototype. The constructor
 * instance keeps a compressionLevel that setCompression and setNoCompression change and that later
 * factory calls read, so call order matters: a level set first applies to every blob created
 * afterwards. Only fromObject can override that level for a single call. Names not matched here
 * fall through to the superclass.
 */
package com.norlabex.pk.ecmas.extensions.io;

import FESI.Data.ESBoolean;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTBlob;
import com.norlabex.pk.ecmas.extensions.ArgumentsValidator;
import com.norlabex.pk.ecmas.extensions.GTBuiltInConstructor;
import com.norlabex.pk.ecmas.extensions.http.GTHttpRequestPrototype;

public class GTBlobConstructor extends GTBuiltInConstructor {

	private static final long serialVersionUID = 1894437691969613529L;

	/**
	 * Created once in initializeConstructor; every object built by doConstruct uses it as its
	 * prototype.
	 */
	private GTBlobPrototype masterPrototype = null;

	/**
	 * Deflate level handed to the factories; 0 stores bytes uncompressed because getOutputStream
	 * then skips the Deflater. It persists across calls, so it acts as state shared by all later
	 * blob creations on this constructor.
	 */
	private int compressionLevel = 0;

	/**
	 * Create a new GTBlobConstructor.
	 * @param functionPrototype
	 * @param prototype
	 * @param evaluator
	 */
	protected GTBlobConstructor(ESObject functionPrototype, GTBlobPrototype prototype, Evaluator evaluator) {
		super(functionPrototype, evaluator, "GTBlobConstructor", 0);
		masterPrototype = prototype;
	}

	/**
	 * Implementation of a 'constructor' for a new GTBlob.
	 * 
	 * @param thisObject
	 * @param arguments
	 * @return ESObject the new blob object
	 * @throws EcmaScriptException
	 */
	@Override
	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
		// The arguments are ignored and the new object carries no Blob value, so calls such as
		// toFile on it have nothing to read.
		return new GTBlobPrototype(masterPrototype, getEvaluator());
	}

	/**
	 * Initializes and creates a new GTBlobConstructor.
	 * 
	 * @param evaluator Evaluator
	 * @param op ObjectPrototype
	 * 
	 * @return GTBlobConstructor
	 */
	public static GTBlobConstructor initializeConstructor(final Evaluator evaluator, final ObjectPrototype op) {
		// This prototype chains to the evaluator's object prototype and becomes the master that
		// all constructed blobs share.
		GTBlobPrototype prototype = new GTBlobPrototype(evaluator);
		return new GTBlobConstructor(op, prototype, evaluator);
	}

	/**
	 * This method processes various methods calls for GTBlob objects.
	 * 
	 * @param evaluator Evaluator
	 * @param target ESObject
	 * @param functionName String
	 * @param arguments ESValue[]
	 * 
	 * @return ESValue the result of the call
	 */
	@Override
	public ESValue doIndirectCall(final Evaluator evaluator, final ESObject target, final String functionName, final ESValue[] arguments)
			throws EcmaScriptException, NoSuchMethodException {
		int argLength = (arguments == null ? 0 : arguments.length);
		ESValue retval = ESUndefined.theUndefined;

		// Each branch compares the precomputed hash before calling equals, so most names are
		// rejected by a cheap int test while equals still guards against hash collisions.
		int functionHash = functionName.hashCode();

        if (functionHash == GTBlob.esCMfromFileHash && functionName.equals("fromFile")) {
            ArgumentsValidator.checkArguments(functionName, arguments, ESString.class, ESBoolean.class);
            // The boolean chooses an in-memory copy, compressed at the current level, or a
            // file-backed blob that ignores compression.
            retval = fromFile(arguments[0].toString(), arguments[1].booleanValue(), this.compressionLevel);
        }
        else if (functionHash == GTBlob.esCMfromHttpRequestHash && functionName.equals("fromHttpRequest")) {
        	ArgumentsValidator.checkArgument(functionName, arguments, 0, GTHttpRequestPrototype.class);
            // With more than one argument, the content and content-type strings are passed on to
            // the request; otherwise both reach the factory as null.
            if (arguments.length > 1) {
	            ArgumentsValidator.checkArgument(functionName, arguments, 1, ESString.class);
	            ArgumentsValidator.checkArgument(functionName, arguments, 2, ESString.class);
	            retval = fromHttpRequest((GTHttpRequestPrototype)arguments[0], arguments[1].toString(), arguments[2].toString(), this.compressionLevel);
            }
            else {
	            retval = fromHttpRequest((GTHttpRequestPrototype)arguments[0], this.compressionLevel);
            }
        }
        else if (functionHash == GTBlob.esCMfromStringHash && functionName.equals("fromString")) {
            ArgumentsValidator.checkArguments(functionName, arguments, ESString.class);
            retval = fromString((arguments[0]).toString(), this.compressionLevel);
        }
        else if (functionHash == GTBlob.esCMfromObjectHash && functionName.equals("fromObject")) {
        	ArgumentsValidator.checkArgument(functionName, arguments, 0, ESObject.class);
			// The second argument changes the level for this call only. For example, after
			// setCompression(9), fromObject(o, 0) stores o uncompressed while a later fromString
			// still deflates at level 9.
			int compression = compressionLevel;
        	if(argLength > 1) {
        		ArgumentsValidator.checkArgument(functionName, arguments, 1, ESNumber.class);
        		compression = arguments[1].toInt32();
        	}
            retval = fromObject(arguments[0], compression);
        }
        else if (functionHash == GTBlob.esCMsetCompressionHash && functionName.equals("setCompression")) {
            ArgumentsValidator.checkArguments(functionName, arguments, ESNumber.class); 
            // The number is not range-checked here; it only reaches Deflater.setLevel when a later
            // factory call builds a blob.
            this.compressionLevel = arguments[0].toInt32();
        }
        else if (functionHash == GTBlob.esCMsetNoCompressionHash && functionName.equals("setNoCompression")) {
            // Returns undefined, like setCompression.
            this.compressionLevel = 0;
        }
        else if (functionHash == GTBlob.esCMfromBytesHash && functionName.equals("fromBytes")) {
        	ArgumentsValidator.checkArgument(functionName, arguments, 0, ESObject.class); 
        	// The argument must wrap a Java byte array, because toJavaObject's result is cast
        	// directly to byte[].
        	retval = fromBytes( (byte[])arguments[0].toJavaObject(), this.compressionLevel );
        }
        else {
			retval = super.doIndirectCall(evaluator, target, functionName, arguments);
		}

		return retval;
	}
		
    /**
     * The private helpers below only forward to the static factories, supplying this constructor's
     * evaluator.
     */
    private ESValue fromFile(String filename, boolean inMemory, int compression)
    	throws EcmaScriptException {
    	return GTBlobPrototype.fromFile(getEvaluator(), filename, inMemory, compression);
    }

    private ESValue fromHttpRequest(GTHttpRequestPrototype request, int compression) 
    	throws EcmaScriptException {
    	return GTBlobPrototype.fromHttpRequest(getEvaluator(), request, null, null, compression);
    }

    private ESValue fromHttpRequest(GTHttpRequestPrototype request, String content, String contentType, int compression)
		throws EcmaScriptException {
    	return GTBlobPrototype.fromHttpRequest(getEvaluator(), request, content, contentType, compression);
    }

    private ESValue fromString(String content, int compression) 
    	throws EcmaScriptException {
    	return GTBlobPrototype.fromString(getEvaluator(), content, compression);
    }

    private ESValue fromObject(ESValue obj, int compression) 
    	throws EcmaScriptException {
    	return GTBlobPrototype.fromObject(getEvaluator(), obj, compression);
    }

    /**
     * Determine if the String is the name of the Ecmascript proxy type.
     *  
     * @param name
     * @param nameHash
     * @return true if the name matches the GTBlob type name
     */
    static public boolean matchesTypename(String name,int nameHash) {
        // The caller supplies a precomputed hash of name, so the int comparison runs first and the
        // string comparison only on a hash match.
        return GTBlob.getESClassname().hashCode() == nameHash && GTBlob.getESClassname().equals(name);
    }

    private ESValue fromBytes( byte[] bytes, int compression ) 
	throws EcmaScriptException {
    	return GTBlobPrototype.fromBytes(getEvaluator(), bytes, compression);
    }}
