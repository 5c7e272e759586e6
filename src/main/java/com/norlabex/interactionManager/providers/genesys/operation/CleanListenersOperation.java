/*
 * Undoes the event registrations made during initialise and login. The place listener is removed
 * through the connection manager while placeLock is held. The service listener is removed from the
 * shared event worker only when AilFactoryLoader returns a factory instance, which matches
 * BaseInitialiseOperation registering it only after a factory was obtained.
 */
package com.norlabex.interactionManager.providers.genesys.operation;

import com.genesyslab.ail.AilFactory;
import com.genesyslab.ail.event.PlaceListener;
import com.genesyslab.ail.event.ServiceListener;
import com.norlabex.interactionManager.common.BlockingOperation;
import com.norlabex.interactionManager.providers.genesys.AilFactoryLoader;
import com.norlabex.interactionManager.providers.genesys.GTGenesysConnectionManager;
import com.norlabex.interactionManager.providers.genesys.GenesysEventWorker;

public class CleanListenersOperation implements BlockingOperation {

	private GTGenesysConnectionManager connectionManager;
	private PlaceListener listener;
	private final Object placeLock;
	private ServiceListener serviceListener;

	public CleanListenersOperation(PlaceListener listener, ServiceListener serviceListener,
			GTGenesysConnectionManager connectionDetails, Object placeLock) {
		super();
		this.listener = listener;
		this.serviceListener = serviceListener;
		this.connectionManager = connectionDetails;
		this.placeLock = placeLock;
	}

	@Override
	public void performOperation() {

		// This is the same lock used when the place is stored and listeners are attached, so
		// removal cannot interleave with a login replacing the place.
		synchronized (placeLock) {
			connectionManager.removeListeners(listener);
		}
		AilFactory ailFactory = AilFactoryLoader.getInstance();

		// Without a factory, no service listener was registered by BaseInitialiseOperation, so
		// nothing is removed.
		if (ailFactory != null) {
			GenesysEventWorker.getSingleton().removeServiceListener(serviceListener);
		}

	}

}
