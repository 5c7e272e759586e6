/*
 * Accepts SSL client connections and keeps a shared registry pairing each client's secure socket
 * with its plain channel. The server socket binds to a single port, or failing that to one of a
 * list of ports, through an SSL implementation chosen by a container property. run repeatedly
 * accepts connections and hands each to a SecureSocketStarter on its own thread; when accepting
 * stops without a shutdown, it waits five seconds and rebinds. Starters register sockets in the
 * static map through addSecureSocket, and other code later fetches or removes them by host and ID.
 */
package com.norlabex.win;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.common.util.sslServerSocket.IBMSSLImpl;
import com.norlabex.common.util.sslServerSocket.ISSLServerSocket;
import com.norlabex.common.util.sslServerSocket.SunSSLImpl;
import com.norlabex.systemProperties.SystemProperties;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class SecureClientAcceptor implements Runnable {
	private ServerSocket serverSocket;

	/**
	 * Holds the bound local port, or -1 while no server socket is open; static, so it reflects the
	 * most recently created acceptor.
	 */
	public static int CA_SSL_PORT = -1;
	
	private static int backlog=10;
	/**
	 * Shared across instances and incremented before use, so the first starter thread gets suffix
	 * 0.
	 */
	private static long counter=-1;
	
	public boolean active = true;
	public boolean secure = false;

	/**
	 * Keyed by "host:id" strings; every access synchronizes on the map itself.
	 */
	private static HashMap secureSocketMap = new HashMap();
	
	private int[] securePorts = null;
	private int securePort = -1;
	
	private boolean shuttingDown = false;
	
	private ISSLServerSocket serverSocketSSLInterface = null;
	
	public SecureClientAcceptor(int port) {
		this.securePort=port;
		serverSocketSSLInterface=getSSLImplementation();
		// A failed bind leaves the acceptor inactive and shutting down, so run returns at once.
		if(!createSecureSocket()) {
			active = false;
			shuttingDown = true;
		}
	}
	
	public SecureClientAcceptor(int[] securePorts) {
		this.securePorts=securePorts;
		serverSocketSSLInterface=getSSLImplementation();
		if(!createSecureSocket()) {
			active = false;
			shuttingDown = true;
		}
	}
	
	private boolean createSecureSocket(){
		
		// Reset and close first so a failed rebind leaves no stale port or socket behind.
		CA_SSL_PORT=-1;
		closeSocket();

		if(securePort!=-1) {
			serverSocket = serverSocketSSLInterface.createSSLServerSocket(securePort, backlog);
		}
			
		// fall back to the list of ports if the single port could not be used
		if(serverSocket==null&&securePorts!=null) {
			serverSocket = serverSocketSSLInterface.createSSLServerSocket(securePorts, backlog);
		}

		if(serverSocket!=null)
			CA_SSL_PORT=serverSocket.getLocalPort();
		return CA_SSL_PORT!=-1;
	}
	
	public static ISSLServerSocket getSSLImplementation() {
		if(usingWebsphere()) 
			return new IBMSSLImpl();
		else
			return new SunSSLImpl();
	}
	
	/**
	 * Only a case-insensitive "websphere" value selects the IBM implementation; a missing property
	 * falls back to Sun.
	 */
	static boolean usingWebsphere() { 
		String container=SystemProperties.getInstance().getValue("kernel.j2ee.container");
		if(container == null || 
				!container.equalsIgnoreCase("websphere")) {
			return false;
		}
		return true;
	}
	
	public synchronized void deactivate() {
		active = false;
		shuttingDown = true;
		closeSocket();
	}
	
	private void closeSocket() {
		if(serverSocket != null) {
			try {
				serverSocket.close();
			}
			catch(IOException e) {
				ShipsLog.out.asError(e);
			}
			serverSocket = null;
		}
	}
	
	@Override
	public void run() {
		while (!shuttingDown) {
			acceptConnections();

			if (!shuttingDown) {

				ShipsLog.out.asInfo ( "Waiting before re-initialising SecureClientAcceptor..." );	
				synchronized (this) {
					try {
						// deactivate does not notify, so a shutdown during this wait is seen only
						// when the five-second timeout ends.
						wait(5000);
					} catch (InterruptedException e) {
					}
					if (shuttingDown) {
						break;
					}

					ShipsLog.out.asInfo ( "Re-initialising SecureClientAcceptor" );
					active = true;
					// The result is ignored; if binding fails again, acceptConnections finds a
					// null socket and the wait-and-retry cycle repeats.
					createSecureSocket();
				}
			}
		}
	}
	private void acceptConnections() {
		try {
			while(active) {
				if(serverSocket==null) {
					ShipsLog.out.asWarning("SCA100","Kernel not accepting secure clients at present...");
					active=false;
					continue;
				}
				ShipsLog.out.asDebug("SCA102",CA_SSL_PORT,"Awaiting a client request to SecureConnectionAcceptor on KernelPort: {0}");
				Socket clientSocket=null;
				try {
					clientSocket = serverSocket.accept();
				}
				catch (SocketException se) {
					// deactivate clears active before closing the socket, so the resulting
					// exception falls through to the null check and ends the loop quietly.
					if(active) {  // expt due to stopping ssl so ignore otherwise log
						ShipsLog.out.asError("SCA000","Exception during secure socket accept.");
						ShipsLog.out.asError(se);
						continue;
					}
				}
				if(clientSocket==null) {
					active=false;
					break;
				}
				counter++;
				SecureSocketStarter starter = new SecureSocketStarter(clientSocket);
				(new Thread(starter,"GT-X_SecureSocketStarter_"+counter)).start();
			}
		}
		catch(Exception e) {
			ShipsLog.out.asError("[Log]Error in SecureClientAcceptor.acceptConnections: "+e.toString());
			e.printStackTrace();
		}
	}


	private static String getKeyFromSocket(Socket s, String secureID) {
		String idToUse = secureID;
		// if secureID is blank or 0 use the socket's port
		// rather than the Grasp port
		if (idToUse==null || idToUse.length()==0  || idToUse.equalsIgnoreCase("0")) {
			idToUse=""+s.getPort();
		}

		return getKeyFromSocketAndPort(idToUse,s);
	}

	private static String getKeyFromSocketAndPort(String port, Socket s) {
		InetAddress inetAddress = s.getInetAddress();
		String host = inetAddress.getHostAddress();
		return host+":"+port;
	}

	/**
	 * At the point this is being called we know the grasp channel is open, so we can go get the
	 * secure channel and tunnel the communications back and forth.  If it isn't already open
	 * we must fail.
	 * 
	 * @param graspChannel - the open client socket
	 * @param secureID - an identifier for each session with this IP (multiple)
	 * @return the open secure socket, or null if none is registered for the client
	 */
	public static Socket getSecureSocket(Socket graspChannel, String secureID) {
		// Matches only when addSecureSocket used the same host address and a port string equal to
		// this ID, or to the grasp channel's remote port when the ID is blank or "0".
		String key=getKeyFromSocket(graspChannel,secureID); 
		synchronized (secureSocketMap) {
		Object o = secureSocketMap.get(key);
		
		if(o != null && o instanceof Socket)
			return (Socket) o;
		
		ShipsLog.out.asDebug("Secure socket for client "+key+" not currently open");
		Set allKeys = secureSocketMap.keySet();
		
		Iterator i = allKeys.iterator();
		
		ShipsLog.out.asDebug("All keys currently present:");
		while (i.hasNext()) {
			Object k = i.next();
			if (k != null) {
				ShipsLog.out.asDebug("Key: " + k.toString());
			}
		}
		}

		return null;
	}
	
	public static void removeSecureSocket(Socket graspChannel, String secureID) {
		String key=getKeyFromSocket(graspChannel,secureID);
		synchronized (secureSocketMap) {
			secureSocketMap.remove(key);
		}
	}
	
	public static void addSecureSocket(String graspPort, Socket secureChannel) {
		String key = getKeyFromSocketAndPort(graspPort,secureChannel);

		synchronized (secureSocketMap) {
		// Replacing a client's entry closes the old socket so only the newest secure channel stays
		// registered.
		Object o = secureSocketMap.remove(key);
		if(o != null && o instanceof Socket) {
			ShipsLog.out.asError("Closing previous secure socket for client "+key);
			Socket s = (Socket) o;
			try {s.close();} catch(IOException e) {}
		}
		secureSocketMap.put(key,secureChannel);
		}
		ShipsLog.out.asInfo("Added secure socket for client "+key);
	}
}
