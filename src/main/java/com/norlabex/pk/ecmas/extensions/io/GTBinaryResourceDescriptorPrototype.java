/*
 * Script object for a binary resource. Construction stores an optional URL and default expiry
 * interval in a BinaryResourceHolder that has a session-unique ID, and doIndirectCall maps the
 * script methods onto that holder. openOnClient and saveOnClient ask the connected client to open
 * or fetch the resource, then register the holder in the session's binary resource cache. Every
 * instance reports the same shared BinaryResourceDescriptor as its type definition.
 */
package com.norlabex.pk.ecmas.extensions.io;

import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.BinaryResourceDescriptor;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.client.grasp.ClientCommunicationException;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptType;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

public class GTBinaryResourceDescriptorPrototype extends ObjectPrototype implements IEcmascriptType {

	private static final long serialVersionUID = 9025347154081285189L;
	/**
	 * Created only by the argument-taking constructor; the template instance built from the
	 * evaluator alone leaves this field null.
	 */
	private BinaryResourceHolder binaryResourceHolder;

	public GTBinaryResourceDescriptorPrototype(Evaluator evaluator){
	
		super(evaluator.getObjectPrototype(), evaluator);
	}

	
	public GTBinaryResourceDescriptorPrototype(ESObject prototype, Evaluator evaluator, ESValue[] arguments) throws EcmaScriptException {
		
		super(prototype, evaluator);
		
		// A null argument array counts as no arguments. Each argument is optional, but when
		// present it must have the right type or construction throws.
		int argLength = (arguments == null) ? 0 : arguments.length;
		
		String binaryURLString = "";
		int defaultExpiryInterval = 0;
		if (argLength > 0) {
			if (!arguments[0].isStringValue()) {
				throw new EcmaScriptException("Argument at position 0 is not of type String");
			}
			else {
				binaryURLString = (arguments[0]).toString();
			}
		}
		if (argLength > 1) {
			if (!arguments[1].isNumberValue()) {
				throw new EcmaScriptException("Argument at position 1 is not of type Number");
			}
			else {
				// toInt32 truncates, so 30.9 becomes 30.
				defaultExpiryInterval = arguments[1].toInt32();
			}
		}
		
		// The ID comes from the kernel session's counter, so each descriptor gets its own number
		// within that session; the evaluator must be a GtEvaluator or the cast fails.
		binaryResourceHolder = new BinaryResourceHolder(((GtEvaluator)this.getEvaluator())
    			                                            .getKernelSession()
    		                                                .getNextUniqueSessionNumber());
		binaryResourceHolder.setBinaryURL(binaryURLString);
		binaryResourceHolder.setDefaultExpiryInterval(defaultExpiryInterval);
	}
	
	/* (non-Javadoc)
	 * @see FESI.Data.ObjectPrototype#doIndirectCall(FESI.Interpreter.Evaluator, FESI.Data.ESObject, java.lang.String, FESI.Data.ESValue[])
	 */
	@Override
	public ESValue doIndirectCall(Evaluator evaluator, 
	                              ESObject target, 
	                              String functionName, 
	                              ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException {

		int argLength = (arguments==null) ? 0 : arguments.length;
		ESValue retval = ESUndefined.theUndefined;
	
		// Each branch checks the precomputed hash first and the exact name second, so a hash
		// collision cannot select the wrong method; setters return undefined and extra arguments
		// are ignored.
		int functionHash = functionName.hashCode();
	
		if ((functionHash == BinaryResourceDescriptor.esIMsetBinaryURLHash) && 
			functionName.equals("setBinaryURL")) {
		
			if (argLength == 0) {
				throw new EcmaScriptException("Wrong number of arguments supplied");
			}
			
			if (!arguments[0].isStringValue()) {
				throw new EcmaScriptException("Argument at position 0 is not of type String");
			}
		
			binaryResourceHolder.setBinaryURL((arguments[0]).toString());
		}
		else if ((functionHash == BinaryResourceDescriptor.esIMsetDefaultExpiryIntervalHash) && 
					functionName.equals("setDefaultExpiryInterval")) {
		
			if (argLength == 0) {
				throw new EcmaScriptException("Wrong number of arguments supplied");
			}
			
			if (!arguments[0].isNumberValue()) {
				throw new EcmaScriptException("Argument at position 0 is not of type Number");
			}
		
			binaryResourceHolder.setDefaultExpiryInterval((arguments[0]).toInt32());
		}
		else if ((functionHash == BinaryResourceDescriptor.esIMgetBinaryURLHash) && 
		   		 functionName.equals("getBinaryURL")) {
		
			retval = new ESString(binaryResourceHolder.getBinaryURL());
		}
		else if ((functionHash == BinaryResourceDescriptor.esIMsetBlobHash) && 
	   		 	functionName.equals("setBlob")) {
			if (argLength == 0) {
				throw new EcmaScriptException("Wrong number of arguments supplied");
			}
			// The check is on the Java class, so only a GTBlob script object is accepted.
			if (!(arguments[0] instanceof GTBlobPrototype)) {
				throw new EcmaScriptException("Argument at position 0 is not of type GTBlob");
			}
			
			binaryResourceHolder.setBlobPrototype((GTBlobPrototype)arguments[0]);
		}
		else if ((functionHash == BinaryResourceDescriptor.esIMgetBlobHash) && 
	   		 	functionName.equals("getBlob")) {
			
			// Returns the blob prototype the holder keeps, without wrapping it.
			retval = binaryResourceHolder.getBlobPrototype();
		}
		else if ((functionHash == BinaryResourceDescriptor.esIMgetDefaultExpiryIntervalHash) && 
	   		 	functionName.equals("getDefaultExpiryInterval")) {
 
			retval = ESNumber.valueOf(binaryResourceHolder.getDefaultExpiryInterval());
		}
		else if ((functionHash == BinaryResourceDescriptor.esIMopenOnClientHash) && 
	   		 	functionName.equals("openOnClient")) {

			openOnClient();
		}
		else if ((functionHash == BinaryResourceDescriptor.esIMsaveOnClientHash) && 
	   		 	functionName.equals("saveOnClient")) {

			if (argLength == 0) {
				throw new EcmaScriptException("Wrong number of arguments supplied");
			}
			
			if (arguments[0] == null || !arguments[0].isStringValue()) {
				throw new EcmaScriptException("argument at position 0 is not of type String");
			}
			
			saveOnClient((arguments[0]).toString());
		}
		else {
			// Names not handled here fall through to the ordinary Object prototype methods.
			return super.doIndirectCall(evaluator, target, functionName, arguments);
		}
		
		return retval;
	}

	/**
	 * Opens a BinaryResource on the client.  This command will send a message back to the client
	 * to open this object.  It will fire a message to the RuntimeClient using the 
	 * knowledge of the RuntimeClient stored in the Evaluator for this prototype instance.
	 * 
	 */
	private void openOnClient() {
		
		GtEvaluator gtEvaluator = (GtEvaluator)this.getEvaluator();    			
		
		try {
			String value = binaryResourceHolder.getBinaryURL(); 
			// Splits at the last dot: "reports/q1.tar.gz" gives name "reports/q1.tar" and
			// extension "gz"; with no dot, the whole URL is the name and the extension stays
			// empty.
			int dotIndex = value.lastIndexOf('.');
			String name = "";
			String extension = "";
			
			if (dotIndex != -1) {
				name = value.substring(0, dotIndex);
				extension = value.substring(dotIndex + 1);
			}
			else {
				name = value;
			}

			// Send Message to Client.
			(gtEvaluator.getClientInterface()).sendOpenBinaryResourceCommand(binaryResourceHolder.getID(), name, extension);

			// Add binaryResource to the session cache.
			gtEvaluator.getKernelSession()
			               .getBinaryResourceCache()
			                     .addBinaryResourceToCache(binaryResourceHolder);
			
			ShipsLog.out.asDebug("Open Binary Resource Command [" + name + "] [" + extension + "] sent");
		}
		catch(ClientCommunicationException cce){

			// A failed send jumps past the cache step and is only logged, so the script call still
			// returns normally.
			ShipsLog.out.asError(cce);
		}

	}
	
	/**
	 * Saves a BinaryResource on the client.  This command will send a message back to the client
	 * to save this object.  It will fire a message to the RuntimeClient using the 
	 * knowledge of the RuntimeClient stored in the Evaluator for this prototype instance.
	 * 
	 */
	private void saveOnClient(String path) {
		
		GtEvaluator gtEvaluator = (GtEvaluator)this.getEvaluator();    			
		
		try {
			// The stored URL is sent as the resource name and path as the client-side target,
			// together with the holder ID.
			String name = binaryResourceHolder.getBinaryURL();
			
			// Send Message to Client.
			(gtEvaluator.getClientInterface()).sendReceiveBinaryResourceCommand(binaryResourceHolder.getID(), name, path);

			// Add binaryResource to the session cache.
			gtEvaluator.getKernelSession()
			               .getBinaryResourceCache()
			                     .addBinaryResourceToCache(binaryResourceHolder);
			
			ShipsLog.out.asDebug("Receive Binary Resource Command [" + name + "] [" + path + "] sent");
		}
		catch(ClientCommunicationException cce){

			// As in openOnClient, a failed send skips caching and is not reported to the script.
			ShipsLog.out.asError(cce);
		}
	}
	

	
	public GTBinaryResourceDescriptorConstructor getConstructor(){
		
		GtEvaluator gtEvaluator = (GtEvaluator)this.getEvaluator();
		// Finds the constructor registered as a global under the class name; the cast fails if
		// that global is anything else.
		return (GTBinaryResourceDescriptorConstructor)gtEvaluator
	    			                                   		 .lookupGlobal(BinaryResourceDescriptor.getESClassname(),
	    			                                   				       BinaryResourceDescriptor.getESClassname().hashCode());
	}

	
    /**
     * Created once for the class and returned for every instance.
     */
    private static final TypeDefinition theDef = new BinaryResourceDescriptor();

	@Override
	public TypeDefinition getTypeDefinition(){
		
		return theDef;
	}

	@Override
	public void freeze()
	    throws TypeError {
        
		// Freezing is handed to ExceptionService.throwCannotBeFrozen, and the base freeze is never
		// called.
		ExceptionService.throwCannotBeFrozen();
		return;
	}

}
