package com.norlabex.api.so;

import com.norlabex.api.broker.GtBrokerException;
import com.norlabex.api.broker.GtBrokerSession;
import com.norlabex.api.broker.implementationChooser.GtBrokerSessionChoiceWrapper;
import com.norlabex.api.common.xdr.GtXDRException;
import com.norlabex.api.listener.EventListenerRemoteData;
import com.norlabex.api.listener.EventListenerRemoteEvent;
import com.norlabex.api.snolist.GtMarshalAsciiIn;
import com.norlabex.api.snolist.GtMarshalAsciiOut;
import com.norlabex.api.snolist.GtMarshalInBuffer;
import com.norlabex.api.snolist.GtMarshalOutBuffer;
import com.norlabex.common.comms.broker.Request;

import java.rmi.RemoteException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A service session: an object registered with the broker through the Java
 * broker library ({@link GtBrokerSession}). Messages are sent one way unless
 * a request was pended first; the reply to a pended request is read with
 * getReply or getAsciiReply.
 */
public class GtServiceSession implements IBrokerSession
{
	private static final AtomicInteger sessionCount = new AtomicInteger(1);

	private final GtBrokerSession brokerSession;

	/** The request whose reply is awaited, or null */
	private Request pendedRequest;

	/** The broker's ID for the pended request once sent, or -1 */
	private int pendedRequestID = -1;

	public GtServiceSession()
	{
		this(new GtBrokerSession(sessionCount.getAndIncrement()));
	}

	public GtServiceSession(GtBrokerSession brokerSession)
	{
		this.brokerSession = brokerSession;
		GtBrokerSessionChoiceWrapper.freezeChoice();
	}

	public GtBrokerSession getBrokerSession()
	{
		return brokerSession;
	}

	public void register(String hostName, String portName, String objName) throws GtBrokerException
	{
		int port;
		try
		{
			port = Integer.parseInt(portName.trim());
		}
		catch (NumberFormatException e)
		{
			throw new GtBrokerException("Invalid broker port: " + portName);
		}
		brokerSession.register(hostName, port, objName);
	}

	public void unregister()
	{
		brokerSession.unregister();
	}

	public int getOid()
	{
		return brokerSession.getOid();
	}

	public String brokerMessage(int command, String message) throws GtBrokerException
	{
		return brokerSession.brokerMessage(command, message);
	}

	public void registerBrokerEventListener(String listenerClassName, List<EventListenerRemoteData> remoteData,
		List<EventListenerRemoteEvent> remoteEvents) throws RemoteException
	{
		throw new RemoteException("Broker event listeners are registered through a kernel session's broker link");
	}

	public synchronized void pendRequest(String className, String methodName, boolean ascii)
	{
		pendedRequest = new Request(className, methodName, ascii);
		pendedRequestID = -1;
	}

	public synchronized void pendRequest(int methodID, String className, boolean ascii)
	{
		pendedRequest = new Request(methodID, className, ascii);
		pendedRequestID = -1;
	}

	/**
	 * @return the request whose reply is awaited, or null
	 */
	public synchronized Request getPendedRequest()
	{
		return pendedRequest;
	}

	public void forwardMessage(int oid, GtMarshalOutBuffer buf) throws GtBrokerException
	{
		send(oid, null, operationName(buf), -1, false, buf.buffer());
	}

	public void forwardMessage(String objectName, GtMarshalOutBuffer buf) throws GtBrokerException
	{
		send(-1, objectName, operationName(buf), -1, false, buf.buffer());
	}

	public void forwardMessage(int oid, GtMarshalAsciiOut buf) throws GtBrokerException
	{
		send(oid, null, null, buf.getOperationID(), true, buf.buffer());
	}

	public void forwardMessage(String objectName, GtMarshalAsciiOut buf) throws GtBrokerException
	{
		send(-1, objectName, null, buf.getOperationID(), true, buf.buffer());
	}

	/**
	 * Sends a message; it is a request awaiting a reply when a request is
	 * pended and not yet sent, else it is one way.
	 */
	private synchronized void send(int oid, String objectName, String operation, int operationID, boolean ascii,
		byte[] data) throws GtBrokerException
	{
		boolean request = (pendedRequest != null && pendedRequestID == -1);
		if (operation == null && request)
		{
			operation = pendedRequest.getMethodName();
		}
		int id = brokerSession.send(oid, objectName, operation, operationID, ascii, !request, data);
		if (request)
		{
			pendedRequestID = id;
		}
	}

	/**
	 * @return the operation name in a binary request's header
	 */
	private static String operationName(GtMarshalOutBuffer buf) throws GtBrokerException
	{
		GtMarshalInBuffer header = new GtMarshalInBuffer(buf.buffer());
		try
		{
			header.readInt();
			header.readInt();
			header.readInt();
			header.readString();
			return header.readString();
		}
		catch (GtXDRException e)
		{
			throw new GtBrokerException("The message has no request header: " + e.getMessage());
		}
	}

	/**
	 * Waits for the reply to the pended request.
	 *
	 * @return the reply's data, or null when it did not come in time
	 */
	private byte[] awaitReply(long timeout) throws GtBrokerException
	{
		int id;
		synchronized (this)
		{
			id = pendedRequestID;
			if (id == -1)
			{
				throw new GtBrokerException("No request is awaiting a reply");
			}
		}
		try
		{
			return brokerSession.getReply(id, timeout);
		}
		finally
		{
			synchronized (this)
			{
				if (pendedRequestID == id)
				{
					pendedRequest = null;
					pendedRequestID = -1;
				}
			}
		}
	}

	public GtMarshalInBuffer getReply(long timeout) throws GtBrokerException
	{
		byte[] data = awaitReply(timeout);
		return (data == null) ? null : new GtMarshalInBuffer(data);
	}

	public GtMarshalAsciiIn getAsciiReply(long timeout) throws GtBrokerException
	{
		byte[] data = awaitReply(timeout);
		return (data == null) ? null : new GtMarshalAsciiIn(data);
	}

	/**
	 * Ends the wait for the pended request.
	 */
	public synchronized void clearPendedRequest()
	{
		pendedRequest = null;
		pendedRequestID = -1;
	}
}
