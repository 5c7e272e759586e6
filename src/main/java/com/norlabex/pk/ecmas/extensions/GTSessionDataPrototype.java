/*
 * Exposes session attributes to scripts as an object that can be written out as JSON and restored
 * from it later. fromJson only stores the incoming text, unzipping it first when it starts with
 * 'Z'. ensurePopulated parses that text on the first later read, on toJson, or on any of the
 * script functions. The writes, the deletes and the permission functions copy the evaluator's
 * modification number into modificationNumber, so isModified can compare it with a number taken
 * earlier. toJson gzips and base64-encodes output longer than MAX_SESSION_DATA_SIZE, and logs one
 * warning while the result stays over that size.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTSessionData;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.json.ESToJSONConverter;
import com.norlabex.pk.ecmas.extensions.json.JSONToESConverter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.xml.bind.DatatypeConverter;

public class GTSessionDataPrototype extends DataGraphCallableObjectPrototype 
{
	/**
	 * Names added and removed by the entitlement functions and joined by listPermissions; toJson
	 * does not write them.
	 */
	private HashSet<String> permissions = new HashSet<String>();

	/**
	 * Base for the script functions: it rejects any receiver that is not a session data object
	 * with a TypeError, and it parses any pending JSON before the subclass runs.
	 */
	private abstract class GTSessionDataFunctionObject extends BuiltinFunctionObject
	{
		private static final long serialVersionUID = 7322591380786361906L;

		private GTSessionDataFunctionObject(Evaluator evaluator, String functionName, int length)
		{
			super(evaluator.getFunctionPrototype(), evaluator, functionName, length);
		}

		@Override
		public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
		{
			if(!(thisObject instanceof GTSessionDataPrototype))
				throw new TypeError("Function "+getFunctionName()+" can only be called on a GTSessionData object");
			
		    ((GTSessionDataPrototype)thisObject).ensurePopulated();
			return callFunction((GTSessionDataPrototype)thisObject, arguments);
		}

		protected abstract ESValue callFunction(GTSessionDataPrototype thisObject, ESValue[] arguments) throws EcmaScriptException;
	}

	/**
	 * Builds the prototype that holds the script functions; the public constructor puts one of
	 * these under each new instance.
	 */
	private GTSessionDataPrototype(ESObject prototype, Evaluator evaluator) throws EcmaScriptException
	{
		super(prototype, evaluator);

		putFunction(new GTSessionDataFunctionObject(evaluator, "setAttribute", 2) {
			private static final long serialVersionUID = 2025355010711794232L;

			@Override
			protected ESValue callFunction(GTSessionDataPrototype thisObject, ESValue[] arguments) throws EcmaScriptException 
			{
				String propertyName = getArgumentAsString(arguments, 0);
				ESValue value = getArgumentAsESValue(arguments, 1);
				// Goes through the overridden putProperty, so setting an equal value does not
				// change the modification number.
				thisObject.putProperty(propertyName, value, propertyName.hashCode());
				return ESUndefined.theUndefined;
			}
		});

		putFunction(new GTSessionDataFunctionObject(evaluator, "getAttribute", 1) {
			private static final long serialVersionUID = 3825219505521253021L;

			@Override
			protected ESValue callFunction(GTSessionDataPrototype thisObject, ESValue[] arguments) throws EcmaScriptException 
			{
				String propertyName = getArgumentAsString(arguments, 0);
				ESValue value = thisObject.getPropertyIfAvailable(propertyName, propertyName.hashCode());
				// A missing attribute comes back to the script as undefined rather than a Java
				// null.
				if(value == null)
					return ESUndefined.theUndefined;
				else
					return value;
			}
		});

		putFunction(new GTSessionDataFunctionObject(evaluator, "clearAttribute", 1) {
			private static final long serialVersionUID = -5469498988070788226L;

			@Override
			protected ESValue callFunction(GTSessionDataPrototype thisObject, ESValue[] arguments) throws EcmaScriptException 
			{
				String propertyName = getArgumentAsString(arguments, 0);
				thisObject.deleteProperty(propertyName, propertyName.hashCode());
				return ESUndefined.theUndefined;
			}
		});

		putFunction(new GTSessionDataFunctionObject(evaluator, "clear", 0) {
			private static final long serialVersionUID = 2025355010711794232L;

			@Override
			protected ESValue callFunction(GTSessionDataPrototype thisObject, ESValue[] arguments) throws EcmaScriptException 
			{
				// Each key is removed through deleteProperty, so clearing an object with no
				// attributes leaves the modification number unchanged.
				Enumeration<String> keys = thisObject.getPropertyMapKeys();
				while(keys.hasMoreElements())
				{
					String key = keys.nextElement();
					thisObject.deleteProperty(key, key.hashCode());
				}
				return ESUndefined.theUndefined;
			}
		});

		putFunction(new GTSessionDataFunctionObject(evaluator, "setEntitlementPermission", 0) {
			private static final long serialVersionUID = 2025355010711794232L;

			@Override
			protected ESValue callFunction(GTSessionDataPrototype thisObject, ESValue[] arguments) throws EcmaScriptException 
			{
				// The modification number is updated even when the name is already in the set.
				thisObject.modificationNumber = ((GtEvaluator)getEvaluator()).getModificationNumber();
				thisObject.permissions.add(arguments[0].toString());
				return ESUndefined.theUndefined;
			}
		});

		putFunction(new GTSessionDataFunctionObject(evaluator, "clearEntitlementPermission", 0) {
			private static final long serialVersionUID = 2025355010711794232L;

			@Override
			protected ESValue callFunction(GTSessionDataPrototype thisObject, ESValue[] arguments) throws EcmaScriptException 
			{
				thisObject.modificationNumber = ((GtEvaluator)getEvaluator()).getModificationNumber();
				thisObject.permissions.remove(arguments[0].toString());
				return ESUndefined.theUndefined;
			}
		});

	}

    
    private static final long serialVersionUID = -6019018412412082943L;

	/**
	 * An estimated maximum number of bytes for the session data
	 */
	private static final int MAX_SESSION_DATA_SIZE = 4000; 
	/**
	 * Evaluator modification number at the last recorded change; isModified compares against it.
	 */
	private int modificationNumber;
	
	/**
	 * Keeps the oversize warning to one log line until a toJson result fits within the limit
	 * again.
	 */
	private boolean userHasBeenWarned;
	/**
	 * Uncompressed JSON waiting to be parsed; null once ensurePopulated has consumed it or when
	 * nothing is pending.
	 */
	private String json;
	
    
	@Override
    public void putProperty(String propertyName, ESValue propertyValue, int hash) throws EcmaScriptException {
    	// Writing a value equal to the current one is skipped entirely; for example, setting 5
    	// over 5 leaves isModified false.
    	ESValue previousValue = getProperty(propertyName, hash);
    	if(!equals(propertyValue, previousValue))
    	{
    		modificationNumber = ((GtEvaluator)getEvaluator()).getModificationNumber();
    		super.putProperty(propertyName, propertyValue, hash);
    	}
    }

	/**
	 * Override to provide modification checking
	 */
    @Override
    public boolean deleteProperty(String propertyName, int hash)
    		throws EcmaScriptException {
		// Only deleting a property that exists counts as a modification.
		if(getPropertyIfAvailable(propertyName, hash) != null)
			modificationNumber = ((GtEvaluator)getEvaluator()).getModificationNumber();
		
		return super.deleteProperty(propertyName, hash);
	}

	@Override
	public ESValue getPropertyIfAvailable(String propertyName, int hash)
			throws EcmaScriptException 
	{
		// Every lookup first moves pending JSON into the property map, so restored attributes are
		// visible without an explicit load step.
		ensurePopulated();
		return super.getPropertyIfAvailable(propertyName, hash);
	}

	
	protected boolean equals(ESValue propertyValue, ESValue previousValue) throws EcmaScriptException
	{
	  // Values of different script types are never equal; values of the same type compare with
	  // equalsSameType.
	  if(propertyValue.getTypeOf()==previousValue.getTypeOf()) {
	    return propertyValue.equalsSameType(previousValue);
	  }
	  return false;
	}

	public GTSessionDataPrototype(Evaluator evaluator) throws EcmaScriptException
    {
        // Each instance gets a new function-holding prototype built on the evaluator's object
        // prototype.
        super((new GTSessionDataPrototype(evaluator.getObjectPrototype(),evaluator)),evaluator);
    }

	@Override
	public String getIdentifiableName() {
		return GTSessionData.getESClassname();
	}

	/**
	 * Convert this object to a JSON string
	 * @return String representing the session data object (JSON)
	 * @throws EcmaScriptException 
	 */
	public String toJson() throws EcmaScriptException
	{
		ensurePopulated();
		ESToJSONConverter esToJsonConverter = new ESToJSONConverter.Builder().compact(true).build();
		StringBuilder sb = new StringBuilder("{");
		// The separator starts as a bare quote and becomes comma-quote after the first pair, so
		// commas fall only between entries, for example {"a":1,"b":2}.
		String sep = "\"";
		
		Enumeration<String> propertiesEnum = getProperties();
		while(propertiesEnum.hasMoreElements())
		{
			String key = propertiesEnum.nextElement();
			ESValue value = getProperty(key, key.hashCode());
			// Properties whose value is undefined are left out of the output.
			if(value.getTypeOf() != ESValue.EStypeUndefined)
			{
    			sb.append(sep)
    			.append(key)
    			.append("\":");
    			
    			esToJsonConverter.convert(value, sb);
    			sep = ",\"";
			}
		}

		sb.append("}");

		String jsonString = sb.toString();
		// Compression runs only past 4000 characters, and the compressed text is checked against
		// the same limit again.
		if(jsonString.length() > MAX_SESSION_DATA_SIZE)
			jsonString = compress(jsonString);
			
		if(jsonString.length() > MAX_SESSION_DATA_SIZE )
		{
			if(!userHasBeenWarned)
			{
				ShipsLog.out.asWarning("The distributable session data is larger than the recommended maximum ("+MAX_SESSION_DATA_SIZE+")");
				userHasBeenWarned = true;
			}
		}
		else
			userHasBeenWarned = false;
			
		return jsonString;
	}
	
	/**
	 * Gzips the UTF-8 bytes, encodes them as base64 and prefixes 'Z' so fromJson can tell them
	 * apart; on an IOException it logs and returns the input unchanged.
	 */
	private String compress(String jsonString)
	{
		Exception exception;
        try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			GZIPOutputStream gz = new GZIPOutputStream(baos);
			gz.write(jsonString.getBytes("UTF-8"));
			// Closing writes the gzip trailer, which must happen before the buffer is read.
			gz.close();
			return 'Z'+DatatypeConverter.printBase64Binary(baos.toByteArray());		
		} 
		catch (IOException e)
		{
			exception = e;
		}
    	
    	ShipsLog.out.asWarning("Failed to compress Session Data");
    	ShipsLog.out.asWarning(exception);
     	return jsonString;
	}

	/**
	 * Extracts the data from a JSON string
	 * (Note: This occurs lazily - see ensurePopulated())
	 */
	public void fromJson(String jsonOrCompressed) throws EcmaScriptException {
		String json;
		// A leading 'Z' marks compressed data; an empty string is stored as it is.
		if(jsonOrCompressed.length() > 0 && jsonOrCompressed.charAt(0)=='Z')
		{
			json = decompress(jsonOrCompressed);
		}
		else
			json = jsonOrCompressed;
			
		// Parsing is put off until ensurePopulated runs.
		this.json = json;
	}

	private void ensurePopulated() throws EcmaScriptException  
	{
		if(json == null)
			return;
		
		String toDecode = json;
		// Clearing the field before converting stops recursion, since putProperty calls
		// getProperty, which leads back into ensurePopulated.
		json = null;
		
		JSONToESConverter jsonToEsConvertor = new JSONToESConverter((IEcmascriptInterpreter) getEvaluator(), true);
		ESValue esValue = jsonToEsConvertor.convertJSONEncodedString(toDecode);
		// A JSON value that is not an object adds no attributes.
		if(esValue instanceof ESObject)
		{
			ESObject object = (ESObject)esValue;
			Enumeration<String> propertiesEnum = object.getProperties();
			while(propertiesEnum.hasMoreElements())
			{
				String key = propertiesEnum.nextElement();
				ESValue value = object.getProperty(key, key.hashCode());
				// Restoring goes through putProperty, so each restored value that differs from the
				// current one also sets modificationNumber.
				putProperty(key, value, key.hashCode());
			}
		}
	}
		
	private String decompress(String base64compressed) throws EcmaScriptException
	{
		try
		{
			// Drops the 'Z' marker before base64 decoding.
			byte[] binary = DatatypeConverter.parseBase64Binary(base64compressed.substring(1));
			ByteArrayInputStream bais = new ByteArrayInputStream(binary);
			GZIPInputStream gz = new GZIPInputStream(bais);
			byte[] block = new byte[1024];
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads the inflated data in 1024-byte blocks until read returns -1.
			for(int read = gz.read(block) ; read != -1; read = gz.read(block))
			{
				out.write(block, 0, read);
			}
			return new String(out.toByteArray(), "UTF-8");
		}
		catch (IOException e)
		{
			throw new EcmaScriptException("Could not decompress Session Data");
		}
	}

	public boolean isModified(int originalModificationNumber)
	{
		// True only when a change was recorded after the caller took its number; an equal number
		// means unchanged.
		return originalModificationNumber < modificationNumber;
	}

	public String listPermissions() 
	{
		if(permissions.size() == 0)
			return "";
		
		// Names are joined with commas in the set's iteration order, with no trailing comma; a set
		// holding a and b gives "a,b" or "b,a".
		String[] permissionNames = permissions.toArray(new String[permissions.size()]);
		StringBuilder sb = new StringBuilder();
		for(int i=0; i < permissionNames.length; i++)
		{
			if(i != 0)
				sb.append(',');
			sb.append(permissionNames[i]);
		}

		return sb.toString();
	}
}
