/*
 * Exposes a remote SOAP service to the ECMAScript interpreter as an object whose built-in methods
 * configure the HTTP connection and whose procedures are invoked through callSoapProcedure. A call
 * turns a SoapMessagePrototype argument into envelope XML with constructSoapMessage, posts it with
 * Apache Commons HttpClient in makeSOAPRequest, and parses the reply into a DOM.
 * translateSoapResponse then maps the body element onto a new SoapMessagePrototype, which it looks
 * up by message name. Transport, status and parse failures are reported through fireSOAPFault and
 * reach scripts as a null result. Proxy, credential, timeout, cookie, logging and address settings
 * are kept in instance fields, set by the script-facing setters and read on every later request.
 */
package com.norlabex.pk.ecmas.extensions.soap;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.SoapFaultMessage;
import com.norlabex.common.bpd.base.SoapInputMessage;
import com.norlabex.common.bpd.base.SoapMessage;
import com.norlabex.common.bpd.base.SoapObject;
import com.norlabex.common.bpd.base.SoapProcedure;
import com.norlabex.common.util.HttpLoggingUtility;
import com.norlabex.common.util.XML;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.extensions.GTSoapFaultObjectPrototype;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.RemoteErrorHandler;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.ecmas.extensions.xsd.XSIParserObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.PostMethod;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Script object for one SOAP service definition. Its type definition is a SoapObject that supplies
 * the address, style, procedures and message names, and its constructor is a
 * SoapObjectConstructor.
 */
public class SoapObjectPrototype extends ObjectDefinitionPrototype {
	
	
		private static final long serialVersionUID = -3262372140240951425L;

		/************************************************************************************************************************
		 * 
		 * SoapObject Prototype Constructor
		 * THE SoapObject Prototype constructor is defined in ECMAScript - Add any {run time} functions about soapObjects here.
		 *  
		 ************************************************************************************************************************/
		public SoapObjectPrototype(SoapObjectConstructor soc, ESObject prototype, Evaluator ev, ESValue[] arguments) throws EcmaScriptException { 
	        super(soc, prototype, ev, arguments);    		    	
	        // Runs after the superclass constructor so that getConstructor and getSoapObjdef are
	        // available for the https check made inside addSecurityProvider.
	        addSecurityProvider();
		}
		public SoapObjectPrototype(ESObject prototype, Evaluator ev) throws EcmaScriptException 
		{
			super(prototype, ev);
			addSecurityProvider();
		}

		/**
		 * This method ensures SSL (i.e. Https) can be used to connect to Server. In the Java world, SSL security is pluggable
		 * and new providers can be added using the technique contained within this method.
		 * @throws EcmaScriptException
		 */
		private void addSecurityProvider ()  throws EcmaScriptException {

			// --- If there is a constructor and it has an https call then ensure we have a suitable security provider
		    if (getConstructor()!= null &&
		        getSoapObjdef().getSoapAddress().startsWith("https")) {
		        // The provider class is named by the SSLProviderClass system property. When the
		        // property is unset, nothing is registered and https calls rely on whatever
		        // providers the JVM already has.
		        String sslProviderClassName = System.getProperty("SSLProviderClass");

		        if (sslProviderClassName != null) {
			        try {
	
			        	    // The class must have a public no-argument constructor. Otherwise
			        	    // Class.getConstructor throws, and the generic catch below reports the
			        	    // class as "could not be added".
			        	    Class sslProviderClass = Class.forName(sslProviderClassName);
                            java.lang.reflect.Constructor constructor = sslProviderClass.getConstructor(); 
    	                    if (constructor == null) {
    	                    	throw new EcmaScriptException ("SSL Provider " + sslProviderClassName + " could not be added");
    	                    }

    	                    java.security.Provider provider =  (java.security.Provider) constructor.newInstance((Object[]) null);                        
			                // Registration is keyed by provider name, so many objects for the same
			                // https service add the provider once. Later instances still construct
			                // it and then drop it.
			                if(java.security.Security.getProvider(provider.getName()) == null)
			        	        java.security.Security.addProvider(provider);
			                
			        } catch (ClassCastException cce) {
			        	// A class that loads but is not a java.security.Provider fails the cast
			        	// above. Each failure is printed to standard error and rethrown as an
			        	// EcmaScriptException, so constructing the script object fails.
			        	cce.printStackTrace(System.err);
			        	throw new EcmaScriptException ("SSL Provider " + sslProviderClassName + " does not extend java.security.Provider");   
                    } catch (InvocationTargetException ite) {
                    	ite.printStackTrace(System.err);
                    	throw new EcmaScriptException ("SSL Provider " + sslProviderClassName + " could not be instantiated");   
                    } catch (Exception e) {
                    	e.printStackTrace(System.err);
		        		throw new EcmaScriptException ("SSL Provider " + sslProviderClassName + " could not be added");   
			        }
			        
		        }
		    }
		}
		/**
		 * Assumes the superclass's type definition is a SoapObject; any other kind fails the cast.
		 */
		protected final SoapObject getSoapObjdef() { return (SoapObject) getTypeDefinition(); }
	
		/*****************************************************************************************************************************
		 * 
		 * Call a Soap Procedure on the associated Soap Service
		 * 
		 *****************************************************************************************************************************/	
		protected ESValue callSoapProcedure(SoapProcedure proc, ESValue[] arguments) throws EcmaScriptException {
		    
		    ESValue retval = ESNull.theNull;
		         
			// The address is resolved on each call, so a setServiceAddressURL made between calls
			// takes effect on the next one.
			URL soapURL = getSoapURL();
			boolean documentStyle = isDocumentStyle(proc);
			
			// An input use of 0 marks the request as literal. Combined with document style,
			// constructSoapMessage also replaces the root element name with the first field's XSD
			// type.
			boolean isLiteral = proc.getInput().getUse() == 0;
		    String soapMessage = constructSoapMessage(proc, arguments, documentStyle, isLiteral);
	        
		    // The logging utility returns the text to send, and that text replaces the constructed
		    // message. logRequests stays null until a script calls logRequests.
		    soapMessage = HttpLoggingUtility.logAndOverrideHttpRequest(soapMessage, this.logRequests);
			Document serverResponse = null;
			
				// makeSOAPRequest has already fired a fault before it returns null, so the null
				// check below adds no second report.
				serverResponse = makeSOAPRequest(soapMessage, proc, soapURL);
			
			if (serverResponse == null) {				
				return ESNull.theNull;
			}
			HttpLoggingUtility.logExternalResponse(serverResponse, this.logResponses);
			
			retval = translateSoapResponse(proc, serverResponse, documentStyle);		    
			return retval;
		}
	
	
        protected URL getSoapURL() {
	        
	        // A script-set address takes precedence over the one from the service definition. A
	        // malformed override is logged and the definition's address is used instead, so a bad
	        // override does not stop the call here.
	        SoapObjectConstructor soc = getConstructor();
	        URL soapURL = null;
	        if (serviceAddressURL != null) {
	        	try {
					soapURL = new URL(serviceAddressURL);
				} catch (MalformedURLException e) {
					ShipsLog.out.asError("Error in Soap Sevice Address URL " + serviceAddressURL);
					ShipsLog.out.asError(e);
					ShipsLog.out.asError("Reverting to WSDL Service Address URL");
					soapURL = soc.getSoapURL();
				}
	        } else {
	        	soapURL = soc.getSoapURL();
	        }
	        return soapURL;
        }
        
    	/*****************************************************************************************************************************
    	 * 
    	 * Translate a SOAP Response XML message into a soap message object
    	 * 
    	 *****************************************************************************************************************************/
		public ESValue translateSoapResponse(SoapProcedure proc, Document serverResponse, boolean isDocumentStyle) throws EcmaScriptException {		
			
			Element messageElement = null;
			// Envelope, Body and Header are looked up by name. A missing Envelope leaves both
			// messageElement and headerElem null; a missing Body leaves messageElement null but
			// still picks up the Header.
			Element envelope = XML.getChildWithName(serverResponse, "Envelope");
			Element headerElem = null;
			if (envelope == null) {
			} else {
				Element body = XML.getChildWithName(envelope, "Body");
				headerElem = 	XML.getChildWithName(envelope, "Header");
				if (body == null) {
				} else {
					NodeList children = body.getChildNodes();
					if (children != null) {
						// Non-element children, such as whitespace text between tags, are skipped.
						// The first element child becomes the message, and any later siblings are
						// ignored.
						for (int i = 0; i < children.getLength(); i++) {
							Node node = children.item(i);
							if (node.getNodeType() == Node.ELEMENT_NODE) {
								// --- A SOAP message should only have a single node as body
								messageElement = (Element) node;
								break;
							}
						}
					}
				}
			}
			String messageName = null;
			
		    // A faultcode child directly under the body element marks a SOAP fault. Otherwise the
		    // response is read as the procedure's declared output message.
		    if (XML.getChildWithName(messageElement, "faultcode") == null) {
		        // No FAULT - just output message 
		        messageName = proc.getOutput().getName();
		    } else {
		        // FAULT 
		        reportFault(proc, messageElement);
		        
		        SoapFaultMessage[] faultMessages = proc.getFaults();
		        // --- If a specific fault has been specified then we need to override the specified input message in
		        //     order to create a suitable prototype with the error embedded within it.
		        String faultMessage = null;
		        
			    // --- Get Fault XML Object and name
			    Element faultDetails = XML.getChildWithName(messageElement, "detail");
			    if (faultDetails != null) {
			        // Each declared fault name is tried against the direct children of detail. If
			        // several match, the last one in declaration order wins, because each later
			        // match overwrites both the element and the name.
			        for (int i = 0; i < faultMessages.length; i++) {
			            Element faultElement = XML.getChildWithName(faultDetails, faultMessages[i].getName());
			            if (faultElement != null) {
			                messageElement = faultElement;
			                faultMessage = faultMessages[i].getName();
			            }
			        }
			    }
			    		    
			    // When no declared fault matches, the standard fault fields are copied into a
			    // fault object and handed to the script's error handling. The status passed is 200
			    // whatever the actual HTTP status was, and the call yields null instead of a
			    // message.
			    if (faultMessage == null || faultMessage.equals("")) {
			    	// Unknown SOAP fault - send message back to interpreter for processing.
			    	GTSoapFaultObjectPrototype gtFault = getSoapFaultProtoFromXML(messageElement);
					fireSOAPFault(proc.getName(), 200, "SOAP fault occuring", gtFault);
	                return ESNull.theNull;
			    } else
			    	
			        // Extract fault message and input from detail 
			        messageName = faultMessage;	

		    } 
		    
		    // An output use of 1 makes the body be read as SOAP encoded. A fault read through a
		    // declared fault message still uses the output message's use.
		    boolean isSoapEncoded = proc.getOutput().getUse() == 1;
		    
			return constructSoapReturnMessage(messageElement, headerElem, messageName, isSoapEncoded, isDocumentStyle);	    
		}
		
		private GTSoapFaultObjectPrototype getSoapFaultProtoFromXML(Element messageElement) {
			// Each field comes from the first descendant with that tag, at any depth, and defaults
			// to an empty string when absent. The detail field is kept as serialised XML rather
			// than plain text.
			String faultActor = getTagValue(messageElement, "faultactor");
			String faultString = getTagValue(messageElement, "faultstring");
			String faultCode = getTagValue(messageElement, "faultcode");
			String faultDetail = unparseTagValue(messageElement, "detail");
			// The fault object is built with a null prototype and this object's evaluator.
			GTSoapFaultObjectPrototype gtFault = new GTSoapFaultObjectPrototype(null, getEvaluator());
	    	gtFault.setFaultActor(faultActor);
	    	gtFault.setFaultCode(faultCode);
	    	gtFault.setFaultDetail(faultDetail);
	    	gtFault.setFaultString(faultString);
			return gtFault;
		}
		
        private String getTagValue(Element messageElement, String tag) {
 			String value = "";
 			NodeList nl = messageElement.getElementsByTagName(tag);
			if (nl != null && nl.getLength() > 0) {
				// Only the first match's first child is read, so for <faultstring>Bad
				// input</faultstring> the result is "Bad input". If that first child is an element
				// rather than text, DOM gives a null node value and null is returned.
				Node node = nl.item(0);
			    if (node != null)    // grab the first one
			      node = node.getFirstChild();
				if (node != null)	
			        value = node.getNodeValue();
			} 
			return value;
		}

        private String unparseTagValue(Element messageElement, String tag) {
            String value = "";
            NodeList nl = messageElement.getElementsByTagName(tag);
            if (nl != null && nl.getLength() > 0) {
                Node node = nl.item(0);
                if (node != null)    // grab the first one
                    {

                    // The first matching element is serialised by the XSI unparser. A null buffer
                    // leaves the empty string as the result.
                    StringBuffer buf = XSIParserObject.Unparser.getInstance().unparse(node);
                    if (buf != null) {
                        value = buf.toString();
                    }
                }
            } 
            return value;
        }
    
	 	/**
		 * Returns whether the given SoapProcedure uses document style.
		 * If the SoapProcedure defers to the service (style 2) or has no style (-1)
		 * then the style defined by the SoapObject (the WSDL document) is used, otherwise
		 * the SoapProcedure style is used.
		 *  
		 * @param proc
		 * @return
		 */
		private boolean isDocumentStyle(SoapProcedure proc) {
		    // For example, a procedure style of -1 with a WSDL style of 0 gives true. A procedure
		    // style of 1 gives false whatever the WSDL says.
		    int style = proc.getStyle();
		    
		    // --- default style to that given in WSDL definition
			if (style == 2 || style == -1) {
			    style = getSoapObjdef().getStyle();
			}    
			    
			return (style == 0);
		}
		
		 /************************************************************************************************************************
		  * Construct SOAP Xml from Soap Message Object Prototype of arguments passed in.
		  * 
		  * @param proc
		  * @param arguments
		  * @param documentStyle
		  * @param isLiteral
		  * @return
		  * @throws EcmaScriptException
		  ************************************************************************************************************************/
		 public String constructSoapMessage(SoapProcedure proc, ESValue[] arguments, boolean documentStyle, boolean isLiteral) throws EcmaScriptException {
		     // One or two arguments are accepted: the message object, plus the procedure name when
		     // the call comes through createSoapXML. Any other count is rejected before any work
		     // is done.
		     if (arguments.length < 1 || arguments.length > 2) 
	             throw new EcmaScriptException("Invalid number of arguments.");
		             
		     //	Get object for creating request
		     SoapMessagePrototype soapRequest = null;
		     String inputNamespace = null;
		     SoapInputMessage input = null;
		     
		     // Only a SoapMessagePrototype is accepted as the first argument; any other value
		     // raises a script error.
		     if (arguments[0] instanceof SoapMessagePrototype) {
		        soapRequest = (SoapMessagePrototype) arguments[0];
		        
			    // ---	Set SOAP Header	
			    input = proc.getInput();
			
			    if(input!=null) {
			        // The input message definition is found by its qualified path. For example,
			        // service "Weather" with input "GetReq" gives
			        // "Resources.WebServices.SOAP.Weather.WeatherMessages.GetReq". Its header
			        // field is copied onto the request before writing.
			        String objURL = "Resources.WebServices.SOAP."+getTypeDefinition().getName()+
			        "."+getTypeDefinition().getName()+"Messages.";
						    
			        objURL += input.getName(); 
			        
			        SoapMessage soapMessageObject = (SoapMessage) Locator.getInstance().findQualifiedObject(objURL);
			        String headerField = soapMessageObject.getSoapHeader();
			        
					soapRequest.setSoapHeader(headerField);	
			    }		
	        } else {
	            throw new EcmaScriptException("Parameter for a SOAP Service must be a SOAP message request object.");
	        }
		     
		     // --- Do we use Namespace qualifiers or not?
		     soapRequest.setUseNamespaceQualifier(useNamespaceQualifier);
		    
		     // --- Target namespace
		     inputNamespace = proc.getInputNamespace();
	
		     // The envelope root defaults to the procedure name. Only a document-literal request
		     // with a known input replaces it with the XSD type of the message's first field, and
		     // a missing first field keeps the procedure name.
		     String rootMessageName = proc.getName();
		     if (input != null && input.getUse() == 0 && documentStyle) { 
		         //	--- In Document Literal Style, the root of the ENVELOPE
		         //	    is the XSI element name of the message.
			     FieldDefinition field = soapRequest.getField(0);
			     if (field != null) {
				     rootMessageName = field.getXsdType();
		         }
		     }		 
		     
		     String theMessage = null;
		    
		     theMessage = soapRequest.write(rootMessageName, inputNamespace, documentStyle, isLiteral);
		     
		     return theMessage;
		 }

        private void reportFault(SoapProcedure proc, Element messageElement) {
            String faultCodeValue = null;
            // Under DOM an element's own node value is null, so the code text is normally taken
            // from its first child. The code is only logged as a warning and does not change how
            // the fault is handled.
            Element faultElement = XML.getChildWithName(messageElement, "faultcode");
            if (faultElement == null) {
            } else {
                faultCodeValue = faultElement.getNodeValue();
                if (faultCodeValue == null) {
                    Node faultCodeChild = faultElement.getFirstChild();
                    if (faultCodeChild != null) {
                        faultCodeValue = faultCodeChild.getNodeValue();            
                    }
                }
            }
            
            ShipsLog.out.asWarning("WARNING in Soap Procedure " + proc.getName() + " fault code is " + faultCodeValue);
        }
		
		/************************************************************************************************************************
		 * Construct the returned Soap Message Object Prototype from the XSI document. 
		 ************************************************************************************************************************/
		private SoapMessagePrototype constructSoapReturnMessage(Element messageElement, Element headerElem, 
		                                                        String messageName, boolean isSoapEncoded, boolean isDocumentStyle) throws EcmaScriptException {
							
		    // The message definition is found by name under the service's Messages path. A fresh
		    // script instance of it is then created with no constructor arguments through the
		    // evaluator, which must be a GtEvaluator.
		    SoapMessage resultMessage = getSoapMessage(messageName);
		    
		    SoapMessagePrototype smp = (SoapMessagePrototype) ((GtEvaluator) getEvaluator()).newInstance(resultMessage, new ESValue[0]);

		    String header = resultMessage.getSoapHeader();
		    // The header is read only when the message definition declares one; otherwise any
		    // Header element in the response is ignored.
		    if (header != null) {
	            smp.setSoapHeader(header);
		        smp.readHeader(headerElem);
		    }
		    		    		    
		    smp.readBody(messageElement, isDocumentStyle, isSoapEncoded);
		    
		    return smp;
		}
	
	    /************************************************************************************************************************
	     *
	     * Make the SOAP Request
	     * 
	     * @param soapMessage
	     * @param proc
	     * @param url
	     * @return
	     ************************************************************************************************************************/
		private Document makeSOAPRequest(String soapMessage, SoapProcedure proc, URL url) {
		
		    ShipsLog.out.asDebug("SOP", "getResponseDoc using url [" + url + "]");
		    
		     // -1 is the status code passed to any fault raised before the request has executed.
		     int httpResponseCode = -1;
		     
		     byte[] responseBytes = null;
		    
		     // A new HttpClient is created for each request, so no connection, cookie or
		     // credential state carries over between calls.
		     HttpClient clientSession = new HttpClient();
		    
		     // --- Set HostConfiguration and Proxy Addresses
		     HostConfiguration hostConfig = new HostConfiguration();
		     AuthScope authScope = null;
		     
		     // An empty proxyHost means a direct connection. authScope then stays null, and it is
		     // still the scope used if proxy credentials are set.
		     if (proxyHost.length() > 0) {
		         authScope = new AuthScope(proxyHost, proxyPort, null);
		         hostConfig.setProxy(proxyHost, proxyPort);
		     }
	
		     hostConfig.setHost(url.getHost(), url.getPort(), url.getProtocol());
		    
		     clientSession.setHostConfiguration(hostConfig);
		     
		     // --- Set Authentication credentials
		     if (proxyUsername != null && proxyPassword != null)
		         clientSession.getState().setProxyCredentials(authScope, new UsernamePasswordCredentials(proxyUsername, proxyPassword));
	
		     // Site credentials are bound to the target host with no realm, and are set only when
		     // both username and password are present.
		     if (siteUsername != null && sitePassword != null)
		         clientSession.getState().setCredentials(null, hostConfig.getHost(), new UsernamePasswordCredentials(siteUsername, sitePassword));
		                              
		     // --- Create Post method
		     HttpMethodBase method = null;
		     method = new PostMethod(url.toString());
	
		     ((PostMethod)method).setRequestBody(soapMessage);
		     
		     method.setRequestHeader("Content-Type", "text/xml; charset=UTF-8");		 
		     
		     // The policy name set by setCookiePolicy is passed to HttpClient as given, and only
		     // when one has been set.
		     if (cookiePolicy != null) 
		     	method.getParams().setCookiePolicy(cookiePolicy);
		     
		     try {
		            String encoding = "UTF-8";
			        // Content-Length is the UTF-8 byte count, not the character count: a
			        // 10-character message containing one "é" gives 11. If UTF-8 were unsupported,
			        // a fault is fired but the request still goes ahead without this header.
			        method.setRequestHeader("Content-Length", ""+ soapMessage.getBytes(encoding).length);
			     } catch (java.io.UnsupportedEncodingException e) {
			         ShipsLog.out.asError("UnsupportedEncodingException on setting content length of http request " );
			         ShipsLog.out.asError(e);
			         
			         fireSOAPFault(proc.getName(), httpResponseCode, "UnsupportedEncodingException on setting content length of http request" + proc.getSoapAction());
			     }		     
	
	
		     // The SOAP action is wrapped in double quotes, so urn:getQuote is sent as
		     // "urn:getQuote".
		     method.setRequestHeader("SOAPAction", "\"" + proc.getSoapAction() + "\"");
		     
		     // --- Manipulate timeouts
		     clientSession.setTimeout(timeout);
		     // Both timeouts start at 0 and are passed on exactly as set by the script's
		     // setTimeout and setConnectionTimeout.
		     clientSession.setConnectionTimeout(connectionTimeout);
		     // --- Execute request
		     java.util.Date start = new java.util.Date();
		     // If execution throws, this fault is fired once and null is returned at once.
		     try {
		         httpResponseCode = clientSession.executeMethod(method);
		     } catch (HttpException e) {
		         // The status is still -1 in these fault reports, because execution did not
		         // complete.
		         ShipsLog.out.asError("Fatal protocol violation: " + e.getMessage());
		         ShipsLog.out.asError(e);
		         fireSOAPFault(proc.getName(), httpResponseCode, "Fatal protocol violation: " + e.getMessage());
		         method.releaseConnection();
		         return null;
		     } catch (IOException e) {
		         ShipsLog.out.asError("Fatal transport error: " + e.getMessage());
		         ShipsLog.out.asError(e);
		         fireSOAPFault(proc.getName(), httpResponseCode, "Fatal transport error: " + e.getMessage());
		         method.releaseConnection();             
		         return null;
		     }
		     
		     // The body is read once execution has succeeded; the connection is released afterwards
		     // whether or not the read succeeded.
		     try {
		         responseBytes = method.getResponseBody();         
		     } catch (IOException e) {
		         // A failed read leaves responseBytes null. If the status is otherwise accepted,
		         // this is reported further down as "No response".
		         ShipsLog.out.asError("Exception whilst reading http response body: " + e.getMessage() );
		         ShipsLog.out.asError(e);
		     }
		     
		     java.util.Date end = new java.util.Date();
		     // Elapsed milliseconds divided by 10.0 and then by 100.0 give seconds, so 2345 ms is
		     // logged as 2.345 seconds.
		     ShipsLog.out.asDebug("Finished calling SOAP:" + proc.getName() + " [returned " + (responseBytes == null? 0: responseBytes.length) + " bytes after " + ((end.getTime() - start.getTime()) / 10.0/ 100.0) + " seconds]");
		     method.releaseConnection();
		     
		     // Besides 200, status 500 is let through because SOAP servers send faults with it,
		     // and that body must still be parsed for translateSoapResponse. Status 100 is also
		     // accepted.
		     boolean httpRequestSuccess = (httpResponseCode == 200 || httpResponseCode == 100 || httpResponseCode == 500);
		     if (!httpRequestSuccess) {
		         ShipsLog.out.asError("Http Request Unsuccessful. Http Status Code Returned: " + httpResponseCode);
		         //Fire soap fault so no problems if exception thrown later on when 
		         //trying to unmarshal
		         fireSOAPFault(proc.getName(), httpResponseCode, "Http Request Unsuccessful");
		         return null;
		     }
		     
		 // Return object response doc
		     if(responseBytes == null) {	
		         fireSOAPFault(proc.getName(), httpResponseCode, "No response from SOAP request " + proc.getSoapAction());
		         return null;
		     }
		     
		     // The raw bytes go to the parser with no declared character encoding, so the
		     // document's own declaration or the parser's detection decides it.
		     InputSource is = new InputSource(new java.io.ByteArrayInputStream(responseBytes));
		     Document doc = null;
		     try {
		         // A parse failure fires a fault and leaves doc null, which callSoapProcedure
		         // turns into a null result.
		         doc = com.norlabex.common.util.XML.parse(is);
		     } catch (Exception e) {
		         ShipsLog.out.asError("Unable to parse SOAP response xml");
		         ShipsLog.out.asError(e);
		         fireSOAPFault(proc.getName(), httpResponseCode, "Unable to parse soap response xml");
		     }
		     return doc;  
		}

		private void fireSOAPFault(String methodName, int httpResponseCode, String reason) {
			// Faults that have no parsed SOAP fault body pass a null fault prototype.
			fireSOAPFault(methodName, httpResponseCode, reason, null);
		}
		private void fireSOAPFault(String methodName, int httpResponseCode, String reason, GTSoapFaultObjectPrototype faultPrototype) {
			// Every fault is raised under the name "RemoteError" with the service constructor's
			// function name and the procedure name, so script handlers can tell which service and
			// call failed.
			RemoteErrorHandler.fireSOAPFault("RemoteError", 
		                                     getConstructor().getFunctionName(),
		                                     methodName,
		                                     httpResponseCode, 
		                                     reason, 
		                                     getEvaluator(),
		                                     faultPrototype);
		}
		
		/**
		 * @param args
		 * @throws EcmaScriptException
		 */
		private void setUseNamespaceQualifier(ESValue[] args) throws EcmaScriptException {
			// Exactly one boolean argument is required. The setting applies to every request that
			// constructSoapMessage builds afterwards.
			if (args != null && args.length == 1 && 
 				args[0].isBooleanValue()) {
				useNamespaceQualifier = args[0].booleanValue();				
			} else {
				throw new EcmaScriptException("Must supply a boolean value for setUseNamespaceQualifier");
			}

		}
		
		private SoapMessage getSoapMessage(String name) {
			// Same qualified path as used in constructSoapMessage, built from the service
			// definition's name. The cast assumes the located object is a SoapMessage.
			String objURL = "Resources.WebServices.SOAP.";
			String soapObjectName = getSoapObjdef().getName();
			objURL += soapObjectName;
			objURL += ".";
			objURL += soapObjectName + "Messages.";
			objURL += name; 
			return (SoapMessage) Locator.getInstance().findQualifiedObject(objURL);
		}

	
		
		/**
		 * Override callInstanceBuiltInMethod of {@link ObjectDefinitionPrototype}.
		 * Different methods of basic {@link SoapObjectPrototype} class have to be evaluated differently.
		 */
		@Override
		public ESValue callInstanceBuiltInMethod(Evaluator evaluator, ESObject target, String fname, int fhash, ESValue[] arguments) throws EcmaScriptException {
			ESValue toreturn = ESUndefined.theUndefined;

			// Each branch checks the precomputed hash first and the exact name second, so a hash
			// collision cannot route to the wrong method. Only createSoapMessageObject and
			// createSoapXML return a value; the setters leave undefined, and unrecognised names go
			// to the superclass.
			if (fhash == SoapObject.esIMsetProxyHostHash && fname.equals("setProxyHost"))
    			setProxyHost(arguments);
    		else if (fhash == SoapObject.esIMsetProxyAuthenticationHash && fname.equals("setProxyAuthentication"))
    			setProxyAuthentication(arguments);
    		else if (fhash == SoapObject.esIMsetTimeoutHash && fname.equals("setTimeout"))
    			setTimeout(arguments);
    		else if (fhash == SoapObject.esIMsetConnectionTimeoutHash && fname.equals("setConnectionTimeout"))
    			setConnectionTimeout(arguments);
    		else if (fhash == SoapObject.esIMsetAuthenticationHash && fname.equals("setAuthentication"))
    			setAuthentication(arguments);
    		else if (fhash == SoapObject.esIMsetUseNamespaceQualifierHash && fname.equals("setUseNamespaceQualifier"))
    			setUseNamespaceQualifier(arguments);
    		else if (fhash == SoapObject.esIMsetServiceAddressURLHash && fname.equals("setServiceAddressURL"))
    			setServiceAddressURL(arguments);
    		else if (fhash == SoapObject.esIMcreateSoapMessageObjectHash && fname.equals("createSoapMessageObject"))
    			toreturn = createObject(arguments);
    		else if (fhash == SoapObject.esIMcreateSoapXMLHash && fname.equals("createSoapXML"))
    			toreturn = createXML(arguments);
    		else if (fhash == SoapObject.esIMsetCookiePolicyHash && fname.equals("setCookiePolicy"))
    			setCookiePolicy(arguments);
    		else if (fhash == SoapObject.esIMlogRequestsHash && fname.equals("logRequests"))
    			setLogRequests(arguments);
    		else if (fhash == SoapObject.esIMlogResponsesHash && fname.equals("logResponses"))
    			setLogResponses(arguments);
    		
    		// --- Call super class if we haven't processed a method here
			else
				toreturn = super.callInstanceBuiltInMethod(evaluator, target, fname, fhash, arguments);

			return toreturn;
		}
		
		private void setLogRequests(ESValue[] arguments) {
			try {
				// Only the first argument is read. If converting it to a boolean throws, the stack
				// trace is printed and the flag keeps its previous value, which is null until
				// first set.
				logRequests = Boolean.valueOf(arguments[0].booleanValue());
			} catch (EcmaScriptException e) {
				e.printStackTrace();
			}
		}

		private void setLogResponses(ESValue[] arguments) {
			try {
				logResponses = Boolean.valueOf(arguments[0].booleanValue());
			} catch (EcmaScriptException e) {
				e.printStackTrace();
			}
			
		}

		private void setCookiePolicy(ESValue[] arguments) {
			// Any value is stored in its string form, and the name is applied to each later POST.
			cookiePolicy = arguments[0].toString();
		}
		
		@Override
		public SoapObjectConstructor getConstructor () {
			// Narrows the inherited constructor to SoapObjectConstructor. The cast fails if this
			// object was created through any other constructor type.
			return (SoapObjectConstructor) super.getConstructor();
		}

		private ESValue createXML(ESValue[] arguments) {
			// The second argument names the procedure; the first, the message object, is checked
			// by constructSoapMessage. The XML here is built as non-literal whatever the input
			// use, and on error the trace is printed and an empty string returned.
			String methodName = arguments[1].toString();
			SoapProcedure procedure = getConstructor().findSoapProcedure(methodName);
			boolean documentStyle = isDocumentStyle(procedure);
			String xmlStr = "";
			try {
				xmlStr = constructSoapMessage(procedure, arguments, documentStyle, false);
			} catch (EcmaScriptException e) {
				e.printStackTrace();
			}

			return new ESString(xmlStr);
		}

		private ESValue createObject(ESValue[] arguments) {
			// The first argument is response XML text, and the second names the procedure whose
			// output and fault messages are used to read it. A saved response can thus become a
			// message object without a network call.
			String soapXML = arguments[0].toString();
			Document doc = null;
			try {
				// The XML string is read as characters, which take precedence over the byte
				// stream; on a parse error doc stays null and nothing is translated.
				ByteArrayInputStream bais = new ByteArrayInputStream(soapXML.getBytes("ISO-8859-1"));
				InputSource is = new InputSource(bais);
				is.setCharacterStream(new java.io.StringReader(soapXML));
				doc = XML.parse(is);
			} catch (IOException e1) {
				ShipsLog.out.asError(e1);
			} catch (Exception e) {
				ShipsLog.out.asError(e);
			}
			if (doc == null) {
				return ESNull.theNull;
			}
			
			String methodName = arguments[1].toString();
			SoapProcedure procedure = getConstructor().findSoapProcedure(methodName);
			boolean documentStyle = isDocumentStyle(procedure);
			// A translation error is printed and null returned. A SOAP fault in the text is
			// handled as in a live call, including firing the script fault.
			try {
				return  translateSoapResponse(procedure, doc, documentStyle);
			} catch (EcmaScriptException e) {
				e.printStackTrace();
				return ESNull.theNull;
			}
		}

		private void setServiceAddressURL(ESValue[] arguments) {
			// No check is made here. A malformed address is caught later in getSoapURL, which then
			// falls back to the definition's address.
			this.serviceAddressURL = (arguments[0].toString());
		}
		
		/**
		 * Set proxy host machine.
		 */
		protected void setProxyHost(ESValue[] args) throws EcmaScriptException {
			// Exactly two arguments, host and port, are required. The port is converted with
			// toInt32, and any conversion failure is reported as wrong usage.
			if (args != null && args.length == 2) {
				try {
					proxyHost = args[0].toString();
					proxyPort = args[1].toInt32();
				} catch (Exception e) {
					e.printStackTrace(System.err);
					throw new EcmaScriptException ("Wrong usage of setProxyHost!");
				}
			} else
				throw new EcmaScriptException ("Must set both host and port proxy information!");		
		}
		
		/**
		 * Set authentication for Inet address.
		 */
		private void setAuthentication(ESValue[] args) throws EcmaScriptException {
			// Both values are stored as strings. makeSOAPRequest applies them only when both are
			// non-null.
			if (args != null && args.length == 2) {
				try {
					siteUsername = args[0].toString();
					sitePassword = args[1].toString();
				} catch (Exception e) {
					e.printStackTrace(System.err);
					throw new EcmaScriptException ("Wrong usage of setAuthentication!");
				}
			} else {
				throw new EcmaScriptException ("Must set both username and password together with authentication!");
			}			
		}

		/**
		 * Set proxy authentication for Inet address.
		 */
		protected void setProxyAuthentication(ESValue[] args) throws EcmaScriptException {
			// Stored as a pair, because makeSOAPRequest ignores a proxy username that has no
			// password.
			if (args != null && args.length == 2) {
				try {
					proxyUsername = args[0].toString();
					proxyPassword = args[1].toString();
				} catch (Exception e) {
					e.printStackTrace(System.err);
					throw new EcmaScriptException ("Wrong usage of setProxyAuthentication!");
				}
			} else
				throw new EcmaScriptException ("Must set both username and password together with proxy authentication!");
		} 
		
		protected void setTimeout(ESValue[] args) throws EcmaScriptException {
			// The value is parsed from its string form. "30000" works, but "30000.5" or any
			// non-numeric text throws NumberFormatException, which is not caught here.
			if (args.length !=1)
				throw new EcmaScriptException ("You must specify a timeout value");

			String tString = (args[0].toString());
			timeout = Integer.parseInt(tString);
		}
		protected void setConnectionTimeout(ESValue[] args) throws EcmaScriptException {
			if (args.length !=1)
				throw new EcmaScriptException ("You must specify a timeout value");

			String tString = (args[0].toString());
			connectionTimeout = Integer.parseInt(tString);
		}

		
		
		
		
		/////////////////////////////////attributes/////////////////////////////////
		protected int connectionTimeout = 0;
		/**
		 * Passed to HttpClient.setTimeout on every request; 0 is used until setTimeout is called.
		 */
		protected int timeout = 0;
		/**
		 * Empty means no proxy. makeSOAPRequest tests the length, so this must not be set to null.
		 */
		protected String proxyHost = "";
		protected int proxyPort = 0;
		/**
		 * Proxy and site credentials are used only in pairs: makeSOAPRequest ignores a username
		 * without its password.
		 */
		protected String proxyUsername = null;
		protected String proxyPassword = null;
		protected String siteUsername = null;
		protected String sitePassword = null;
		/**
		 * Null until logRequests or logResponses is called, and passed as-is to
		 * HttpLoggingUtility.
		 */
		protected Boolean logRequests = null;
		protected Boolean logResponses = null;
		/**
		 * Namespace-qualified output is the default for every request built by
		 * constructSoapMessage until a script changes it.
		 */
		private boolean useNamespaceQualifier = true;
		/**
		 * Null means the address from the service definition is used.
		 */
		protected String serviceAddressURL = null;
		protected String cookiePolicy = null;
		@Override
		public void freeze () throws TypeError {
			// Freezing is handed to ExceptionService.throwCannotBeFrozen instead of the inherited
			// behaviour.
			ExceptionService.throwCannotBeFrozen();
}
}
