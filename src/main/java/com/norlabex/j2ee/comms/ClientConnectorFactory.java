/*
 * Picks an IClientConnector implementation according to configuration. When multi-session is
 * enabled the connector is a MuxedClientConnector, which also receives the client interface;
 * otherwise it is a plain ClientConnector, and the client interface is not used.
 */
package com.norlabex.j2ee.comms;

import com.norlabex.common.comms.IClientInterface;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.initialisation.ProcEngEJBInitVals;
import com.norlabex.systemProperties.SystemProperties;

public class ClientConnectorFactory 
{
	public static IClientConnector createClientConnector(ProcEngEJBInitVals initVals,IUniversalController controller,
														 IClientInterface clientInterface)
	{
		IClientConnector clientConnector = null;
		
		if(ClientConnectorFactory.isMultiSession())
		{
			clientConnector = new MuxedClientConnector(initVals,controller,clientInterface);
		}
		else
		{
			clientConnector = new ClientConnector(initVals,controller);
		}
					
		return clientConnector;
	}
	
	private static boolean isMultiSession()
	{
		// Consulted on every createClientConnector call; nothing is cached in this class.
		return SystemProperties.getInstance().getValueAsBoolean("multiSession.enabled");
	}	
	
	/**
	 * Always builds a plain ClientConnector, whatever the multi-session setting.
	 */
	public static IClientConnector createDefaultClientConnector(ProcEngEJBInitVals initVals, IUniversalController controller)
	{
		return new ClientConnector(initVals,controller);
	}

}
