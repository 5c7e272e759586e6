/*
 * Base client link for a V6 session. Construction stores the user and the V7-to-V6 bridge, builds
 * a V6ServerInterface over the bridge, creates the universal controller and logs in by sending a
 * synthetic command through onInput. Calls from V6 become V6 server requests issued to the
 * controller: the process-exit call waits for its reply, while the display and event calls do not.
 * Input is bracketed by V6 queuing. Each onInput raises a counter and each onLastCommand lowers
 * it, so queuing begins with the first outstanding input and ends when the count returns to zero.
 */
package com.norlabex.win.v6;

import com.norlabex.common.client.grasp.COMMAND_Transportable;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.ServerBusyException;
import com.norlabex.common.comms.UniversalControllerException;
import com.norlabex.common.comms.v6server.IV6ServerRequestProcessor;
import com.norlabex.common.comms.v6server.IV7ToV6Methods;
import com.norlabex.common.comms.v6server.ParameterList;
import com.norlabex.common.comms.v6server.V6DisplayDefaultFormRequest;
import com.norlabex.common.comms.v6server.V6DisplayDefaultInfoAreaRequest;
import com.norlabex.common.comms.v6server.V6DisplayDefaultResponseAreaRequest;
import com.norlabex.common.comms.v6server.V6PostExitEventRequest;
import com.norlabex.common.comms.v6server.V6PostV6EventRequest;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.j2ee.comms.Handler;
import com.norlabex.j2ee.comms.V6ServerInterface;
import com.norlabex.win.ClientLink;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.HashMap;

abstract class V6ClientLink extends ClientLink {
	/**
	 * Only the 0-to-1 and 1-to-0 transitions call the bridge, so overlapping inputs share one
	 * queuing period. The methods are synchronized so the count and the bridge calls change
	 * together.
	 */
	class BufferingRequests {
		private int m_request_count = 0;

		public synchronized void increment() {
			m_request_count++;

			if (m_request_count == 1) {
				m_v7ToV6Methods.beginV6Queuing();
			}
		}

		public synchronized void decrement() {
			// Stops an extra decrement from making the count negative or ending queuing twice.
			if (m_request_count > 0) {
				m_request_count--;

				if (m_request_count == 0) {
					m_v7ToV6Methods.endV6Queuing();
				}
			}
		}
	}

	private final BufferingRequests v6buffering = new BufferingRequests();

	IV7ToV6Methods m_v7ToV6Methods;
	String userName;
	V6ServerInterface v6serverInterface;
	String ip_address;
	
	public V6ClientLink(String userName, Handler handler, 
			int[] formIDsInUse, String ip_address, IV7ToV6Methods v6JNIMethods) throws ServerBusyException {
		super(new HashMap(), handler);

		this.userName = userName;
		this.ip_address = ip_address;

		m_v7ToV6Methods = v6JNIMethods;
				
		// The password passed on is empty.
		startUniversalController(userName, "", formIDsInUse, ip_address);
	}

	/**
	 * Wraps RemoteException and UniversalControllerException in ServerBusyException after
	 * releasing any controller created so far. A ServerBusyException thrown during login passes
	 * through unchanged.
	 */
	protected void startUniversalController(String userName, String password, int[] formIDsInUse, String ip_address) throws ServerBusyException {
		this.userName = userName;

		// Must follow the userName assignment, because populateRuntimeParams copies userName into
		// USERNAME.
		populateRuntimeParams(clientRuntimeParams);

		try {
			v6serverInterface = new V6ServerInterface(m_v7ToV6Methods);

			createUniversalController(v6serverInterface, formIDsInUse, ip_address, null);

			// Login runs as ordinary input, so it also raises the queuing count through onInput.
			fakeInitialisationEvent(userName, password);
		} catch (RemoteException e) {
			ShipsLog.out.asError(e);
			releaseUniversalController();
			throw new ServerBusyException(e);
		} catch (UniversalControllerException e) {
			ShipsLog.out.asError(e);
			releaseUniversalController();
			throw new ServerBusyException(e);
		}
	}

	/**
	 * A link that failed to start is never run, so the controller it created (and the licence it
	 * took) is released here rather than at the end of run.
	 */
	private void releaseUniversalController() {
		// Skipped when no controller exists.
		if (universalController != null) {
			universalController.cleanUp();
		}
	}

	/**
	 * Wraps an existing controller without creating one or logging in. The bridge and the V6
	 * server interface stay unset unless setV7ToV6Methods is called.
	 */
	V6ClientLink(IUniversalController controller, Handler handler) {
		super(new HashMap(), handler);

		universalController = controller;
	}

	/**
	 * Passes the parameters and handler to ClientLink only; no controller, bridge or login is set
	 * up.
	 */
	public V6ClientLink(HashMap commandLineParams, Handler handler) {
		super(commandLineParams, handler);
	}

	private void fakeInitialisationEvent(String userName, String password) throws UniversalControllerException, RemoteException,
	 ServerBusyException {
		/* Perform an onInput to do the login event. */

		Transportable transportables[] = new Transportable[1];

		COMMAND_Transportable command = new COMMAND_Transportable();
      
		// The code marks command 200 as the user login. The user name and password travel as the
		// two character arguments, sent through onInput with transport code 14.
		command.CommandID = 200; /* User Login */
		command.CommandArg = 0;
		command.CommandArg2 = 0;
		command.CommandCharArg = userName;
		command.CommandCharArg2 = password;

		transportables[0] = command;

		onInput(14, transportables);
	}

	protected void writeBuffer(ByteArrayOutputStream bos) throws IOException {
		// Any count other than the buffer size is treated as a closed link and reported as
		// IOException.
		if (m_v7ToV6Methods.writeBuff(bos.toByteArray(), bos.size()) != bos.size()) {
			throw new IOException("GRASP link is closed");
		}
   }
	
	protected void populateRuntimeParams(HashMap clientRuntimeParams) {
		super.populateRuntimeParams(clientRuntimeParams);
		clientRuntimeParams.put("USERNAME", userName);
	}

	private void dispatchSyncV6ServerRequest(IV6ServerRequestProcessor requestProcessor) {
		SynchronousV6ServerRequest request = new SynchronousV6ServerRequest(requestProcessor, universalController, this);

		request.issue();
	}

	private void dispatchAsyncV6ServerRequest(IV6ServerRequestProcessor requestProcessor) {
		AsynchronousV6ServerRequest request = new AsynchronousV6ServerRequest(requestProcessor, universalController, this);

		request.issue();
	}

	/**
	 * Takes the results from the V6 server interface, posts an exit event and waits until it is
	 * processed. Errors are printed, not thrown, and the exit function identifier is returned
	 * either way.
	 */
	public int handleV6ProcessExit(int sessionExited) {
		try {
			ParameterList results = v6serverInterface.getResults();
			IV6ServerRequestProcessor request = new V6PostExitEventRequest(results, sessionExited);

			dispatchSyncV6ServerRequest(request);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return IV6ToV7Methods.FUNCTION_HANDLEV6PROCESSEXIT;
	}

	/**
	 * This and the following display and post methods issue their request without waiting;
	 * failures are only printed.
	 */
	public void displayV6DefaultForm() {
		try {
			dispatchAsyncV6ServerRequest(new V6DisplayDefaultFormRequest());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void displayV6DefaultInfoArea() {
		try {
			dispatchAsyncV6ServerRequest(new V6DisplayDefaultInfoAreaRequest());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void displayV6DefaultResponseArea() {
		try {
			dispatchAsyncV6ServerRequest(new V6DisplayDefaultResponseAreaRequest());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void postV6Event(String[] names, String[] values) {
		try {
			dispatchAsyncV6ServerRequest(new V6PostV6EventRequest(names, values));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    protected void onInput(int transportCode, Transportable[] transports)
		throws UniversalControllerException, RemoteException, ServerBusyException {
		// Raised before delegating, so queuing begins before the input runs. The matching
		// decrement happens in onLastCommand, not at the end of this method.
		v6buffering.increment();

		super.onInput(transportCode, transports);
	}

	public void onLastCommand() {
		v6buffering.decrement();
	}

	public void setV7ToV6Methods(IV7ToV6Methods toV6Methods) {

		// Only later calls use the new bridge; the V6ServerInterface built in
		// startUniversalController keeps the bridge it was given.
		m_v7ToV6Methods = toV6Methods;
	}
}
