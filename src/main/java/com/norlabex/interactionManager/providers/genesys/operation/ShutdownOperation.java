/*
 * Shuts the channel down in two ordered steps. It first runs a CleanListenersOperation built from
 * the same listeners, connection manager and lock, then drives the server state machine down with
 * goDown.
 */
package com.norlabex.interactionManager.providers.genesys.operation;

import com.genesyslab.ail.event.PlaceListener;
import com.genesyslab.ail.event.ServiceListener;
import com.norlabex.interactionManager.common.BlockingOperation;
import com.norlabex.interactionManager.common.server.IServerFSM;
import com.norlabex.interactionManager.providers.genesys.GTGenesysConnectionManager;

public class ShutdownOperation implements BlockingOperation {

	private GTGenesysConnectionManager connectionDetails;
	private PlaceListener listener;
	private IServerFSM serverFSM;
	private final Object placeLock;
	private ServiceListener serviceListener;

	public ShutdownOperation(PlaceListener listener, ServiceListener serviceListener,
			GTGenesysConnectionManager connectionManager, IServerFSM serverFSM, Object placeLock) {
		super();
		this.listener = listener;
		this.serviceListener = serviceListener;
		this.connectionDetails = connectionManager;
		this.serverFSM = serverFSM;
		this.placeLock = placeLock;
	}

	@Override
	public void performOperation() {
		
		CleanListenersOperation cleanListenersOperation = new CleanListenersOperation(listener, 
				serviceListener, connectionDetails, placeLock);
		
		// This is called directly on the current thread rather than queued, so listener removal
		// has finished before goDown runs; if it throws, goDown is skipped.
		cleanListenersOperation.performOperation();
		
		serverFSM.goDown();
	}

}
