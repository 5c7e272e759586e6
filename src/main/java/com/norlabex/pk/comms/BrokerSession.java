package com.norlabex.pk.comms;

import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.api.broker.GtBrokerException;
import com.norlabex.api.listener.EventListenerRemoteData;
import com.norlabex.api.listener.EventListenerRemoteEvent;
import com.norlabex.api.snolist.GtMarshalAsciiIn;
import com.norlabex.api.snolist.GtMarshalAsciiOut;
import com.norlabex.api.snolist.GtMarshalInBuffer;
import com.norlabex.api.snolist.GtMarshalOutBuffer;
import com.norlabex.api.so.IBrokerSession;
import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.KernelPackage;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.broker.BrokerConnectionDetails;
import com.norlabex.common.comms.BrokerInterfaceException;
import com.norlabex.common.comms.IBrokerInterface;
import com.norlabex.common.comms.broker.BrokerEvent;
import com.norlabex.common.comms.broker.Request;
import com.norlabex.common.comms.broker.TimeoutException;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.bpd.so.SOEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEventTranslator;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.common.NavigationRequestInterrupt;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.nav.KernelSession;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * <code>BrokerSession</code> provides a storage mechanism for BPD SOEvents,
 * and is the means by which the BPD can listen for messages from ComVEN.
 * </p>
 *
 */
public class BrokerSession implements IBrokerSession, Serializable
{
	/**
	 * Long value used for the serialisation of instances of this class
	 */
	private static final long serialVersionUID = -8957736640389388274L;

	//the actual BrokerInterface for this specific session
	private IBrokerInterface brokerInterface;
	
	//stores all the instances of the SOBPDTranslator which allows classes
	//to access ESSOEvents
	private final Map soInstances = new HashMap();
	
	//a reference to this session's GtEvaluator
	private GtEvaluator evaluator = null;

	/**
	 * Constructor.
     *
     * @param sessionID This must be a Long in production, the object if for testing.
	 * @param brokerConnectionDetails The BrokerConnectionDetails for this kernel session
	 * @param evaluatorClient The evaluator client that wants a broker session.
	 */
	public BrokerSession(Object sessionID, BrokerConnectionDetails brokerConnectionDetails, IGtEvaluatorClient evaluatorClient)
	{
		// evaluatorClient must be a KernelSession, or this cast throws ClassCastException. A
		// failed registration below is only logged, so the object is still built and keeps the
		// interface it was given.
		this.brokerInterface = ((KernelSession) evaluatorClient).getBrokerInterface();
		try
		{
			brokerInterface.newBrokerSession(sessionID, brokerConnectionDetails);
		}
		catch (RemoteException re)
		{
			ShipsLog.out.asError("KEY", "Cannot register with the broker");
			ShipsLog.out.asError("KEY", re.toString());
		}
		catch (BrokerInterfaceException bie)
		{
			ShipsLog.out.asError("KEY", "Cannot register with the broker: " + bie.toString());
			if (bie.getUnderlyingError() != null)
			{
				ShipsLog.out.asError("KEY", bie.getUnderlyingError().toString());
			}
		}
	}

	/**
	 * Constructs a new instance of this object with no underlying 
	 * BROKERINTERFACE.  This is useful when using this 
	 * class as a data store, without having broker capabilities.
	 */
	public BrokerSession()
	{
	}

	/**
	 * This method stores a SOBPDTranslator for given SOObject className
	 */
	public void newSOInstance(IEventTranslator ese, String objectName)
	{
		// The first translator stored under a name is kept. Later calls with the same objectName
		// are ignored rather than replacing it.
		if (!soInstances.containsKey(objectName))
		{
			soInstances.put(objectName, ese);
		}
	}

	/**
	 * This method passes a message to the broker.
	 * 
	 * @param command The broker command
	 * @param strMsg The command-specific information
	 * @throws GtBrokerException If the broker complains about the command or the parameters.
	 * @return The response from the broker, can be null.
	 */
	@Override
	public String brokerMessage(int command, String strMsg) throws GtBrokerException
	{
		String retVal = null;
		try
		{
			// With the no-argument constructor brokerInterface stays null, so this and every other
			// broker call throws NullPointerException; only the translator store works then. Only
			// RemoteException is wrapped here, and a null reply is passed straight back.
			retVal = brokerInterface.brokerMessage(command, strMsg);
		}
		catch (RemoteException re)
		{
			ShipsLog.out.asError("KEY", "Cannot send broker message");
			ShipsLog.out.asError(re);
			throw new GtBrokerException(re.getLocalizedMessage()); 
		}
		return retVal;
	}

	/**
	 * Register a listener for an asynchronous broker event
	 * 
	 * @param eventId String
	 * @param elrdVector List
	 * @param elreVector List
	 * @throws RemoteException 
	 */
	@Override
	public void registerBrokerEventListener(String eventId,
	                                        List<EventListenerRemoteData> elrdVector,
	                                        List<EventListenerRemoteEvent> elreVector) throws RemoteException
	{
		// Unlike the other broker calls, a RemoteException here is neither logged nor wrapped but
		// reaches the caller as it is.
		brokerInterface.registerBrokerEventListener(eventId, elrdVector, elreVector);
	}

	/**
	 * Instruct the broker to register the given instance.
	 * 
	 * @param hostName String
	 * @param portName String
	 * @param objName String
	 * @deprecated This method should no longer be called, register is done via the universal controller.
	 */
	@Override
	public void register(String hostName, String portName, String objName) throws GtBrokerException
	{
		// NoSuchMethodError is an Error, so callers catching GtBrokerException or Exception will
		// not stop it.
		throw new NoSuchMethodError(
			"This method should no longer be called, register is done via the universal controller");
	}

	/**
	 * Instruct the Broker to unregister this object.
	 * @deprecated This method should no longer be called, unregister is done via the universal controller.
	 */
	@Override
	public void unregister()
	{
		throw new NoSuchMethodError(
			"This method should no longer be called, unregister is done via the universal controller");
	}

	/**
	 * Forward a message to the given OID.
	 * 
	 * @param oid The OID of the object you want to change
	 * @param buf The message in a marshal buffer
	 * @throws GtBrokerException If there's an error forwarding the message
	 */
	public void forwardMessage(int oid, GtMarshalOutBuffer buf) throws GtBrokerException
	{
		try
		{
			// Both failure kinds become GtBrokerException carrying only the localized message. The
			// RemoteException itself is not logged, while the BrokerInterfaceException is.
			brokerInterface.forwardMessage(oid, buf);
		}
		catch (RemoteException re)
		{
			ShipsLog.out.asError("KEY", "Cannot forward message");
			throw new GtBrokerException(re.getLocalizedMessage());
		}
		catch (BrokerInterfaceException bie)
		{
			ShipsLog.out.asError("KEY", "Cannot forward message");
			ShipsLog.out.asError(bie);
			throw new GtBrokerException(bie.getLocalizedMessage());
		}
	}

	/**
	 * Forward a message to the specified process, this method is typically
	 * used when the target object instance may not be certain (i.e. the object
	 * is persistent).
	 * 
	 * @param objectName The name of the object to get the message
	 * @param buf The message in a marshal buffer
	 * @throws GtBrokerException If there's a problem forwarding message
	 */
	public void forwardMessage(String objectName, GtMarshalOutBuffer buf) 
		throws GtBrokerException
	{
		try
		{
			brokerInterface.forwardMessage(objectName, buf);
		}
		catch (RemoteException re)
		{
			ShipsLog.out.asError("KEY", "Cannot forward message");
			throw new GtBrokerException(re.getLocalizedMessage());
		}
		catch (BrokerInterfaceException bie)
		{
			ShipsLog.out.asError("KEY", "Cannot forward message");
			ShipsLog.out.asError(bie);
			throw new GtBrokerException(bie.getLocalizedMessage());
		}
	}
	
	/**
	* Gets an SOBPDTranslator for a particular SOObject name
	*/
	public IEventTranslator getTranslator(String strObjectName)
	{
		// Returns null when nothing was stored under the name.
		return (IEventTranslator) soInstances.get(strObjectName);
	}

	/**
	 * @param evaluator The evaluator to set.
	 */
	public void setEvaluator(GtEvaluator evaluator)
	{
		this.evaluator = evaluator;
	}
	
	/**
	 * Forward a message to the specified process, this method is typically
	 * used when the target object instance may not be certain (i.e. the object
	 * is persistent).
	 * 
	 * @param objectName The name of the object to get the message
	 * @param buf The message in a marshal buffer
	 * @throws GtBrokerException If there's a problem forwarding message
	 */
	public void forwardMessage(String objectName, GtMarshalAsciiOut buf) 
		throws GtBrokerException
	{
		try
		{
			brokerInterface.forwardMessage(objectName, buf);
		}
		catch (RemoteException re)
		{
			ShipsLog.out.asError("KEY", "Cannot forward message");
			throw new GtBrokerException(re.getLocalizedMessage());
		}
		catch (BrokerInterfaceException bie)
		{
			ShipsLog.out.asError("KEY", "Cannot forward message");
			ShipsLog.out.asError(bie);
			throw new GtBrokerException(bie.getLocalizedMessage());
		}
	}
	
	/**
	 * Forward a message to the given OID.
	 * 
	 * @param oid The OID of the object you want to change
	 * @param buf The message in a marshal buffer
	 * @throws GtBrokerException If there's an error forwarding the message
	 */
	public void forwardMessage(int oid, GtMarshalAsciiOut buf) throws GtBrokerException
	{
		try
		{
			brokerInterface.forwardMessage(oid, buf);
		}
		catch (RemoteException re)
		{
			ShipsLog.out.asError("KEY", "Cannot forward message");
			throw new GtBrokerException(re.getLocalizedMessage());
		}
		catch (BrokerInterfaceException bie)
		{
			ShipsLog.out.asError("KEY", "Cannot forward message");
			ShipsLog.out.asError(bie);
			throw new GtBrokerException(bie.getLocalizedMessage());
		}
	}

	/**
	 * This is the important broker BPD method that describes an outstanding
	 * request for a particular SO type and method name.
	 *
	 * @param className The SO class name
	 * @param methodName The method to invoke
	 * @param ascii Specifies whether this awaited method is ASCII or Binary
	 */
	public void pendRequest(String className, String methodName, boolean ascii)
	{
		try
		{
			// A failure is logged and swallowed, so the caller gets no sign that the request was
			// not pended.
			brokerInterface.pendRequest(className, methodName, ascii);
		}
		catch (RemoteException re)
		{
			ShipsLog.out.asError("KEY", "Cannot create a pended request");
			ShipsLog.out.asError(re);
		}
	}

	/**
	 * This is the important broker BPD method that describes an outstanding
	 * request for a particular SO method ID.  This method should be preferred
	 * over the equivalent name based method, as using the method ID is much
	 * quicker.
	 *
	 * @param className The SO class name
	 * @param methodID The method to invoke
	 * @param ascii Specifies whether this awaited method is ASCII or Binary
	 */
	public void pendRequest(int methodID, String className, boolean ascii)
	{
		try
		{
			brokerInterface.pendRequest(methodID, className, ascii);
		}
		catch (RemoteException re)
		{
			ShipsLog.out.asError("KEY", "Cannot create a pended request");
			ShipsLog.out.asError(re);
		}
	}

	/**
	 * Wait for a reply, and gather the returned values.
	 * 
	 * @param timeout Amount of time (in milliseconds) to wait before timing out.  
	 * @return The marshalled data from the reply
	 * @throws GtBrokerException If the broker throws an error back.
	 */
	public GtMarshalInBuffer getReply(long timeout) throws GtBrokerException
	{
		try
		{
			// On timeout, fireTimeoutEvent normally throws NavigationRequestInterrupt. Null is
			// returned only when the SOTimeout event could not be built.
			return brokerInterface.getReply(timeout);
		}
		catch (RemoteException re)
		{
			ShipsLog.out.asError("KEY", "Cannot get reply from broker");
			ShipsLog.out.asError(re);
			throw new GtBrokerException(re.getLocalizedMessage());
		}
		catch (TimeoutException te)
		{
			// setEvaluator must have been called first. A null evaluator fails with
			// NullPointerException inside fireTimeoutEvent.
			fireTimeoutEvent(te,evaluator);
			return null;
		}
		catch (BrokerInterfaceException bie)
		{
			ShipsLog.out.asError("KEY", "Cannot get reply from broker");
			ShipsLog.out.asError(bie);
			throw new GtBrokerException(bie.getLocalizedMessage());
		}
	}
	
	/**
	 * Convenience method to fire a request timeout event
	 * 
	 * @param te The timeout exception, which encapsulates information 
	 * about what we were waiting for
	 * @param evaluator The evaluator to use when it fires the event
	 */
	public static void fireTimeoutEvent(TimeoutException te,GtEvaluator evaluator)
	{
		KernelPackage eventPkg = BusinessProcess.getBusinessProcess().getEventsPackage();
		EventDefinition def = (EventDefinition)Locator.getInstance().findInPackage(
		                                            eventPkg,
		                                            "SOTimeout");
		IEcmascriptEvent evt = null;
		try
		{
			// An EcmaScriptException leaves evt null, which falls through to the error log below
			// instead of throwing.
			evt = evaluator.newEventInstance(def, evaluator.getCallingEcmaProcess());
		}
		catch (EcmaScriptException e)
		{
			ShipsLog.out.asError(e);
		}
		if (evt != null)
		{
			//value the fields
			setTimeoutFields(evt,te.getPendedRequest());
			// The event is tied to the calling process and delivered by throwing. This unchecked
			// interrupt unwinds through getReply and getAsciiReply to their callers.
			evt.setProcess(evaluator.getCallingEcmaProcess());
			throw new NavigationRequestInterrupt("Timed out waiting for reply from broker", evt);
		}
		else
		{
			ShipsLog.out.asError("BS002", "Could not find SOTimeout in list of events");
		}
	}

	/**
	 * Value the fields of a timeout event from a pended request
	 * 
	 * @param evt The event to value
	 * @param pc The pended request to get the details out of
	 */
	private static void setTimeoutFields(IEcmascriptEvent evt,Request pc)
	{
		// Missing names are stored as ECMAScript null rather than left out, so handlers of
		// SOTimeout always find className and methodName defined.
		ESValue anull = ESNull.theNull;
		try
		{
			if (pc.getObjectName()!= null)
			{
				// The third argument is the String.hashCode of the same property name passed as
				// the first.
				evt.putProperty(
					"className", 
					new ESString(pc.getObjectName()),
					"className".hashCode());
			}
			else
			{
				evt.putProperty(
					"className", 
					anull,
					"className".hashCode());
			}
			if (pc.getMethodName()!= null)
			{
				evt.putProperty("methodName", new ESString(pc.getMethodName()), "methodName".hashCode());
			}
			else
			{
				evt.putProperty("methodName", anull, "methodName".hashCode());
			}
			evt.putProperty(
				"methodID", 
				ESNumber.valueOf(pc.getMethodID()),
				"methodID".hashCode());
		}
		catch (EcmaScriptException e)
		{
			// Properties put before the failure stay on the event, and fireTimeoutEvent still
			// throws it.
			ShipsLog.out.asError(e);
		}
	}
	
	/**
	 * Wait for a reply without a timeout.
	 * 
	 * @return The marhalled object from the reply.
	 * @throws GtBrokerException
	 */
	public GtMarshalInBuffer getReply() throws GtBrokerException
	{
		// Passes 0L as the timeout. Timeouts and failures are handled as in getReply(long).
		return getReply(0L);
	}

	/**
	 * @return The OID of this Broker, or -1 if it cannot be obtained
	 */
	@Override
	public int getOid()
	{
		// -1 signals failure. A RemoteException is logged and not rethrown.
		int oid = -1;
		try
		{
			oid = brokerInterface.getOID();
		}
		catch (RemoteException re)
		{
			ShipsLog.out.asError("KEY", "Cannot get OID");
			ShipsLog.out.asError(re);
		}
		return oid;
	}

	/**
	 * Wait for a reply, and gather the returned values.
	 * 
	 * @return The marhalled object from the reply, or null if no data has been returned
	 * @throws GtBrokerException If the broker throws an error back.
	 */
	public GtMarshalAsciiIn getAsciiReply() throws GtBrokerException
	{
		return getAsciiReply(0L);
	}

	/**
	 * Wait for a reply, and gather the returned values.
	 * 
	 * @param timeout Amount of time (in milliseconds) to wait before timing out.  
	 * @return The marshalled data from the reply
	 * @throws GtBrokerException If the broker throws an error back.
	 */
	public GtMarshalAsciiIn getAsciiReply(long timeout) throws GtBrokerException
	{
		try
		{
			return brokerInterface.getAsciiReply(timeout);
		}
		catch (RemoteException re)
		{
			ShipsLog.out.asError("KEY", "Cannot get ASCII reply from broker");
			ShipsLog.out.asError(re);
			throw new GtBrokerException(re.getLocalizedMessage());
		}
		catch (TimeoutException te)
		{
			// Same timeout handling as getReply: this return is reached only when no SOTimeout
			// event was built.
			fireTimeoutEvent(te,evaluator);
			return null;
		}
		catch (BrokerInterfaceException bie)
		{
			ShipsLog.out.asError("KEY", "Cannot get ASCII reply from broker");
			ShipsLog.out.asError(bie);
			throw new GtBrokerException(bie.getLocalizedMessage());
		}
	}

	/**
	 * @param event An SOEvent
	 */
	public void setEventTranslator(SOEvent event)
	{
		// If no translator was stored for the event's object name, null is set on the event.
		event.setEventTranslator(getTranslator(event.getObjectName()));
	}

	/**
	 * Tell the BrokerInterface that we want to listen for asynchronous 
	 * messages now
	 * @param timeout The length of time to wait for the event
	 * @return A broker event
	 */
	public BrokerEvent getNextAsyncEvent(long timeout)
	{
		try
		{
			// A RemoteException yields null after logging, so callers must handle a null event.
			return brokerInterface.getNextAsyncEvent(timeout);
		}
		catch (RemoteException re)
		{
			ShipsLog.out.asError("KEY", "Cannot request asych events");
			ShipsLog.out.asError(re);
		}
		return null;
	}
	
	
}
