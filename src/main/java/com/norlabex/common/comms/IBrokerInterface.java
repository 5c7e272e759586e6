/*
 * A remote interface, so every call can fail with RemoteException as well as with its own
 * exceptions. The broker session is set up through newBrokerSession and let go through
 * releaseBrokerLink. Outgoing messages and replies each come in a binary buffer form and an ASCII
 * form, and asynchronous broker events are pulled one at a time with a timeout.
 */
package com.norlabex.common.comms;

import com.norlabex.api.listener.EventListenerRemoteData;
import com.norlabex.api.listener.EventListenerRemoteEvent;
import com.norlabex.api.snolist.GtMarshalAsciiIn;
import com.norlabex.api.snolist.GtMarshalAsciiOut;
import com.norlabex.api.snolist.GtMarshalInBuffer;
import com.norlabex.api.snolist.GtMarshalOutBuffer;
import com.norlabex.common.broker.BrokerConnectionDetails;
import com.norlabex.common.comms.broker.BrokerEvent;
import com.norlabex.common.comms.broker.TimeoutException;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

/**
 * The kernel session's link to the broker, held by the universal controller
 * and handed to the process engine. One broker session is registered through
 * it; requests, replies, events and broker commands go through that session.
 */
public interface IBrokerInterface extends Remote
{
	public void newBrokerSession(Object sessionID, BrokerConnectionDetails details) throws RemoteException, BrokerInterfaceException;

	public String brokerMessage(int command, String message) throws RemoteException;

	/**
	 * The listener is named by class name, not passed as an instance, together with its remote
	 * data and remote event lists.
	 */
	public void registerBrokerEventListener(String listenerClassName, List<EventListenerRemoteData> remoteData,
		List<EventListenerRemoteEvent> remoteEvents) throws RemoteException;

	/**
	 * The target is named either by numeric OID or by object name, and each way takes a binary or
	 * an ASCII buffer, giving four overloads.
	 */
	public void forwardMessage(int oid, GtMarshalOutBuffer buffer) throws RemoteException, BrokerInterfaceException;

	public void forwardMessage(String objectName, GtMarshalOutBuffer buffer) throws RemoteException, BrokerInterfaceException;

	public void forwardMessage(int oid, GtMarshalAsciiOut buffer) throws RemoteException, BrokerInterfaceException;

	public void forwardMessage(String objectName, GtMarshalAsciiOut buffer) throws RemoteException, BrokerInterfaceException;

	/**
	 * One overload names the class and method, the other a numeric method ID and the class; both
	 * carry an ascii flag.
	 */
	public void pendRequest(String className, String methodName, boolean ascii) throws RemoteException;

	public void pendRequest(int methodID, String className, boolean ascii) throws RemoteException;

	/**
	 * Waits for a reply for at most the timeout, and can end with TimeoutException when none
	 * comes.
	 */
	public GtMarshalInBuffer getReply(long timeout) throws RemoteException, TimeoutException, BrokerInterfaceException;

	public GtMarshalAsciiIn getAsciiReply(long timeout) throws RemoteException, TimeoutException, BrokerInterfaceException;

	public int getOID() throws RemoteException;

	public BrokerEvent getNextAsyncEvent(long timeout) throws RemoteException;

	public void releaseBrokerLink() throws RemoteException;
}
