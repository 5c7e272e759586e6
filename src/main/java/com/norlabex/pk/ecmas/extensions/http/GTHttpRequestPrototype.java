/*
 * Exposes an HTTP client to scripts. A script builds the object from server, port, request URI,
 * Accept type and method name, then calls setters that store proxy, security, credential, timeout,
 * error-handling and extra-header settings in fields. makeRequest sends the content through
 * getRequestResponseBytes and makeNormalRequest, which build an Apache Commons HttpClient session
 * and method from those fields and execute it. makeNormalRequest leaves the status code and
 * response headers in fields, and makeRequest copies them into a new GTHttpResponsePrototype.
 * Settings stay on the object, so they apply to every later makeRequest call on it.
 */
package com.norlabex.pk.ecmas.extensions.http;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTHttpRequest;
import com.norlabex.common.util.HttpLoggingUtility;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.extensions.ArgumentsValidator;
import com.norlabex.pk.ecmas.extensions.GTBuiltInPrototype;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.RemoteErrorHandler;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.systemProperties.SystemProperties;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;

/**
 * This class implements the HttpRequestPrototype protoype
 * object wrapper.
 */
public class GTHttpRequestPrototype extends GTBuiltInPrototype { 

	private static final long serialVersionUID = 3969187236183018338L;
    private String server = null; 
    /**
     * Defaults to 80 but is always replaced by the three-argument constructor's second argument.
     */
    private int port = 80; 
    private String requestURI = null; 
    private String accepttype = null; 
    private enum MethodType { PUT, GET, POST, DELETE };
    /**
     * Set only by the three-argument constructor; createMethod switches on it to choose the
     * HttpClient method class.
     */
    private MethodType methodtype = null; 
    /**
     * Holds Header objects in the order setRequestHeader added them. Only the three-argument
     * constructor creates the list.
     */
    private List requestHeaders = null; 
    /**
     * An empty string means no proxy: makeNormalRequest and createMethod both test its length. The
     * port stays -1 until setProxyHost is called.
     */
    private String proxyHost = ""; 
    private int proxyPort = -1; 
    /**
     * When true, makeNormalRequest uses the https scheme and first registers the provider named by
     * the SSLProviderClass system property.
     */
    private boolean secure = false; 
    /**
     * Site and proxy credentials are each applied only when both their username and password are
     * non-null.
     */
    private String siteUsername = null; 
    private String sitePassword = null; 
    private String proxyUsername = null; 
    private String proxyPassword = null; 
    /**
     * Both values go straight to HttpClient as milliseconds; they stay 0 unless a script sets
     * them.
     */
    private int timeout = 0;
    private int connectionTimeout = 0; 
    private final boolean removeContentTypeField = false;
    /**
     * Written by makeNormalRequest on each request and read back by makeRequest right after, so
     * they describe only the most recent call.
     */
    private int httpResponseCode; 
    private Header[] responseHeaders; 
    /**
     * When true, a null body or a status other than 200 becomes an IOException. makeRequest
     * rethrows it only if the backwards-compatibility property is also true.
     */
    private boolean throwOnError = true; 
    /**
     * Used only when makeRequest does not rethrow the IOException; it then raises a RemoteError
     * event instead.
     */
    private boolean fireRemoteError = true; 

    /**
     * Backwards compatibility system property.
     * If true (and throwOnError is set), makeRequest throws an exception
     * when an IOException occurs; otherwise makeRequest returns null.
     */
    private static final String THROW_HTTP_REQUEST_EXCEPTIONS = "kernel.backwardsCompatibility.throwHttpRequestExceptions"; 

    /**
     * We need the following constructors:
     * 1. Bootstrap constructor, for the object prototype
     * 2. Bootstrap constructor, for an instance within the constructor
     * 3. Instantiation constructor, taking host, port, request URI, accept type and method type.
     * @param evaluator
     */
    public GTHttpRequestPrototype(Evaluator evaluator) { 
        // Bootstrap form that hangs the prototype directly off the evaluator's Object prototype.
        super(evaluator.getObjectPrototype(), evaluator); 
    } 
    
    public GTHttpRequestPrototype(ESObject prototype, Evaluator evaluator) { 
        super(prototype, evaluator); 
    } 
    
    /**
     * Expects server, port, request URI, Accept type and method name in that order. Any failure
     * reading them, such as fewer than five arguments, is reported as one generic
     * EcmaScriptException.
     */
    public GTHttpRequestPrototype(ESObject prototype, Evaluator evaluator, ESValue[] arguments) throws EcmaScriptException { 
        super(prototype, evaluator); 
        String methodTypeString;

        try {
    		server = (arguments[0]).toString(); 
    		port = (arguments[1]).toInt32(); 
    		requestURI = (arguments[2]).toString();
    		accepttype = (arguments[3]).toString(); 
    		methodTypeString = (arguments[4]).toString(); 
    	} catch (Exception e) { 
   			// Exception if improper arguments on constructor 
    		e.printStackTrace(System.err); 
    		throw new EcmaScriptException("Wrong usage of constructor for GTHttpRequest !!!"); 
    	}

        try {
        	// Trimming and upper-casing let " post " select POST; any name outside the four enum
        	// values is rejected here.
        	methodtype = MethodType.valueOf(methodTypeString.trim().toUpperCase());
        } catch (IllegalArgumentException iae) {
        	throw new EcmaScriptException("Method type can be only GET, PUT, DELETE or POST");
        }
        

        if (null == requestURI) requestURI = ""; 

    	// setRequestHeader and createMethod use this list, so they depend on objects made through
    	// this constructor.
    	requestHeaders = new ArrayList(); 

    } 


	/**
	 * Each branch compares the precomputed hash first and confirms it with the exact name. Only
	 * makeRequest yields a value; the setters leave the result undefined, and unknown names fall
	 * through to the superclass.
	 */
	public ESValue doIndirectCall(Evaluator evaluator, ESObject target, String fname, ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException { 
	
	    ESValue toreturn = ESUndefined.theUndefined;
	
	    int fhash = fname.hashCode();
	    if (fhash == GTHttpRequest.esIMmakeRequestHash && fname.equals("makeRequest"))
	    {
	        toreturn = makeRequest(arguments);
	    }
	    else if (fhash == GTHttpRequest.esIMsetProxyHostHash && fname.equals("setProxyHost"))
	    {
	        setProxyHost(arguments);
	    }
	    else if (fhash == GTHttpRequest.esIMsetSecureHash && fname.equals("setSecure"))
	    {
	        setSecure(arguments);
	    }
	    else if (fhash == GTHttpRequest.esIMsetAuthenticationHash && fname.equals("setAuthentication"))
	    {
	        setAuthentication(arguments);
	    }
	    else if (fhash == GTHttpRequest.esIMsetProxyAuthenticationHash && fname.equals("setProxyAuthentication"))
	    {
	        setProxyAuthentication(arguments);
	    }
	    else if (fhash == GTHttpRequest.esIMsetRequestHeaderHash && fname.equals("setRequestHeader"))
	    {
	       setRequestHeader(arguments);
	    }
	    else if (fhash == GTHttpRequest.esIMsetTimeoutHash && fname.equals("setTimeout"))
	    {
	    	setTimeout(arguments);
	    }
	    else if (fhash == GTHttpRequest.esIMsetConnectionTimeoutHash && fname.equals("setConnectionTimeout"))
	    {
	       setConnectionTimeout(arguments);
	    }
	    else if (fhash == GTHttpRequest.esIMsetThrowOnErrorHash && fname.equals("setThrowOnError"))
	    {
	       setThrowOnError(arguments);
	    }
		else  if (fhash == GTHttpRequest.esIMsetFireRemoteErrorHash && fname.equals("setFireRemoteError"))
	    {
	       setFireRemoteError(arguments);
	    }
	    else {
	        return super.doIndirectCall(evaluator, target, fname, arguments);
	    }
	
	    return toreturn;
	}

    /**
     * Needs exactly one argument, which is converted with booleanValue instead of being
     * type-checked.
     */
    private void setThrowOnError(ESValue[] arguments) throws EcmaScriptException {
		if (arguments == null || arguments.length != 1)
		{
			throw new EcmaScriptException("setThrowOnError requires a boolean argument");
		}
		
		throwOnError = arguments[0].booleanValue();
	}

	private void setFireRemoteError(ESValue[] arguments) throws EcmaScriptException {
		if (arguments == null || arguments.length != 1)
		{
			throw new EcmaScriptException("setFireRemoteError requires a boolean argument");
		}
		
		fireRemoteError = arguments[0].booleanValue();
	}

	/**
	 * Host and port must be given together; the port is converted with toInt32.
	 */
	private void setProxyHost(ESValue[] args) throws EcmaScriptException { 
	    	if (args == null || args.length != 2) { 
	    		throw new EcmaScriptException("Must set both host and port proxy information!"); 
	    	} 
	
	    	try { 
	    		proxyHost = (args[0]).toString(); 
	    		proxyPort = (args[1]).toInt32(); 
	    	} catch (Exception e) { 
	    		e.printStackTrace(System.err); 
	    		throw new EcmaScriptException("Wrong usage of setProxyHost!"); 
	    	} 
	    } 

	    private void setSecure(ESValue[] args) throws EcmaScriptException { 
	    	if (args == null || args.length != 1) { 
	    		throw new EcmaScriptException("Must pass true or false to setSecure!"); 
	    	} 
	
	    	try { 
	    		secure = args[0].booleanValue(); 
	    	} catch (Exception e) { 
	    		e.printStackTrace(System.err); 
	    		throw new EcmaScriptException("Wrong usage of setSecure!"); 
	    	} 
	    } 
	    
	    /**
	     * The argument's string form is parsed with Integer.parseInt. So "1500" gives 1500, while
	     * a string form such as "1.5" raises NumberFormatException, not EcmaScriptException.
	     */
	    private void setTimeout(ESValue[] args) throws EcmaScriptException { 
	    	if (args.length != 1) { 
	    		throw new EcmaScriptException("You must specify a timeout value"); 
	    	} 
	    	String tString = args[0].toString();
	    	timeout = Integer.parseInt(tString);
	    } 

	    /**
	     * Parsed the same way as setTimeout, into the connect timeout passed to HttpClient.
	     */
	    private void setConnectionTimeout(ESValue[] args) throws EcmaScriptException { 
	    	if (args.length != 1) { 
	    		throw new EcmaScriptException("You must specify a timeout value"); 
	    	} 
	    	String tString = args[0].toString();
	    	connectionTimeout = Integer.parseInt(tString);
	    } 

	    /**
	     * Stores the site credentials that makeNormalRequest scopes to the configured server and
	     * port.
	     */
	    private void setAuthentication(ESValue[] args) throws EcmaScriptException { 
	    	if (args == null || args.length != 2) { 
	    		throw new EcmaScriptException("Must set both username and password together with authentication!"); 
	    	} 
	
	    	try { 
	    		siteUsername = (args[0]).toString(); 
	    		sitePassword = (args[1]).toString(); 
	    	} catch (Exception e) { 
	    		e.printStackTrace(System.err); 
	    		throw new EcmaScriptException("Wrong usage of setAuthentication!"); 
	    	} 
	    } 

	    private void setProxyAuthentication(ESValue[] args) throws EcmaScriptException { 
	    	if (args == null || args.length != 2) { 
	    		throw new EcmaScriptException("Must set both username and password together with proxy authentication!"); 
	    	} 
	
	    	try { 
	    		proxyUsername = (args[0]).toString(); 
	    		proxyPassword = (args[1]).toString(); 
	    	} catch (Exception e) { 
	    		e.printStackTrace(System.err); 
	    		throw new EcmaScriptException("Wrong usage of setProxyAuthentication!"); 
	    	} 
	    } 

	    /**
	     * Headers are appended, so repeated keys are all kept. createMethod applies them in order,
	     * and with setRequestHeader each later one replaces an earlier one of the same name.
	     */
	    private void setRequestHeader(ESValue[] args) throws EcmaScriptException { 
	  	if (args == null || (args.length != 2)) { 
	    		throw new EcmaScriptException("Must specify both a key and value when setting a request header!"); 
	    	} 
	    	Header header  = new Header((args[0]).toString(), (args[1]).toString()); 
	        requestHeaders.add(header); 
	    } 

    /**
     * Accepts either no arguments, which sends no body, or content plus content type. Exactly one
     * argument, or more than two, is rejected.
     */
    private ESValue makeRequest(ESValue[] arguments) throws EcmaScriptException { 
    	arguments = ArgumentsValidator.nonNull(arguments);
    	String content = null; 
    	String contenttype = null; 
    	if (arguments.length == 2) { 
    		content = (arguments[0]).toString(); 
    		contenttype = (arguments[1]).toString(); 
    	} else if (arguments.length != 0) { 
    		throw new EcmaScriptException("Wrong usage of makeRequest(), content and contentType must be specified together"); 
    	} 

		// Stays null when an IOException is swallowed, so the script receives null instead of a
		// response object.
		ESValue ret  = ESNull.theNull; 
		try {
	    	byte[] responseBytes = getRequestResponseBytes(content , contenttype); 
	    

			// The new response uses this request object as its prototype.
			GTHttpResponsePrototype res = new GTHttpResponsePrototype(this, getEvaluator()); 
			
			if (null == responseBytes){
				res.responsebody = ""; 
			} else {
				// The body is always decoded as UTF-8, whatever charset the server declares.
				res.responsebody = new String(responseBytes, "UTF-8"); 
			} 
	
			res.httpResponseCode = httpResponseCode; 
			res.setHttpResponseHeaders(responseHeaders); 
	 
			ret = res; 

		} 
		catch (IOException e1) {
			// An IOException becomes a script exception only when both the system property and
			// throwOnError are true. Otherwise it fires a RemoteError event if fireRemoteError is
			// set, or is dropped silently.
			if(throwHttpRequestExceptions() && throwOnError){
				throw ExceptionService.createException("IOException", e1.getMessage(), (GtEvaluator)this.getEvaluator(), e1);
			}
			else if(fireRemoteError){
				RemoteErrorHandler.fireErrorEvent("RemoteError", GTHttpRequest.getESClassname(), "makeRequest", e1, getEvaluator());
			}
		} 
    	return ret; 
    } 

    /**
     * The content is passed through HttpLoggingUtility, and the string it returns, not the
     * original, is what gets sent; the raw response bytes are logged before being returned.
     */
    public byte[] getRequestResponseBytes(String content, String contenttype) throws HttpException, EcmaScriptException, IOException 
	{
		String overridenContent = HttpLoggingUtility.logAndOverrideHttpRequest(content);
		byte[] responseBytes = makeNormalRequest(overridenContent, contenttype);
		HttpLoggingUtility.logExternalResponse(responseBytes);
		return responseBytes;
	}



	/**
	 * Builds a fresh HttpClient for each call from the stored fields. It executes the method,
	 * records the status and headers into fields, and applies the throwOnError checks after the
	 * connection is released.
	 */
	private byte[] makeNormalRequest(String content, String contenttype) throws EcmaScriptException, HttpException, IOException
	{
		byte[] responseBytes = null; 
	    
        HttpClient clientSession = new HttpClient(); 
        HostConfiguration hostConfig = clientSession.getHostConfiguration(); 

        String protocol = "http"; 
        if (secure) { 
        	protocol = "https"; 
            // The provider is registered before the host is configured, so the https connection
            // can use it.
            setupSSLProvider(); 
        } 
        if (proxyHost.length() > 0) {
            hostConfig.setProxy(proxyHost, proxyPort);
        }
        hostConfig.setHost(server, port, protocol); 
        
        if (proxyUsername != null && proxyPassword != null) {
        	// Proxy credentials apply to any host and any port (-1), so they work whichever proxy
        	// is reached.
        	clientSession.getState().setProxyCredentials(
        			new AuthScope(AuthScope.ANY_HOST, -1),
        			new UsernamePasswordCredentials(proxyUsername, proxyPassword));
        }
        
        if (siteUsername != null && sitePassword != null) { 
        	// Site credentials are limited to the configured server and port but match any realm.
        	AuthScope scope = new AuthScope(server, port, AuthScope.ANY_REALM);
    
        	clientSession.getState().setCredentials(
        	scope,
        	new UsernamePasswordCredentials(siteUsername, sitePassword)); 
        } 

        // The method and its headers are fully built before the timeouts are set and the request
        // is executed.
        HttpMethodBase method = createMethod(content, contenttype, clientSession, protocol);
        
        // Timeouts in milliseconds
        clientSession.setTimeout(timeout);
        clientSession.setConnectionTimeout(connectionTimeout);
        
        Date start = new Date(); 
        try {
        try { 
        	httpResponseCode = clientSession.executeMethod(method); 
        } catch (IllegalStateException e) { 
        	// The method could not be executed; report status 407 
        	httpResponseCode = 407; 
        } 
        responseBytes = method.getResponseBody();
        Date end = new Date(); 
        
        // The elapsed time is shown in seconds with two decimals: 1234 ms becomes 123 after
        // dividing by 10, then 1.23 after dividing by 100.0.
        ShipsLog.out.asDebug("Finished calling HTTP:" + server + ":" + port + " [returned " + (null == responseBytes ? 0 : responseBytes.length) + " bytes after " + ((end.getTime() - start.getTime()) / 10L) / 100.0 + " seconds]");
        // Headers are read before the finally block releases the connection.
        responseHeaders = method.getResponseHeaders(); 
        } finally {
        // Release the connection once the response has been read
        method.releaseConnection();
        }
        
        if(throwOnError){
	        if (null == responseBytes) {
	        	throw new IOException("No response from " + methodtype + " method"); 
	        }
	        // Only exactly 200 counts as success here, so 201 or 204 also throw while throwOnError
	        // is true.
	        if (method.getStatusCode() != 200) { 
	        	throw new IOException("Response Not OK from " + methodtype + " method status code:" + method.getStatusCode());
	        } 
        }
        
        return responseBytes;
	}

	private HttpMethodBase createMethod(String content, String contenttype, HttpClient clientSession, String protocol) {
		Object o =  null;  
	    String uri = protocol + "://" + server + ":" + port + requestURI; 

	    // Only POST and PUT carry the content; GET and DELETE ignore any content passed to
	    // makeRequest.
	    switch(methodtype) {
	    case POST:
			o = populateMethod(content, contenttype, new PostMethod(uri));
			break;
	    case GET:
	   		o = new GetMethod(uri);
			break;
	    case DELETE:
	    	o = new DeleteMethod(uri); 
			break;
	    case PUT:
			o = populateMethod(content, contenttype, new PutMethod(uri));
			break;
	    }

	    ((HttpMethodBase)o).setRequestHeader("Accept", accepttype); 
	    
	    // Preemptive authentication is turned on only when a proxy host is set.
	    if (proxyHost.length() > 0) {
			// Authenticate preemptively when going through a proxy
			clientSession.getParams().setAuthenticationPreemptive(true);
			((HttpMethodBase) o).setDoAuthentication(true);
		}

		// Add any custom headers that have been set
		Iterator iter = requestHeaders.iterator(); 
		// Custom headers are applied after Accept and after populateMethod's Content-Type, so a
		// custom header with either name replaces the value set earlier.
		while (iter.hasNext()){ 
			Header header = (Header)iter.next(); 
			((HttpMethodBase)o).setRequestHeader(header); 
		} 
		
		return (HttpMethodBase) o;
	}

	/**
	 * Content-Type is set only for a non-null, non-empty type. The body is the content's UTF-8
	 * bytes, wrapped as a ByteArrayRequestEntity.
	 */
	private HttpMethodBase populateMethod(String content, String contenttype, EntityEnclosingMethod method) {
		if (null != contenttype && !contenttype.equals("")) {
            method.setRequestHeader("Content-Type", contenttype);
        }
        method.setRequestEntity(new ByteArrayRequestEntity(getContentAsByteArray(content)));
		return method;
	}


	/**
	 * This method gets the bytes for a string and if the encoding format of 
	 * the bytes is in an unsupported encoding, the bytes are obtained in the
	 * platform's default encoding
	 * @param content
	 * @return the byte array of the content
	 */
	private byte[] getContentAsByteArray(String content) 
	{
		byte[] contentBytes;
		// A null content sends an empty body instead of failing.
		if (content == null)
		{
			return new byte[0];
		}
		try 
		{
			contentBytes = content.getBytes("UTF-8");
		} 
		catch (UnsupportedEncodingException e) 
		{
			contentBytes = content.getBytes();
		}
		return contentBytes;
	}


	/**
	 * Does nothing unless the SSLProviderClass system property is set. Otherwise it instantiates
	 * that class through its no-argument constructor and registers it with java.security.Security.
	 * Any exception along the way is reported as an EcmaScriptException.
	 */
	private void setupSSLProvider() throws EcmaScriptException { 
    	 String sslProviderClassName = System.getProperty("SSLProviderClass"); 
    	 if (sslProviderClassName != null ) { 
    	 try { 
		 Class sslProviderClass = Class.forName(sslProviderClassName); 
		 Constructor constructor = sslProviderClass.getConstructor(); 
		 if (constructor == null) { 
			 throw new EcmaScriptException("SSL Provider " + sslProviderClassName + " could not be added");
		 } 
		 Provider provider = (Provider)constructor.newInstance((Object[]) null); 
		 
		// Avoid registering the same provider more than once
		if (Security.getProvider(provider.getName()) == null) {
			Security.addProvider(provider); 
		}
    	 } catch (Exception e) { 
    		 e.printStackTrace(System.err); 
    		 throw new EcmaScriptException("SSL Provider " + sslProviderClassName + " does not extend java.security.Provider"); 
    	 } 
    	 } 
     } 


	/**
	 * Read from SystemProperties on every call, so a change takes effect on the next failed
	 * request.
	 */
	private static boolean throwHttpRequestExceptions() {
		return SystemProperties.getInstance().getValueAsBoolean(THROW_HTTP_REQUEST_EXCEPTIONS);
	}

	/**
	 * Script code can never freeze these objects; the call always reports an error through
	 * ExceptionService.
	 */
	public void freeze() throws TypeError
	 {
		 ExceptionService.throwCannotBeFrozen();
	 }
}
