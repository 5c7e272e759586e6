/*
 * Links one connected client to the kernel. A subclass supplies raw buffer reads and writes, and
 * run loops reading framed transportables, acting on socket-mode requests and passing each batch
 * to onInput. onInput handles the user-name and password command, initialises the controller and
 * forwards events through the universal controller. Output goes back through the sendToClient
 * overloads, which frame a transport code, a count and each transportable in a shared buffer under
 * this object's lock. createUniversalController must run before initialisation, which moves to
 * INITIALISING on command 200 and to INITIALISED when processSendCommands sees the matching
 * response. Once reading stops, deActivate requests exit once, and run waits for cleanUpOnExit or
 * a configured deadline before cleaning up the controller.
 */
package com.norlabex.win;

import com.norlabex.common.channel.ISendCommandDescriptor;
import com.norlabex.common.channel.platform.WinAgent;
import com.norlabex.common.client.grasp.COMMAND_Transportable;
import com.norlabex.common.client.grasp.FORM_SCROLL_Transportable;
import com.norlabex.common.client.grasp.STR_RESPONSE_Transportable;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.client.grasp.Transportables;
import com.norlabex.common.comms.ClientControllerException;
import com.norlabex.common.comms.ConnectedClient;
import com.norlabex.common.comms.ConnectedClientIdentifier;
import com.norlabex.common.comms.IClientController;
import com.norlabex.common.comms.IClientInterface;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.ServerBusyException;
import com.norlabex.common.comms.UniversalControllerException;
import com.norlabex.common.comms.initialisation.ProcEngEJBInitVals;
import com.norlabex.common.comms.v6server.IV6ServerInterface;
import com.norlabex.common.session.SessionData;
import com.norlabex.common.util.ReusableByteArrayOutputStream;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.j2ee.comms.ClientConnectorFactory;
import com.norlabex.j2ee.comms.ClientInterface;
import com.norlabex.j2ee.comms.Handler;
import com.norlabex.j2ee.comms.IClientConnector;
import com.norlabex.j2ee.comms.UniversalController;
import com.norlabex.j2ee.comms.UniversalControllerFactory;
import com.norlabex.systemProperties.SystemProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Provides the Grasp Communication Functionality for an end user
 * (console/win/developer) to communicate with the grasp kernel. This class
 * provides displayable methods for Receiving Output and sending the users input
 * through the highGrasplevel kernel comms interface.
 */
public abstract class ClientLink implements Runnable, IClientLink {
	/**
	 * Reset and refilled on every readTransportable call, so one buffer is reused for all reads;
	 * only readTransportable uses it.
	 */
	ReusableByteArrayOutputStream inputBuffer = new ReusableByteArrayOutputStream(
			4096);
	/**
	 * Shared by the sendToClient overloads that frame output; each of them is synchronized on this
	 * object, so two frames never mix in the buffer.
	 */
	ReusableByteArrayOutputStream outputBuffer = new ReusableByteArrayOutputStream(
			4096);

	/**
	 * Static counter behind nextSessionID, shared by all instances; the first value handed out is
	 * 1.
	 */
	protected static long sessionID = 1;
	public static final int NON_SECURE_SOCKET = 0;
	public static final int SSL_SECURE_SOCKET = 1;

	protected IUniversalController universalController;
	private IClientController clientController;
	private final Handler handler;

	public IUniversalController getUniversalController() {
		return universalController;
	}

	/**
	 * Cleared by deActivate; the run loop stops when this is false or when receivedExit has been
	 * set by an exit command or a timed-out initialisation.
	 */
	private volatile boolean active = true;
	private boolean receivedExit = false;

	/**
	 * currentSocketMode is what the streams use now; requestedSocketMode is set by commands 710
	 * and 711 or by the SECURE handshake, and run blocks until the two agree.
	 */
	protected int currentSocketMode = NON_SECURE_SOCKET;
	protected int requestedSocketMode = NON_SECURE_SOCKET;

	/*
	 * Contains the runtime params describing the connected client.
	 */
	protected HashMap clientRuntimeParams;
	private String ip_address;
	protected String stringSessionID;
	protected ConnectedClient connectedClient;

	/**
	 * Stays true until cleanUpOnExit runs or notifySystemExit finds no controller; run waits on it
	 * before cleaning up the controller.
	 */
	private volatile boolean processTreeActive = true;

	/**
	 * A null map is replaced by an empty one, so later get and put calls need no null check; a
	 * non-null map is used as given, not copied.
	 */
	public ClientLink(HashMap commandLineParams, Handler handler) {
		if (commandLineParams != null) {
			clientRuntimeParams = commandLineParams;
		} else {
			clientRuntimeParams = new HashMap<>();
		}
		this.handler = handler;
	}

	/**
	 * Hook checked by processSendCommands for each outgoing transport code; the default lets every
	 * code through.
	 */
	public boolean isNotAllowedCommandTransportable(int transportableCode) {
		return false;
	}

	/**
	 * Fills the given map; for example, a thread named main with priority 5 in group main with
	 * maximum priority 10 gives THREAD_ID main-5-main-10, and TIME_STAMP is a 14-digit local time
	 * string.
	 */
	protected void populateRuntimeParams(HashMap clientRuntimeParams) {
		clientRuntimeParams.put("DEVICE_PLATFORM", servesBasicFamily());
		clientRuntimeParams.put("DEVICE_IDENTIFIER", getAgentString());
		clientRuntimeParams.put("KERNEL_NAME", SystemProperties
				.getValue("Kernel.naming.kernelname"));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		clientRuntimeParams.put("TIME_STAMP", sdf.format(new Date()));
		Thread t = Thread.currentThread();
		String threadID = t.getName() + "-" + t.getPriority() + "-"
				+ t.getThreadGroup().getName() + "-"
				+ t.getThreadGroup().getMaxPriority();
		clientRuntimeParams.put("THREAD_ID", threadID);
	}

	/*
	 * Transport-specific reading and writing of raw buffers, implemented by
	 * subclasses.
	 */
	protected abstract void readBufferInto(ReusableByteArrayOutputStream buffer)
			throws IOException;

	protected abstract void writeBuffer(ByteArrayOutputStream buffer)
			throws IOException;

	/**
	 * Access V6 data stored in a byte array and retrieve the data or
	 * transportables from it.
	 * 
	 * @return true if reading was successful, i.e. transportables >0
	 * @throws IOException
	 */
    private final boolean readTransportable() throws IOException {
        boolean retval = false;
        int commandID = 0; 
        inputBuffer.reset();
        // The subclass fills the reset buffer with one raw message, and only the first size()
        // bytes are parsed.
        readBufferInto(inputBuffer);
        ByteArrayInputStream bais = new ByteArrayInputStream(inputBuffer.toByteArray(), 0, inputBuffer.size());        
        Transportables transportables = Transportables.read(bais);
        // An empty batch returns false, which makes run deactivate the link.
        if (transportables.getCount() > 0) {
            retval = true;
            try {  
                commandID = 0;
                
                // Only transport code 14 is read as a COMMAND_Transportable here; for any other
                // code commandID stays 0 and no socket switch is requested.
                if (transportables.getCode() == 14) {
                    COMMAND_Transportable t = (COMMAND_Transportable) transportables.getTransport(0);
                    commandID = t.CommandID;
                }
                  
                // These cases only record the request; the stream change happens through
                // checkSocketMode, and run waits for it after this read returns.
                switch (commandID) {
                    case 710 :                              
                        ShipsLog.out.asDebug("Requested switch to secure socket");
                        requestedSocketMode = SSL_SECURE_SOCKET;
                        break;
                        
                    case 711 :
                        ShipsLog.out.asDebug("Requested switch to normal socket");
                        requestedSocketMode = NON_SECURE_SOCKET;
                        break;
                }
                
                onInput(transportables.getCode(), transportables.getTransports());          
            } catch (RemoteException re) {
                // Rethrown as IOException, so it leaves run's loop through the outer IOException
                // handler and ends the link.
                throw new IOException(re.getLocalizedMessage());                
            } catch (UniversalControllerException uce) {
            	ShipsLog.out.asError(uce.toString());
            	// Returning false makes run deactivate the link after the error is logged.
            	retval = false;
            } catch (ServerBusyException sbe) {
            	ShipsLog.out.asError(sbe.getMessage());
            	// Before the link closes, the client receives a string response with success code
            	// 23, message type 14, command ID 200 and the busy message as supplemental text.
            	STR_RESPONSE_Transportable response = new STR_RESPONSE_Transportable();
            	response.SuccessCode = 23;
            	response.MessageType = 14;
            	response.CommandID = 200;
            	response.Supplemental = "Cannot connect: " + sbe.getMessage();
            	sendToClient(response);
            	retval = false;
            }
        }

        return retval;
    }

	/**
     * So when we need it, we have it...
     * 
     * @param v6serverInterface
     * @param formIDsInUse
     * @param ip_address
     * @param username
     * @throws UniversalControllerException
     * @throws ServerBusyException
     */
    protected void createUniversalController(IV6ServerInterface v6serverInterface, int[] formIDsInUse, 
            String ip_address, String username) throws UniversalControllerException, ServerBusyException {
        // get the ip_address and session ID first
        this.ip_address = ip_address;        

        // Must be set before the controller is created, because the factory and later
        // ConnectedClientIdentifier both read stringSessionID.
        stringSessionID = getNextID();
        
        SessionData sessionData = SessionData.getSessionData();

        // update session data with runtime params and session ID
        UniversalController.setSessionData(sessionData, clientRuntimeParams, stringSessionID);
        
        // now give the kernel something to work with
        universalController = getUniversalController(v6serverInterface, formIDsInUse, handler, ip_address, username);
        
        // The SessionData instance updated above is the one attached to the new controller.
        universalController.setSessionDataInstance(sessionData);
    }

    /**
     * Factory for IUniversalController object.
     */
    protected IUniversalController getUniversalController(IV6ServerInterface v6ifc,
            int[] formIDsInUse, Handler handler, String ip_address, String username) throws UniversalControllerException,
            ServerBusyException {
        // Overridable by subclasses; the default passes the current stringSessionID, so it depends
        // on createUniversalController having set it first.
        return UniversalControllerFactory.createController(stringSessionID, v6ifc, formIDsInUse, handler, ip_address, username);        
    }

    /**
     * Create connected client and then populate the clientInterface with details
     * of who this client is. This is where the Client creates the kernel for
     * each client.
     * 
     * @param userName
     * @param password
     * @throws RemoteException
     * @throws UniversalControllerException
     * @throws ServerBusyException
     */
    @Override
    public void initialiseUniversalController(String userName, String password) throws RemoteException,
            UniversalControllerException, ServerBusyException {
        commonInitialiseController(userName, password, null, null);
    }
  
    /**
     * Create connected client and then populate the clientInterface with details
     * of who this client is. This is where the Client creates the kernel for
     * each client.
     * 
     * @param userName
     * @param password
     * @param initialProcess
     * @param initialParams
     * @throws RemoteException
     * @throws UniversalControllerException
     * @throws ServerBusyException
     */
    public void initialiseUniversalController(String userName, String password, String initialProcess,
            String initialParams) throws RemoteException, UniversalControllerException,
            ServerBusyException {
        
        commonInitialiseController(userName, password, initialProcess, initialParams);
    }
        
    /**
     * Needs createUniversalController to have run, since it reads stringSessionID and
     * universalController; a null controller fails at getClientController. It then connects the
     * client and caches the client controller that input and exit events use.
     */
    private final void commonInitialiseController(String userName, String password, String initialProcess, String initialParams)
            throws RemoteException, UniversalControllerException {

        ProcEngEJBInitVals initVals = buildInitialisationValues(userName,
				password, initialProcess, initialParams);

		ConnectedClientIdentifier clientID = new ConnectedClientIdentifier(stringSessionID, new WinAgent());

        // The connector gets the same push interface stored in the init values, so kernel output
        // comes back to this link.
        IClientConnector clientConnector = ClientConnectorFactory.createClientConnector(
                initVals, universalController, initVals.getEjbInitVals().clientInterface);

        connectedClient = clientConnector.connect(clientID);

        clientController = universalController.getClientController();
    }

	private ProcEngEJBInitVals buildInitialisationValues(String userName,
			String password, String initialProcess, String initialParams)
			throws RemoteException {
		ProcEngEJBInitVals initVals = new ProcEngEJBInitVals();

		ProcEngEJBInitVals.KernelSessInitVals kernelVals = initVals.getKernelSessVals();
		kernelVals.username = userName;
		// A null password leaves the default in the kernel values untouched.
		if(password != null) {
			kernelVals.password = password;
		}
		// The kernel gets the same map object, so entries added to clientRuntimeParams later are
		// visible to it.
		kernelVals.clientRuntimeParams = clientRuntimeParams;

		ProcEngEJBInitVals.EJBInitVals ejbVals = initVals.getEjbInitVals();
		ejbVals.agent = new WinAgent();
		ejbVals.clientInterface = getKernelPushInterface();

		ejbVals.initialProcess = initialProcess;
		ejbVals.initialParameters = initialParams;

		return initVals;
	}

    /**
     * Creates the interface the kernel uses to push output to this client.
     */
    protected IClientInterface getKernelPushInterface() throws RemoteException {
        return new ClientInterface(this);
    }

	/**
	 * Name passed to PasswordDecoderFactory to pick a decoder; command 717 can replace it before
	 * command 200 is handled.
	 */
	private String passwordCipher = "V6_COMPATIBLE";   
    /**
     * Descriptors fetched right after initialisation; the next input that arrives once the status
     * has left UNINITIALISED sends them to the client and clears this list, so they go out once.
     */
    private List initCommandDescriptors = null;
	private static int UNINITIALISED = 0;
	private static int INITIALISING = 1;
	private static int INITIALISED = 2;
	/**
	 * Polled by waitForInitialisation; it moves from UNINITIALISED to INITIALISING on command 200
	 * and to INITIALISED in processSendCommands.
	 */
	private volatile int initialisationStatus = UNINITIALISED;
    /**
     * Number of one-second sleeps waitForInitialisation allows, so about a minute.
     */
    private static final int maxInitialisationDelay = 60;
	protected void onInput(int transportCode, Transportable[] transports)
			throws UniversalControllerException, RemoteException,
			ServerBusyException {		
	    // Input that arrives during initialisation blocks until it finishes or about 60 seconds
	    // pass; after a timeout the status is still INITIALISING, so the branch below is skipped
	    // and receivedExit stops the run loop after this call.
	    if(initialisationStatus == INITIALISING) {
	        waitForInitialisation();
	    }
        if (initialisationStatus == UNINITIALISED) {
            if (transportCode == 14) {
                COMMAND_Transportable t = (COMMAND_Transportable) transports[0];
			// 717 only swaps the decoder name; like every command here, it is still forwarded to
			// the kernel at the end.
			if (t.CommandID == 717) {
				passwordCipher = t.CommandCharArg;
			} else if (t.CommandID == 200) {
				// CommandCharArg2 holds the encoded password and CommandCharArg the user name, as
				// the initialise calls below show.
				String encryptedPass = t.CommandCharArg2;
				PasswordDecoderFactory factory = new PasswordDecoderFactory();
				IPasswordDecoder decoder = factory
						.getCipher(passwordCipher);
				String plainTextPass = decoder
						.decodePassword(encryptedPass);
				
				// Set before the controller is built; from here on, onInput calls wait in
				// waitForInitialisation until processSendCommands reports the matching response.
				initialisationStatus = INITIALISING;
				ShipsLog.out.asDebug("Client Link is initialising");		
				// A second command in the same batch supplies the initial process and its
				// parameters; any other length uses the two-argument form.
				if (transports.length == 2) {
					COMMAND_Transportable initTrans = (COMMAND_Transportable) transports[1];
					String initialProcess = initTrans.getCommandCharArg();
					String initialParams = initTrans.getCommandCharArg2();
					initialiseUniversalController(t.CommandCharArg, plainTextPass, initialProcess, initialParams);
				} else {
					initialiseUniversalController(t.CommandCharArg, plainTextPass);
				}
				try {
					initCommandDescriptors = clientController.getCommandDescriptors();
				} catch (ClientControllerException cce) {
					// A failure here leaves initCommandDescriptors null, so no descriptors are
					// sent later.
					ShipsLog.out.asError(cce);
				}
			}
		}
	} else if (initCommandDescriptors != null) {
		// If sending one descriptor fails, its error is printed and the rest are still sent.
		int transportablesCount = initCommandDescriptors.size();
		for (int i = 0; i < transportablesCount; i ++) {
			ISendCommandDescriptor sendCommand = (ISendCommandDescriptor) initCommandDescriptors.get(i);
			try {
				sendToClient(sendCommand);
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		initCommandDescriptors = null;
	}
	
	// Applies in every status, including the batch that started initialisation.
	if (transports[0] instanceof COMMAND_Transportable) {
		COMMAND_Transportable command = (COMMAND_Transportable) transports[0];
		if (command.CommandID == 203) {
			// The run loop only checks this flag after the current read returns, and the command
			// is still forwarded to the kernel below.
			receivedExit = true;
			ShipsLog.out.asDebug("Client link received exit command from client. Stopping listening to client.");
		} else if (command.CommandID == 460) {
			// Both char args are decoded in place with the current decoder before forwarding, so
			// the kernel gets plain text for command 460.
			PasswordDecoderFactory factory = new PasswordDecoderFactory();
			IPasswordDecoder decoder = factory
					.getCipher(passwordCipher);

			String encryptedPass = command.CommandCharArg;
			String plainTextPass = decoder.decodePassword(encryptedPass);
			command.CommandCharArg = plainTextPass;

			encryptedPass = command.CommandCharArg2;
			plainTextPass = decoder.decodePassword(encryptedPass);
			command.CommandCharArg2 = plainTextPass;
		}
	}
	// Every batch that reaches this point is forwarded; sendEventToKernel drops it while no
	// universal controller exists.
	sendGraspToKernel(transportCode, transports);
	}

    private void waitForInitialisation() {
        int retrys = 0;
        // The post-increment allows exactly 60 checks and stops early once the status changes;
        // interruptions do not shorten the wait.
        while (retrys ++ < maxInitialisationDelay && initialisationStatus == INITIALISING) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // ignore
            }                                        
        }
        // If the status is still INITIALISING after the full wait, the link gives up by setting
        // receivedExit rather than throwing.
        if(initialisationStatus == INITIALISING) {
            ShipsLog.out.asError("Client link failed to initialise. Stopping listening to client.");
            receivedExit = true;
        }                                    
    }

	protected void sendGraspToKernel(int transportCode, Transportable[] transports) {
    	// make that client event and send it
    	sendEventToKernel(createClientEvent(transportCode, transports));
	}

    /**
     * Add more useful information to the client event.
     * @return
     */
    protected OnInputEvent createClientEvent(int transportCode, Transportable[] transports) {
        // The processor is bound to the client controller cached at initialisation, and the
        // listener to this link.
        OnInputEvent event = new OnInputEvent(transportCode, transports);
        event.setEventProcessor(new OnInputEventProcessor(clientController));
        event.setEventListener(new OnInputEventListener(this));
        return event;
    }

    /**
     * Main method for sending the client event to the kernel.
     * 
     */
    private void sendEventToKernel(OnInputEvent event) {
        // dont send if you do not have an universal controller
        if (universalController != null) {
            universalController.handleClientEvent(event);
        }
    }

	public synchronized void sendToClient(int transportCode, Transportable[] transports)
			throws IOException {
			
			outputBuffer.reset();

			DataOutputStream dos = new DataOutputStream(
				outputBuffer);
			
		// Frame layout is a short transport code, a short count, then each transportable writing
		// itself; for example, two transportables with code 14 start with bytes 00 0E 00 02.
		dos.writeShort(transportCode);
		short count = (short) transports.length;
		dos.writeShort(count);
		for(int i = 0;i < count;i++) {
			transports[i].write(dos);
		}

		writeBuffer(outputBuffer);
	}

	/**
	 * To know what type of transport we are sending.
	 * 
	 * 
	 * @param transports
	 * @throws IOException
	 */
	public void sendToClient(Transportable[] transports) throws IOException {
		// The frame takes its transport code from the first element; a null or empty array sends
		// nothing.
		if(transports != null && transports.length > 0) {
			sendToClient(transports[0].code(), transports);
		}
	}
	
    public synchronized void sendToClient(List transportsList) throws IOException {

		if (transportsList != null) {
			// A size above 32767 wraps to a negative short, so count > 0 fails and nothing is
			// sent; an empty list also sends nothing.
			short count = (short) transportsList.size();
			if (count > 0) {
				outputBuffer.reset();

				DataOutputStream dos = new DataOutputStream(outputBuffer);

				Transportable transportable = (Transportable) transportsList
						.get(0);

				dos.writeShort(transportable.code());
				dos.writeShort(count);

				for (int i = 0; i < count; i++) {
					transportable = (Transportable) transportsList.get(i);
					transportable.write(dos);
				}

				writeBuffer(outputBuffer);
			}
		}
	}

	public synchronized void sendToClient(Transportable transportable) throws IOException {
		outputBuffer.reset();

		DataOutputStream dos = new DataOutputStream(
						outputBuffer);
					
		dos.writeShort(transportable.code());
		// Same frame layout, with the count fixed at 1.
		dos.writeShort(1);
		transportable.write(dos);
		writeBuffer(outputBuffer);
	}


	public void closeSecureSocket() {
		// Does not close a non SSL Socket
	}

	/**
	 * Because active is set false afterwards, only the first call while active requests exit;
	 * later calls from run's loop and finally block only log and close the socket again.
	 */
	public synchronized void deActivate() {
		ShipsLog.out.asDebug("KEY", "ClientLink has been deactivated");

		closeSecureSocket();

		// send exit
		if (active) {
			notifySystemExit();
		}

		active = false;
	}

	public synchronized boolean isActive() {
		return active;
	}

	/**
	 * Acts only when the mode differs; currentSocketMode is updated before chooseSocketStreams, so
	 * it already shows the new mode if the switch throws. Values other than the two constants
	 * change nothing.
	 */
	public void checkSocketMode(int requestedSocketMode) throws IOException {
		if (requestedSocketMode != currentSocketMode) {
			switch (requestedSocketMode) {
			case NON_SECURE_SOCKET: {
				currentSocketMode = NON_SECURE_SOCKET;
				chooseSocketStreams(false);
				break;
			}
			case SSL_SECURE_SOCKET: {
				currentSocketMode = SSL_SECURE_SOCKET;
				chooseSocketStreams(true);
				break;
			}
			}
		}
	}

	/**
	 * Subclasses swap the underlying streams here when checkSocketMode changes the mode.
	 */
	protected void chooseSocketStreams(boolean useSecure) throws IOException {
		// Does nothing by default
	}

    /**
     * to have connected client
     */
    @Override
    public void run() {
        try {            
			// Do the initial handshake if required
			ShipsLog.out.asTrace("KEY", "Initial handshake with connecting client");

			// getClientRuntimeParam turns a missing key into the string "null", so the compareTo
			// against "true" decides whether SSL starts before any read.
			if ((SecureClientAcceptor.CA_SSL_PORT != -1)
					&& (getClientRuntimeParam("SECURE") != null)
					&& (getClientRuntimeParam("SECURE").compareTo("true") == 0)) {
				requestedSocketMode = SSL_SECURE_SOCKET;
				checkSocketMode(requestedSocketMode);
			}

			// Now get on with it
			while (active && !receivedExit) {
				try {
					// A false result deactivates the link, which ends the loop at its next check.
					if (!readTransportable()) {
						deActivate();
					}

					if (requestedSocketMode != currentSocketMode) {
						ShipsLog.out.asDebug("Waiting for socket change to synchronise");
						// Nothing in this loop changes currentSocketMode; it waits for another
						// call to checkSocketMode, and wait releases the monitor so synchronized
						// sends can go ahead meanwhile.
						while (requestedSocketMode != currentSocketMode) {
							try {
								synchronized (this) {
									wait(250);
								}
							} catch (InterruptedException e) {
								// ignore
							}
						}
						ShipsLog.out.asDebug("Socket now synchronised");
					}
				} catch (EOFException eofe) {
				    ShipsLog.out.asDebug("KEY",
								"Client (" + ip_address + ") has disconnected");
				    // End of stream counts as a normal disconnect and is logged at debug level.
				    deActivate();
				}
			}
		} catch (SocketException e) {
			ShipsLog.out.asError("KEY",
					"SOCKET closed.");
			ShipsLog.out.asError(e);
		} catch (IOException e) {
			ShipsLog.out.asError(e);
		} finally {
			// Clean up - no more active
			deActivate();
		}

		// wait for shutdown of process tree
		int minutesToWaitForCleanUp = SystemProperties
				.getValueAsInt("kernel.cleanup.maxminutes");
		// With a positive setting, the deadline is now plus minutes times 60000 ms; for example, 5
		// minutes gives 300000 ms. Zero or less keeps -1, which means waiting with no deadline.
		long exitTimems = -1;
		if (minutesToWaitForCleanUp > 0) {
			Date exitTime = new Date();
			exitTimems = exitTime.getTime()
					+ ((minutesToWaitForCleanUp * 60L) * 1000L);
		}

		synchronized (this) {
			// Woken by cleanUpOnExit's notify, or once a second to recheck the flag and the
			// deadline.
			while (processTreeActive
					&& (exitTimems <= 0 || System.currentTimeMillis() <= exitTimems)) {
				try {
					this.wait(1000);
				} catch (InterruptedException inte) {
					// ignore
				}
			}
		}

		// do cleanup and break out if the process tree is still hanging
		if (universalController != null) {
			// cleanUp is told whether the process tree is still active, and a tree still active
			// after the wait has its thread forcibly terminated.
			universalController.cleanUp(processTreeActive);
			if (processTreeActive) {
				universalController.forceTerminateThread();
			}
		}
	}

	/*
	 * Sends request for system exit. Does not terminate uncleanly, allows
	 * system to close down cleanly.
	 */
	private void notifySystemExit() {
		if (universalController != null) {
            OnExitEvent event = new OnExitEvent();
            OnExitEventProcessor eventProcessor = new OnExitEventProcessor(clientController);
            OnExitEventListener eventListener = new OnExitEventListener(this);
            event.setEventListener(eventListener);
            event.setEventProcessor(eventProcessor);
            universalController.handleClientEvent(event);
		} else {
			// With no controller there is no process tree to wait for, so run's cleanup wait ends
			// at once.
			processTreeActive = false;
		}
	}

	/**
	 * Used by populateRuntimeParams as DEVICE_IDENTIFIER, while servesBasicFamily supplies
	 * DEVICE_PLATFORM.
	 */
	public String getAgentString() {
		return "GT_WINDOWS";
	}

	public String servesBasicFamily() {
		return "GT_WINDOWS";
	}

	public String getClientRuntimeParam(String key) {
		// Concatenation turns any stored value into its string form, so a Boolean true stored
		// under SECURE becomes "true".
		return "" + clientRuntimeParams.get(key);
	}

	protected abstract String getNextID();

	public void logError(String key, String text, Object[] params) {
		ShipsLog.out.asError(key, params, text);
	}

	/**
	 * Hook called by processSendCommands when the last descriptor in a batch has transport code
	 * 71; it is empty by default.
	 */
	public void onLastCommand() {
	}

    /**
     * @see com.norlabex.common.comms.IClientInterface#processSendCommands(java.util.List)
     */
    @Override
    public void processSendCommands(List transportables) throws IOException {
        Integer transportCode;
        if (transportables == null) {
            return;
        }
        
        // Only the last descriptor can trigger onLastCommand; code 47 scroll transports before it
        // have their Representation blanked before sending.
        int transportablesCount = transportables.size();
        for(int i = 0;i < transportablesCount;i++) {
            ISendCommandDescriptor sendCommand = (ISendCommandDescriptor) transportables.get(i);
            transportCode = sendCommand.getTransportCode();   
            if(i == transportablesCount - 1) {
                // Last command pass to Client    
                if (transportCode.intValue() == 71) {
                    onLastCommand();
                }                                            
            } else {
                if (transportCode.intValue() == 47) {
                    FORM_SCROLL_Transportable scrollTrans = (FORM_SCROLL_Transportable) sendCommand.getTransportable();
                    scrollTrans.Representation = "";
                } 
            }

            // Codes filtered out here are not sent, but they still go through the initialisation
            // check below.
            if (!isNotAllowedCommandTransportable(transportCode.intValue())) {
                // send the transportable
                sendToClient(sendCommand);
            }

            // A code 71 descriptor is read as an STR_RESPONSE_Transportable; one with CommandID
            // 200 during initialisation marks the link initialised and releases
            // waitForInitialisation.
            if (initialisationStatus == INITIALISING && transportCode.intValue()  == 71) {
                STR_RESPONSE_Transportable strRespTrans = (STR_RESPONSE_Transportable) sendCommand.getTransportable();
                if (strRespTrans.CommandID == 200) {
                    initialisationStatus = INITIALISED;
                    ShipsLog.out.asDebug("Client Link is now Initialised");                                     
                }
            }                    
        }
    }
    
    /**
     * Uses the descriptor's own transport code for the frame, and a descriptor without
     * transportables sends nothing; locking comes from the synchronized overload it calls.
     */
    public void sendToClient(ISendCommandDescriptor sendCommand) throws IOException {
        Integer transportCode = sendCommand.getTransportCode();      
        Transportable[] transportables = sendCommand.getTransportables();
        if (transportables != null) {
            sendToClient(transportCode.intValue(), transportables);
        }
    }

	protected String getNextIDForSocket(Socket socket) {
		// The loopback address is kept if the local host cannot be resolved.
		String host = "127.0.0.1";
		try {
			host = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException uhe) {
			// fall back to loopback
		}

		// Gives host_port_counter; for example, the third session on local port 5000 ends in
		// _5000_3.
		return (host + "_" + socket.getLocalPort() + "_" + nextSessionID());
	}

	protected static synchronized long nextSessionID() {
		// The post-increment under the class lock gives each caller a distinct value across all
		// instances.
		return sessionID++;
	}

	public void cleanUpOnExit() {
		// flag clean up process is finished
		synchronized (this) {
			// notify wakes run's cleanup wait at once instead of at its next one-second poll.
			processTreeActive = false;
			this.notify();
		}
	}
}
