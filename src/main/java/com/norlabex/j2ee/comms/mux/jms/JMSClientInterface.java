/*
 * Client interface that publishes command-descriptor updates through the JMS topic handler
 * obtained from the given provider, tagging every message with the session ID and a FROM
 * direction. It only sends: reading the next client event always returns null, and deactivation,
 * clearing and socket choice do nothing.
 */
package com.norlabex.j2ee.comms.mux.jms;

import com.norlabex.common.channel.ISendCommandDescriptor;
import com.norlabex.common.comms.ClientInterfaceException;
import com.norlabex.common.comms.IClientInterface;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.j2ee.comms.jms.IJMSTopicHandler;
import com.norlabex.j2ee.comms.jms.ITopicHandlerProvider;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jms.JMSException;

public class JMSClientInterface implements IClientInterface
{
	private IJMSTopicHandler link;
	private Map properties;
	
	public JMSClientInterface(ITopicHandlerProvider graspSource, String sessionID)
	{
		System.out.println("Creating JMSClientInterface");
		// The handler is fetched once, here; every later update goes through this same handler.
		link = graspSource.getTopicHandler();
		properties = new HashMap();
		properties.put("GTsessionID", sessionID);
		properties.put("DIRECTION", "FROM");
	}

	@Override
	public void deActivate() throws RemoteException { }

	@Override
	public ISendCommandDescriptor getNextClientEvent(long timeout) throws RemoteException, ClientInterfaceException {
		return null;
	}

	@Override
	public void update(List commandDescriptors) throws RemoteException, ClientInterfaceException {
		try
		{
			 // The list is cast to Serializable, so a list type that is not Serializable throws
			 // ClassCastException here, outside the JMSException handling.
			 this.link.sendMessage((Serializable)commandDescriptors,this.properties);
		}
		catch (JMSException e)
		{
			ShipsLog.out.asError(e.getMessage());
			// JMS failures are logged and rethrown as RemoteException so they match the exceptions
			// this interface declares.
			throw new RemoteException(e.getMessage(), e);
		}	
	}

	@Override
	public void clear() throws RemoteException {
		deActivate();
	}

	@Override
	public void chooseSocket(int socketType) throws ClientInterfaceException {
		// no-op
		
	}
}
