/*
 * Holds an HTTP response for scripts: the body text, the status code and a list of Apache Header
 * objects. GTHttpRequestPrototype fills these fields directly after a request, and scripts can
 * read them or change them through the methods that doIndirectCall routes by name. getHeaders
 * copies the header list into a GTList of name-value pairs, and getHeader returns the first header
 * whose name matches.
 */
package com.norlabex.pk.ecmas.extensions.http;

import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.bpd.base.GTHttpResponse;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.extensions.ArgumentsValidator;
import com.norlabex.pk.ecmas.extensions.GTBuiltInPrototype;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.ecmas.extensions.util.GTNameValuePairPrototype;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.httpclient.Header;

/**
 * This class implements the HttpResponsePrototype protoype
 * object wrapper for use by the HttpRequest utility
 */
public class GTHttpResponsePrototype extends GTBuiltInPrototype
{

	private static final long serialVersionUID = 8447792985049557024L;
	/**
	 * Stays null until GTHttpRequestPrototype or setMessageBody assigns it; makeRequest replaces a
	 * null response body with "".
	 */
	protected String responsebody = null;

	protected int httpResponseCode = 0; 
	/**
	 * Headers are kept in insertion order, and names may repeat.
	 */
	protected List responseHeaders = new ArrayList(); 


	   /**
     * We need the following constructors:
     * 1. Bootstrap constructor, for the object prototype
     * 2. Bootstrap constructor, for an instance within the constructor
     * 3. Instantiation constructor, which accepts no arguments.
     * @param evaluator
     */
    public GTHttpResponsePrototype(Evaluator evaluator) { 
        super(evaluator.getObjectPrototype(), evaluator); 
    } 
    
    public GTHttpResponsePrototype(ESObject prototype, Evaluator evaluator) { 
        super(prototype, evaluator); 
    } 
    
    public GTHttpResponsePrototype(ESObject prototype, Evaluator evaluator, ESValue[] arguments) throws EcmaScriptException { 
        super(prototype, evaluator); 
        // Scripts can create an empty response only with no arguments.
        ArgumentsValidator.checkNoArguments(GTHttpResponse.getESClassname(), arguments);
    } 

	/**
	 * Dispatches script method calls by name.
	 */
	public ESValue doIndirectCall(Evaluator evaluator, ESObject target, String fname, ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException 
	{
		ESValue returnValue = ESUndefined.theUndefined;

		int fhash = fname.hashCode();
		if (fhash == GTHttpResponse.esIMgetMessageBodyHash && fname.equals("getMessageBody"))
		{
			returnValue = getMessageBody();
		}
		else if (fhash == GTHttpResponse.esIMgetHttpResponseCodeHash && fname.equals("getHttpResponseCode"))
		{
			returnValue = getHttpResponseCode();
		}
		else if (fhash == GTHttpResponse.esIMgetHeaderHash && fname.equals("getHeader"))
		{
			// When the argument is not exactly one string, no lookup runs and the call returns
			// undefined.
			if ((arguments != null) && ((arguments.length == 1) && (arguments[0] instanceof ESString)))
				returnValue = getHeader(arguments[0].toString());
		}
		else if (fhash == GTHttpResponse.esIMgetHeadersHash && fname.equals("getHeaders"))
		{
			returnValue = getHeaders();
		}
		else if (fhash == GTHttpResponse.esIMsetMessageBodyHash && fname.equals("setMessageBody"))
		{
			returnValue = setMessageBody(arguments);
		}
		else if (fhash == GTHttpResponse.esIMsetHttpResponseCodeHash && fname.equals("setHttpResponseCode"))
		{
			returnValue = setHttpResponseCode(arguments);
		}
		else if (fhash == GTHttpResponse.esIMaddHeaderHash && fname.equals("addHeader"))
		{
			returnValue = addHeader(arguments);
		}
		else {
			returnValue = super.doIndirectCall(evaluator, target, fname, arguments);
		}

		return returnValue;
	}


	private ESValue getMessageBody()
	{
		return new ESString(responsebody);
	}

	private ESNumber getHttpResponseCode()
	{
		return ESNumber.valueOf(httpResponseCode);
	}

	private ESValue getHeader(String name)
	{
		// The search is linear and returns the first match, so with two Set-Cookie headers only
		// the earlier one is returned. A missing name returns null.
		Iterator iter = responseHeaders.iterator();
		while(iter.hasNext())
		{
			Header header = (Header)iter.next();
			// The comparison ignores case, so "content-type" finds "Content-Type".
			if (name.equalsIgnoreCase(header.getName()))
			{
				return new ESString(header.getValue());
			}
		}
		return ESNull.theNull;
	}

	/**
	 * Appends to the existing list instead of replacing it.
	 */
	public void setHttpResponseHeaders(Header[] headers)
	{
		for (int i = 0; i < headers.length; i++) 
		{
			Header header = headers[i];
			responseHeaders.add(header);
		}
	}

	private ESValue getHeaders() {
		ESValue headers = ESNull.theNull;
		try {
			// Needs the GTList type from the default documents package. If it is missing or any
			// step throws EcmaScriptException, the error is logged and null, or the list built so
			// far, is returned.
			TypeDefinition listDefinition = BusinessProcess.getBusinessProcess().getDefaultDocumentsPackage().findPackageEntryTypeDef("GTList");
			if (listDefinition == null) throw new EcmaScriptException("Missing GTList default document");

			ListDefinitionConstructor constructor = (ListDefinitionConstructor)
				((GtEvaluator)getEvaluator()).lookupSessionType(
						listDefinition);
			headers = constructor.doConstruct();
			Iterator iter = responseHeaders.iterator();
			while(iter.hasNext()) {
				Header header = (Header)iter.next();
				// Each pair uses this response object as its prototype and copies the header's
				// name and value.
				GTNameValuePairPrototype nameValuePair = new GTNameValuePairPrototype(this, getEvaluator());
				nameValuePair.name = header.getName();
				nameValuePair.value = header.getValue();
				((ListDefinitionPrototype)headers).add(nameValuePair);
			}
		} catch (EcmaScriptException ese) {
			ShipsLog.out.asError(ese.getMessage() + " : Unable to retrieve response headers.");
			ShipsLog.out.asError(ese);
		}

		return headers;
	}

	private ESValue setMessageBody(ESValue[] arguments) throws EcmaScriptException {
		// Requires a single string argument.
		ArgumentsValidator.checkArguments("setMessageBody", arguments, ESString.class);
		responsebody = arguments[0].toString();
		return ESUndefined.theUndefined;
	}

	private ESValue setHttpResponseCode(ESValue[] arguments) throws EcmaScriptException {
		ArgumentsValidator.checkArguments("setHttpResponseCode", arguments, ESNumber.class);
		// toInt32 truncates, so 404.7 is stored as 404.
		httpResponseCode = arguments[0].toInt32();
		return ESUndefined.theUndefined;
	}

	private ESValue addHeader(ESValue[] arguments) throws EcmaScriptException {
		ArgumentsValidator.checkArguments("addHeader", arguments, ESString.class, ESString.class);

		// Added headers go to the end, so getHeader still finds an earlier header with the same
		// name first.
		Header header  = new Header(arguments[0].toString(), arguments[1].toString()); 
		responseHeaders.add(header); 
		return ESUndefined.theUndefined;
	}

	 public void freeze() throws TypeError
	 {
		 // Freezing is always refused, as it is for requests.
		 ExceptionService.throwCannotBeFrozen();
	 }

} // GTHttpResponsePrototype
