package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNumber;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.KernelPackage;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.common.NavigationRequestInterrupt;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.systemProperties.SystemProperties;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Turns a failure in a remote call into one of two outcomes. Either a script error event is thrown
 * inside a NavigationRequestInterrupt, or, for JMS and SOAP when their backwards-compatibility
 * property is set, a script exception is thrown through ExceptionService.
 */
public class RemoteErrorHandler
{
	private static final String THROW_SOAP_EXCEPTIONS = "kernel.backwardsCompatibility.throwSoapExceptions";
	private static final String THROW_JMS_EXCEPTIONS = "kernel.backwardsCompatibility.throwJMSExceptions";
	
	/** Event definition for all the generic remote errors. */
	public static final String REMOTE_ERROR = "RemoteError";
	
	/**
	 * Copies each entry onto the event by type. A String becomes an ESString, a Number an
	 * ESNumber, and an ESValue is set as it is. Anything else becomes an ESString of its toString.
	 * Hashtable never holds null values, so obj is never null here.
	 */
	private static void setErrorFields( EventDefinitionPrototype errorEvent, Hashtable fields )
	{
		// Set the fields on the error event
		Enumeration names = fields.keys();

		while( names.hasMoreElements() )
		{
			String name = names.nextElement().toString();
			Object obj = fields.get(name);

			if( obj instanceof String )
			{
				errorEvent.setField( name, new ESString(fields.get( name ).toString() ) );
			}
			else if( obj instanceof Number )
			{
				Number n = (Number)obj;
				// Every Number goes through double, so a long above 2^53 loses its low digits.
				errorEvent.setField( name, ESNumber.valueOf( n.doubleValue() ) );
			}
			else if( obj instanceof ESValue )
			{
				errorEvent.setField( name, (ESValue)obj );
			}
			else
			{
				errorEvent.setField( name, new ESString(obj.toString()));
			}
		}		
	}
	
	/**
	 * Returns null when the event cannot be instantiated. The failure is logged, not thrown, so
	 * every caller must check for null.
	 */
	private static EventDefinitionPrototype createRemoteErrorEvent( String eventName, Hashtable fields, Evaluator evaluator, IGtEvaluatorClient session )
	{
		// Create the event and fill it with the fields
		KernelPackage eventsPackage = BusinessProcess.getBusinessProcess().getEventsPackage();
		EventDefinition errorDef = (EventDefinition)Locator.getInstance().findInPackage( eventsPackage, eventName );
		

		EventDefinitionPrototype remoteErrorEvent = null;
		try
		{
			// A newInstance failure is logged and leaves the event null, which the check below
			// reports as a missing event.
			remoteErrorEvent = (EventDefinitionPrototype)((GtEvaluator)evaluator).newInstance(errorDef, null);
		}
		catch (EcmaScriptException e)
		{
			ShipsLog.out.asError(e.getMessage());
		}
		
		if( remoteErrorEvent == null )
		{
			ShipsLog.out.asError("Could not find '" + eventName + "' in list of events" );
		}
		else
		{
			setErrorFields(remoteErrorEvent, fields);
			// Binds the event to the script process that made the remote call.
			remoteErrorEvent.setProcess( session.getCallingEcmaProcess() );
		}
		
		return(remoteErrorEvent);
	}
	
	
	/**
	 * Logs the failure with the methodName and reason entries filling the {0} and {1}
	 * placeholders, so both keys must be present. It then throws the event. It returns normally
	 * only when the event could not be created.
	 */
	private static void fireErrorEvent(String eventName, Hashtable properties, Evaluator evaluator, IGtEvaluatorClient session )
	{
		GtEvaluator gtev = (GtEvaluator) evaluator;
		int line = gtev.getLineNumber();
		String method = gtev.getCurrentFunctionName();
		String parent = gtev.getCallingObject().getESClassName();

		// Create the error event connected to this message and throw the event
		ShipsLog.out.asError("REH001", properties.get("methodName"), properties.get("reason"),
				"Exception in local method \"" +
				parent + "." + method + "\" at line " + line + ". Remote method was " +
				"\"{0}\". Message: \"{1}\"");

		IEvent errorEvent = createRemoteErrorEvent( eventName, properties, evaluator, session );

		if( errorEvent != null )
		{
			throw(new NavigationRequestInterrupt("Remote Object error", errorEvent ));
		}

	}
	

	/**
	 * <p>
	 * 	Fires up a remote exception event.
	 * </p>
	 * 
	 * @param eventName The remote exception to fire
	 * @param className The class in which the exception occurred
	 * @param methodName The method in which the exception occurred
	 * @param t The exception that was thrown
	 * @param evaluator The evaluator that the exception occurred in
	 */
	public static void fireErrorEvent(String eventName, String className, String methodName, Throwable t, Evaluator evaluator)
	{
		// Falls back to toString when there is no message, so the reason passed on is never null.
		String reason = t.getMessage();
		if (reason == null)
		{
			reason = t.toString();
    }
		fireErrorEvent(eventName, className, methodName, reason, t, evaluator);
	}

	/**
	 * <p>
	 * 	Fires up a remote exception event.
	 * </p>
	 * 
	 * @param eventName The remote exception to fire
	 * @param className	The class in which the exception occurred
	 * @param methodName The method in which the exception occurred
	 * @param reason The reason for the exception. If null, an empty string is used
	 * @param t The exception that was thrown
	 * @param evaluator The evaluator that the exception occurred in
	 */
	private static void fireErrorEvent(String eventName, String className, String methodName, String reason, Throwable t, Evaluator evaluator)
	{
		// The evaluator must also implement IEcmascriptInterpreter, or this cast throws
		// ClassCastException.
		fireErrorEvent(eventName, className, methodName, reason, t, evaluator, ((IEcmascriptInterpreter)evaluator).getKernelSession());
	}

	/**
	 * Builds the standard fields className, methodName, reason and stackTrace. Hashtable rejects
	 * null values, so a null className or methodName throws NullPointerException. A null reason
	 * becomes "".
	 */
	private static void fireErrorEvent(String eventName, String className, String methodName, String reason, Throwable t, Evaluator evaluator, IGtEvaluatorClient session)
	{
		Hashtable h = new Hashtable();

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(baos);
		t.printStackTrace(ps);
		// The stack trace is encoded and decoded with the same platform default charset, so the
		// text round-trips.
		String stackTrace = new String(baos.toByteArray());

		h.put("className", className);
		h.put("methodName", methodName);
		h.put("reason", reason != null ? reason : "");
		h.put("stackTrace", stackTrace);

		fireErrorEvent(eventName, h, evaluator, session);
	}

	/** This throws a JMS exception or fires the JMS remote error event (JMSException) depending on the system property
	 * <code>kernel.backwardsCompatibility.throwJMSExceptions</code> <p>
	 */
	public static void fireJMSError(String eventName, String className, String methodName, Throwable t, Evaluator evaluator)
	{
		String reason = t.getMessage();
		if (reason == null)
		{
  		reason = t.toString();
    }

		
		// When the property is true, throws a JMSException carrying the same four fields as the
		// event path. Otherwise the generic RemoteError handling runs.
		if (shouldThrowJMSException())
    {
		  Hashtable properties = new Hashtable();
		  properties.put("className", className);
		  properties.put("methodName", methodName);
		  properties.put("reason", reason != null ? reason : "");
		
		  StringWriter sw = new StringWriter();
		  t.printStackTrace(new PrintWriter(sw));
		  properties.put("stackTrace", sw.toString());
	    throw ExceptionService.createException("JMSException", reason, (GtEvaluator) evaluator, t, null, properties);
		}
    else
    {
      fireErrorEvent(eventName, className, methodName, t, evaluator);
    }
	}

  private static boolean shouldThrowJMSException()
  {
    return SystemProperties.getInstance().getValueAsBoolean(THROW_JMS_EXCEPTIONS);
  }

	/**
	 * <p>
	 * 	Throws a SOAP exception or fires the remote error event for a SOAP fault, depending on the
	 * 	system property <code>kernel.backwardsCompatibility.throwSoapExceptions</code>.
	 * </p> 
	 */
	public static void fireSOAPFault( String eventName, String className, String methodName, int httpResponseCode, String reason, Evaluator evaluator, GTSoapFaultObjectPrototype soapFaultPrototype )
	{
		Hashtable properties = new Hashtable();
		properties.put("className", className);
		properties.put("methodName", methodName);
		properties.put("reason", reason != null ? reason : "");
		// Stored as text, so it reaches the event as an ESString; 500 becomes "500".
		properties.put("httpStatusCode", String.valueOf(httpResponseCode));
		// Added only when present, because Hashtable rejects a null value.
		if (soapFaultPrototype != null)
    {
		  properties.put("soapFault", soapFaultPrototype);
    }
    
    if (shouldThrowSoapException())
    {
      Map fields = new HashMap(properties);
			throw ExceptionService.createException("SOAPException", reason, (GtEvaluator) evaluator, null, null, fields);
    }
    else
    {
      // This path logs at trace level, unlike the generic path, which logs as an error.
      final GtEvaluator gtev = (GtEvaluator) evaluator;
      final String parent = gtev.getCallingObject().getESClassName();
      final String method = gtev.getCurrentFunctionName();
      ShipsLog.out.asTrace("REH001", methodName, reason, "Exception in local method \"" +
          parent + "." + method + "\". Message: \"{1}\"");
      ShipsLog.out.asTrace("A remote exception of type '" + eventName + "' occurred using class '" +
          className + "'. Error occurred in EcmaScript method " + parent + "." + method +
          ". Message was \"" + reason + "\".");
      
      // If the event cannot be created, the method returns normally and the script continues.
      IEvent errorEvent = createRemoteErrorEvent(eventName, properties,
          evaluator, ((IEcmascriptInterpreter)evaluator).getKernelSession());
  
      if (errorEvent != null)
      {
        throw(new NavigationRequestInterrupt("Remote Object error",
            errorEvent));
      }
    }
	}

  private static boolean shouldThrowSoapException()
  {
    return SystemProperties.getInstance().getValueAsBoolean(THROW_SOAP_EXCEPTIONS);
  }
}
