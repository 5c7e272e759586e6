package com.norlabex.win;

import com.norlabex.common.comms.ServerBusyException;
import com.norlabex.common.comms.UniversalControllerException;
import com.norlabex.common.util.ReusableByteArrayOutputStream;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.j2ee.comms.Handler;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The direct socket client link connection object. One of these objects is
 * constructed for each connection a GT-X_Client makes to the link. This object
 * does the direct socket communication between the end points using
 * DataInputStream and DataOutputStream objects, switching between a normal
 * and a secure socket as requested. This DirectClientLink class inherits from
 * the ClientLink abstract base class.
 */
public class DirectClientLink extends ClientLink
{
	/**
	 * A default SSL wait time for a secure socket in milliseconds.
	 */
	private int SSL_WAIT_TIME = 1000;
	
	/**
	 * The maximum number of times to attempt to obtain the secure socket.
	 */
	private int MAX_RETRIES = 5;

	/**
	 * The output stream associated with this client link.
	 */
	private DataOutputStream outputStream;
	
	/**
	 * The input stream associated with this client link.
	 */
	private DataInputStream inputStream;

	/**
	 * The standard output stream for this client link.
	 */
	private DataOutputStream outputStreamNormal;
	
	/**
	 * The standard input stream for this client link.
	 */
	private DataInputStream inputStreamNormal;
	
	/**
	 * The secure output stream for this client link.
	 */
	private DataOutputStream outputStreamSecure;
	
	/**
	 * The secure input stream for this client link.
	 */
	private DataInputStream inputStreamSecure;

	/**
	 * The socket object used to talk to the client.
	 */
	private Socket graspChannel;
	
	/**
	 * The secure socket object used to talk to the client.
	 */
	private Socket secureSocket;
	
	/**
	 * The internet address of the GT-X_Client.
	 */
	private String ip_address;

	/**
	 * Indicates that this client link should be making an SSL connection on the
	 * secure channel.
	 */
	boolean usingSecure;

	/**
	 * The secure ID used to look up the secure socket for this link.
	 */
	private String secureID;
	
	/**
	 * Indicates that the container to run under has been checked.
	 */
	private static boolean containerChecked = false;
	
	private static boolean usingWebsphere = false;
	

	/**
	 * The list of transportable codes of commands that are not allowed.
	 */
	private final List notAllowedTransportableTypes;

	/**
	 * The ping timer for this client link.
	 */
	private PingTimer m_pingTimer;
	
	
	/**
	 * This constructor should never be called as it is invalid.
	 */
	protected DirectClientLink()
	{
		super(null, null);
		ShipsLog.out.asError("Invalid runtime constructor called for DirectClientLink");
		notAllowedTransportableTypes = new ArrayList();
	}

	/**
	 * The DirectClientLink constructor that creates a new client link object.
	 * The socket, command line parameters, handler and client address is passed
	 * in. The DirectClientLink assigns these values and creates the
	 * appropriate input and output stream links to the socket.
	 */
	DirectClientLink(Socket clientSocket, HashMap commandLineParams, Handler handler, String ip_address) throws IOException
	{
		super(commandLineParams, handler);
		secureSocket = null;
		this.secureID = null;
		usingSecure = false;
		this.inputStreamSecure = null;
		this.outputStreamSecure = null;
		notAllowedTransportableTypes = new ArrayList();
		initNotAllowedCommandTransportables();
		this.outputStreamNormal = new DataOutputStream(clientSocket.getOutputStream());
		this.outputStream = outputStreamNormal;
		this.inputStreamNormal = new DataInputStream(clientSocket.getInputStream());
		this.inputStream = inputStreamNormal;
		this.graspChannel = clientSocket;
		this.ip_address = ip_address;
		populateRuntimeParams(this.clientRuntimeParams);
		m_pingTimer = new PingTimer(this,outputStream);
		if (!containerChecked) {
			checkUsingWebsphere();
		}
		this.secureID = (String)this.clientRuntimeParams.get("SECUREID");
	}
	
	/**
	 * Check if we're running under websphere.
	 */
	private void checkUsingWebsphere() {
		usingWebsphere = SecureClientAcceptor.usingWebsphere();				
	}

	/**
	 * Flush the output stream associated with this socket.
	 */
	protected void flushSocket()
	{
		try
		{
			outputStream.flush();
		}
		catch (IOException e)
		{
		}
	}
	
	/**
	 * This method chooses which socket streams to use, either those of the
	 * secure socket or those of the normal socket. The secure flag indicates
	 * that the connection for this client link should be using an SSL
	 * connection.
	 * 
	 * @param useSecure False indicates that the link is to use an unsecure port.
	 * @exception IOException If the secure socket could not be obtained or a
	 *                stream could not be flushed.
	 */
	protected synchronized void chooseSocketStreams(boolean useSecure)
			throws IOException
	{
		usingSecure = useSecure;
		if (useSecure)
		{
			if (inputStreamSecure == null || outputStreamSecure == null)
			{
				int counter = 0;
				while (secureSocket == null && counter < MAX_RETRIES)
				{
					secureSocket = getSecureSocket();
					if (secureSocket == null)
					{
						try
						{
							wait(SSL_WAIT_TIME);
							counter++;
						}
						catch (InterruptedException e)
						{
						}
					}
				}
				if (secureSocket == null)
				{
					throw new IOException("Failed to find secure socket");
				}
				inputStreamSecure = new DataInputStream(secureSocket
						.getInputStream());
				outputStreamSecure = new DataOutputStream(secureSocket
						.getOutputStream());
			}
			ShipsLog.out.asDebug("SECURE MODE ON for "
					+ graspChannel.getInetAddress().getHostAddress() + ":"
					+ graspChannel.getPort() + "(secureID " + secureID + ")");
			if (outputStreamNormal != null)
			{
				outputStreamNormal.flush();
			}
			inputStream = inputStreamSecure;
			outputStream = outputStreamSecure;
		}
		else
		{
			ShipsLog.out.asDebug("SECURE MODE OFF for "
					+ graspChannel.getInetAddress().getHostAddress() + ":"
					+ graspChannel.getPort() + "(secureID " + secureID + ")");
			if (outputStreamSecure != null)
			{
				outputStreamSecure.flush();
			}
			inputStream = inputStreamNormal;
			outputStream = outputStreamNormal;
		}
		m_pingTimer.setOutputStream(outputStream);
	}

	/**
	 * Returns the secure socket assoicated with this link.
	 * @return The secure socket assoicated with this link.
	 */
	private Socket getSecureSocket()
	{
		return SecureClientAcceptor.getSecureSocket(graspChannel, secureID);
	}

	/**
	 * This method reads the next message from the input stream into the passed
	 * byte array output stream object. This is used by the reader thread to
	 * read commands of the wire.
	 * 
	 * @param bos ReusableByteArrayOutputStream object to write into.
	 * @exception IOException If an error occurs reading from the socket.
	 */
	protected void readBufferInto(ReusableByteArrayOutputStream bos)
			throws IOException
	{
		if (usingSecure && usingWebsphere) {
			inputStream.readByte();//read the first byte (rubbish).
		}
		int messageLength = inputStream.readInt();
		if (messageLength < 0)
		{
			throw new IOException("Invalid message length " + messageLength);
		}
		bos.writeFromStream(inputStream,messageLength);
	}

	/**
	 * Flush the contents of the passes byte array output stream to the socket.
	 * This is used by the writer thread to write commands to the remote client
	 * across the socket used by this client link.
	 * 
	 * @param bos The ByteArrayOutStream object to write into.
	 * @exception IOException Thrown if the stream has been closed or an I/O
	 *                error occured.
	 */
	protected void writeBuffer(ByteArrayOutputStream bos) throws IOException
	{
		m_pingTimer.write(bos,outputStream);
	}
	
	/**
	 * Is client link ping enabled. Ping is disabled by setting the system
	 * property disablePing to true.
	 * @return True if ping is enabled, False if disabled.
	 */
	private boolean isPingEnabled()
	{
		boolean enabled = true;
		String pingDisabled = System.getProperty("disablePing");
		if (pingDisabled != null)
		{
			enabled = !pingDisabled.equals("true");	
		}
		return enabled;
	}
	
	/**
	 * The client links main run thread. This method first starts up the
	 * PingTimer object associated with this client link if ping is enabled,
	 * then calls the super classes run method. The link is closed when the
	 * super classes run method returns, which ensures that everything is
	 * closed properly.
	 */
	public void run()
	{
		if (isPingEnabled())
		{
			m_pingTimer.start();
		}
		super.run();
		close();
	}

	/**
	 * This method closes the secure socket used by this client link if one
	 * exists and removes it from the SecureClientAcceptor.
	 */
	public void closeSecureSocket()
	{
		if (secureSocket != null)
		{
			try
			{
				SecureClientAcceptor
						.removeSecureSocket(graspChannel, secureID);
				secureSocket.close();
			}
			catch (IOException e)
			{
			}
			secureSocket = null;
		}
	}

	/**
	 * This method closes the socket connection associated with this client
	 * link. This is a synchronised method and closes the secure socket (if one
	 * exists) and also closes the standard socket and sets it to null. This
	 * method is called when tearing down the client link.
	 */
	public synchronized void close()
	{
		closeSecureSocket();
		if (graspChannel != null)
		{
			try
			{
				graspChannel.close();
			}
			catch (IOException e)
			{
			}
			graspChannel = null;
		}
		m_pingTimer.deActivate();
	}

	/**
	 * This method adds the remote and local addresses, host names and ports
	 * of the socket to the client runtime parameters.
	 */
	protected void populateRuntimeParams(HashMap clientRuntimeParams)
	{
		super.populateRuntimeParams(clientRuntimeParams);
		clientRuntimeParams.put("INET_ADDRESS",graspChannel.getInetAddress().getHostAddress());
		clientRuntimeParams.put("INET_HOSTNAME",graspChannel.getInetAddress().getHostName());
		clientRuntimeParams.put("LOCAL_ADDRESS",graspChannel.getLocalAddress().getHostAddress());
		clientRuntimeParams.put("LOCAL_HOSTNAME",graspChannel.getLocalAddress().getHostName());
		clientRuntimeParams.put("REMOTE_PORT",""+graspChannel.getPort());
		clientRuntimeParams.put("LOCAL_PORT",""+graspChannel.getLocalPort());
	}

	/**
	 * This method returns a string containing an ID associated with this client
	 * link object.
	 * 
	 * @return The ID for the socket of this client link.
	 */
	protected String getNextID()
	{
		return getNextIDForSocket(graspChannel);
	}

	/**
	 * Creates the universal controller for this link's address and user, then
	 * initialises it.
	 */
	public void initialiseUniversalController(String username, String password) 
		throws RemoteException, UniversalControllerException, ServerBusyException
	{
		createUniversalController(null,new int[0],ip_address,username);
		super.initialiseUniversalController(username, password);
	}	
	
	/**
	 * Creates the universal controller for this link's address and user, then
	 * initialises it with the given initial process and parameters.
	 * @exception RemoteException Thrown if there is a remote object exception.
	 * @exception UniversalControllerException Thrown if there is an error
	 *                creating the universal controller.
	 */
	public void initialiseUniversalController(String username,String password, String initialProcess, String initialParams) 
		throws RemoteException, UniversalControllerException, ServerBusyException
	{
		createUniversalController(null,new int[0],ip_address,username);
		super.initialiseUniversalController(username,password,initialProcess,initialParams);
	}	
	
	/**
	 * This method takes the commands in the passed list and writes them to the socket connection represented by this
	 * client link.
	 *  
	 * @param contents The list of commands to send.
	 */
	public void processSendCommands(List contents) throws IOException
	{
		super.processSendCommands(contents);
	}

	/**
	 * This method is called at the client link level to inform that consumer that the link to the caller is not active any more.
	 * This can occur when a socket connection was closed or an exception was thrown.
	 */
	public void deActivate()
	{
		close();
		super.deActivate();
	}


	/**
	 * This method initialises the list of commands, by their transportables, that are not allowed.
	 */
	private void initNotAllowedCommandTransportables()
	{
		notAllowedTransportableTypes.add(Integer.valueOf(174));
		notAllowedTransportableTypes.add(Integer.valueOf(175));
	}

	/**
	 * This method returns true if the transportable code passed to it is a command that is not allowed to be sent.
	 * @param transportableCode The transportable code for the command.
	 * @return True if the transportable code passed to it is a command that is not allowed to be sent, False otherwise.
	 */
	public boolean isNotAllowedCommandTransportable(int transportableCode)
	{
		return notAllowedTransportableTypes.contains(transportableCode);
	}
}
