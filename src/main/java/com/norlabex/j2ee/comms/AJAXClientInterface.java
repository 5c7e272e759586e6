/*
 * Adapts an IUniversalController's server push controller to the IClientInterface contract for
 * AJAX clients, as a remote object. Events taken from the push interface become send-command
 * descriptors, outgoing descriptors are deposited back into it, and deActivate and clear wind the
 * session down through the controller and the push thread.
 */
package com.norlabex.j2ee.comms;

import com.norlabex.common.channel.ISendCommandDescriptor;
import com.norlabex.common.comms.ClientInterfaceException;
import com.norlabex.common.comms.IClientInterface;
import com.norlabex.common.comms.IServerPushInterface;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.httpClient.events.AJAXEvent;
import com.norlabex.j2ee.comms.event.CleanUpEvent;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.List;

import javax.rmi.PortableRemoteObject;

public class AJAXClientInterface extends PortableRemoteObject implements IClientInterface, Serializable
{
	private static final long serialVersionUID = -964085687127259160L;

	/**
	 * Taken from the controller at construction; both references are transient, so neither is
	 * written when this object is serialized.
	 */
	private transient IServerPushInterface serverPushInterface;
	
	private transient IUniversalController iuc;
	
	public AJAXClientInterface (IUniversalController iuc) throws RemoteException 
	{
		this.iuc = iuc;
		this.serverPushInterface = iuc.getServerPushController();
	}

	public void deActivate() throws RemoteException 
	{
		CleanUpEvent cleanUpEvent = new CleanUpEvent(this.iuc,null);
		this.iuc.handleClientEvent(cleanUpEvent);
		// Blocks, so deActivate returns only after the controller has handled the clean-up event.
		cleanUpEvent.waitUntilProcessed();		
		
		// TODO disconnect the push controller
	}

	public ISendCommandDescriptor getNextClientEvent(long timeout)
			throws RemoteException, ClientInterfaceException 
	{
		// AJAX events become a command descriptor; any other event is handed back to the push interface
		IEvent event = this.serverPushInterface.getNextClientEvent(timeout);
		// Any other event, a null one included, fails this test, goes back to the push interface
		// and leaves the caller with null instead of a descriptor.
		if(event instanceof AJAXEvent)
		{
			AJAXEvent ae = (AJAXEvent)event;
			return new SendCommandDescriptor(ae.getTransportCode(),ae.getTransports());	
		}
		else
		{
			this.serverPushInterface.handleClientEvent(event);
			return null;
		}
	}

	public void update(List commandDescriptors) throws RemoteException,
					ClientInterfaceException 
	{
		this.serverPushInterface.depositPushDescriptors(commandDescriptors);		
	}

	public void clear() throws RemoteException 
	{
		this.serverPushInterface.releasePushThread();		
		// deActivate works through this reference, so it has to run before clear on the same
		// instance.
		this.iuc = null;
	}

	public void chooseSocket(int socketType) throws ClientInterfaceException 
	{
		// TODO need to implement this in the IServerPushInterface
		
	}
}
