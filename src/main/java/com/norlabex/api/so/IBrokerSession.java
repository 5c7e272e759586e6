package com.norlabex.api.so;

import com.norlabex.api.broker.GtBrokerException;
import com.norlabex.api.listener.EventListenerRemoteData;
import com.norlabex.api.listener.EventListenerRemoteEvent;
import com.norlabex.api.snolist.GtMarshalAsciiIn;
import com.norlabex.api.snolist.GtMarshalAsciiOut;
import com.norlabex.api.snolist.GtMarshalInBuffer;
import com.norlabex.api.snolist.GtMarshalOutBuffer;

import java.rmi.RemoteException;
import java.util.List;

/**
 * A session with the broker that service object requests are sent through.
 * A request is sent with forwardMessage; a request that awaits a reply is
 * pended first and its reply read with getReply or getAsciiReply.
 */
public interface IBrokerSession
{
	public String brokerMessage(int command, String message) throws GtBrokerException;

	public void registerBrokerEventListener(String listenerClassName, List<EventListenerRemoteData> remoteData,
		List<EventListenerRemoteEvent> remoteEvents) throws RemoteException;

	public void register(String hostName, String portName, String objName) throws GtBrokerException;

	public void unregister();

	public int getOid();

	public void forwardMessage(int oid, GtMarshalOutBuffer buf) throws GtBrokerException;

	public void forwardMessage(String objectName, GtMarshalOutBuffer buf) throws GtBrokerException;

	public void forwardMessage(int oid, GtMarshalAsciiOut buf) throws GtBrokerException;

	public void forwardMessage(String objectName, GtMarshalAsciiOut buf) throws GtBrokerException;

	public void pendRequest(String className, String methodName, boolean ascii);

	public void pendRequest(int methodID, String className, boolean ascii);

	public GtMarshalInBuffer getReply(long timeout) throws GtBrokerException;

	public GtMarshalAsciiIn getAsciiReply(long timeout) throws GtBrokerException;
}
