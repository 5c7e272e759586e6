package com.norlabex.j2ee.comms;

import com.norlabex.common.comms.ConnectedClient;
import com.norlabex.common.comms.ConnectedClientIdentifier;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.UniversalControllerException;
import com.norlabex.common.comms.initialisation.ProcEngEJBInitVals;

public class ClientConnector implements IClientConnector 
{
	protected ProcEngEJBInitVals initVals;
	
	protected IUniversalController universalController;
	
	/**
	 * This needs to be used in the context that an IUniversalController 
	 * instance has already been created.  The controller will then be used in the 
	 * connect to invoke the initialisation.
	 * 
	 * @param initVals
	 * @param universalController - the controller to use for initialisation.
	 */
	public ClientConnector(ProcEngEJBInitVals initVals,IUniversalController universalController) 
	{
		this.initVals = initVals;
		this.universalController = universalController;
	}

	/**
	 * The controller is initialised with initVals on every connect, before the client is added. If
	 * initialise throws, the client is never added.
	 */
	public ConnectedClient connect(ConnectedClientIdentifier identifier) 
		throws UniversalControllerException 
	{
		ConnectedClient connectedClient = new ConnectedClient(identifier);
			
		// initialise the universal controller
		this.universalController.initialise(this.initVals);		
				
		// add this connected user to the universal controller
		this.universalController.addConnectedClient(connectedClient);
		
		return connectedClient;
	}

}
