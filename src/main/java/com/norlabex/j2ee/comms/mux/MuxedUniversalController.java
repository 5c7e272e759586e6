/*
 * Universal controller that sends muxable client events to a mux and all other events to the base
 * controller, and cleans up the mux after the base partial clean-up. setMux must have run before a
 * muxable event arrives or partialCleanUp is called, because both use the stored mux directly.
 */
package com.norlabex.j2ee.comms.mux;

import com.norlabex.common.comms.ServerBusyException;
import com.norlabex.common.comms.UniversalControllerException;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.v6server.IV6ServerInterface;
import com.norlabex.common.j2ee.comms.mux.IMux;
import com.norlabex.common.j2ee.comms.mux.IMuxableEvent;
import com.norlabex.j2ee.comms.Handler;
import com.norlabex.j2ee.comms.UniversalController;

import java.rmi.RemoteException;

public class MuxedUniversalController extends UniversalController {
	private static final long serialVersionUID = -5106189204551381550L;
	private IMux mux;

	public MuxedUniversalController(String suggestedSessionID, IV6ServerInterface serverInterface, int[] formIDsInUse, Handler handler,
			String ip_address) throws UniversalControllerException, ServerBusyException {
		// Null is passed as the last base-constructor argument; the mux reaches this class only
		// through setMux.
		super(suggestedSessionID, serverInterface, formIDsInUse, handler, ip_address, null);
	}

	public MuxedUniversalController(String suggestedSessionID, Handler handler, String username, String clientIPAddress)
	throws UniversalControllerException, ServerBusyException {
		super(suggestedSessionID, handler, username, clientIPAddress);
	}


	@Override
	public void setMux(IMux mux) throws UniversalControllerException, RemoteException {
		// The base call runs first, so if it throws, the local mux field keeps its previous value.
		super.setMux(mux);
		this.mux = mux;
	}

	@Override
	public void handleClientEvent(IEvent event) {
		if (event instanceof IMuxableEvent) {
			mux.handleClientInput((IMuxableEvent)event);
		} else {
			super.handleClientEvent(event);
		}
	}

	@Override
	public void partialCleanUp() {
		super.partialCleanUp();

		// Runs only after the base partial clean-up returns; an exception from the base call skips
		// it.
		mux.cleanUp();
	}
}
