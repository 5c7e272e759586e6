package com.norlabex.win;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.j2ee.comms.Handler;
import com.norlabex.systemProperties.SystemProperties;
import com.norlabex.win.v6.V6SocketClientLink;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketException;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Services a single accepted client connection: performs the startup
 * handshake and hands the connection over to a new client link thread.
 */
public class ClientStarter implements Runnable 
{
	/**
	 * The socket associated with the connection to the client.
	 */
	private Socket clientSocket;
	
	/**
	 * The server side event handler to pass to the newly created client link.
	 */
	private Handler handler;
	
	/**
	 * Constructor for the single client acceptor thread.
	 * @param clientSocket The socket associated with the connection to the client.
	 * @param handler The server side event handler to pass to the newly created client link.
	 */
	public ClientStarter(Socket clientSocket, Handler handler)
	{
		this.clientSocket = clientSocket;
		this.handler = handler;
	}
	
	/**
	 * Does some tidying up of the client link by attempting to close the socket
	 * if it exists.
	 */
	private void closeClient()
	{
		try
		{
			if (clientSocket != null)
				clientSocket.close();
		}
		catch (IOException e)
		{
		}
	}
	
	/**
	 * Method to send the handshake response to the client.
	 * @param graspChannel The socket for writing to the client.
	 * @param reply The handshake response to send to newly connecting client.
	 * @throws IOException Thrown if there is an error writing to the client.
	 */
	private void replyToConnectingClient (Socket graspChannel, String reply) throws IOException
	{
		ShipsLog.out.asDebug("WCS003",reply,"Accepting new client connection. Replying with {0}");
		PrintWriter writer = new PrintWriter(graspChannel.getOutputStream());
		writer.write(reply);
		writer.flush();
	}

	/**
	 * Method to perform the startup protocol with the client. This method
	 * reads the startup command from the client and processes the command to
	 * provide client runtime parameters. A reply containing the local address
	 * and port is then sent to the client.
	 * 
	 * @param graspChannel The TCP/IP communications channel opened by client.
	 * @return The map of runtime parameters passed to the client on the initial
	 *         connection request.
	 * @throws IOException Thrown if there is an error reading or writing to the
	 *             socket.
	 */
	private HashMap initialHandshake(Socket graspChannel) throws IOException 
	{
		boolean directSSLOnly = SystemProperties.getInstance().getValueAsBoolean("win.connect.direct.ssl");
		if (directSSLOnly) {			
			secureHandshake(graspChannel);
		}
		BufferedInputStream bis = new BufferedInputStream(graspChannel.getInputStream());
		int len = 0;
		byte bytes[] = new byte[4000];
		do
		{
			if (len >= bytes.length)
				throw new IOException("Startup command exceeds " + bytes.length + " bytes");
			int val = bis.read();
			bytes[len] = (byte)val;
			len++;
			if (val <= 0 || val == '\n')
				break;
		}while(true);	
		if (bytes[len - 1] == '\n')
			bytes[len - 1] = 0;
		String startupCommand = new String(bytes, 0, len - 1);
		HashMap commandLineParams = processStartupCommandForParams(startupCommand);
		int portNumber = graspChannel.getLocalPort();
		int portHigh = portNumber >> 8;
		int portLow = portNumber & 255;
		String localHost = "127.0.0.1";
		String address = localHost + '.' + portHigh + '.' + portLow;
		StringBuilder replyBuf = new StringBuilder();
		replyBuf.append("2 999 NOKEY ");
		replyBuf.append(address);
		replyBuf.append(" @");
		replyBuf.append(graspChannel.getInetAddress());
		replyBuf.append('\n');
		replyToConnectingClient(graspChannel, replyBuf.toString());
		return commandLineParams;
	}

	/**
	 * Method to parse the client startup command into a map of client runtime
	 * parameters.
	 * 
	 * @param command The full client startup command.
	 * @return The map of runtime parameters parsed from the startup command.
	 */
	private HashMap processStartupCommandForParams(String command)
	{
		StringTokenizer st = new StringTokenizer(command, " ");
		ShipsLog.out.asDebug("WCS002","Initialising client runtime parameters");
		HashMap clientRuntimeParams = new HashMap(st.countTokens() + 11,1);
		while (st.hasMoreTokens()) 
		{
			String token = st.nextToken();
			int equalsIndex = token.indexOf('=');
			if (equalsIndex != -1)
			{
				String key = token.substring(0,equalsIndex);
				String value = token.substring(equalsIndex + 1);
				clientRuntimeParams.put(key, value);
			}
		}
		return clientRuntimeParams;		
	}
	
	/**
	 * The single client acceptor main method. Performs the initial handshake
	 * with the client, then creates the client link for the connection and
	 * starts it in its own thread.
	 */
	public void run() 
	{
		ShipsLog.out.asDebug("In the run of client acceptor");
		if (clientSocket == null)
			return;
		HashMap commandLineParams;
		try
		{
			ShipsLog.out.asDebug("WCS001","Initial handshake with connecting client");
			commandLineParams = initialHandshake(clientSocket);
		}
		catch (SocketException se)
		{
			if (!se.getMessage().equals("socket closed"))
			{
				ShipsLog.out.asError("CA001 : The socket has been closed");
				se.printStackTrace();
			}
			closeClient();
			return;
		}
		catch (IOException e)
		{
			ShipsLog.out.asError("CA002 : IO exception occurred abandoning this client.");
			closeClient();
			return;
		}
		String address = clientSocket.getInetAddress().toString();
		ShipsLog.out.asInfo("Accepted connection from: " + address);
		try
		{
			ClientLink c = createClientLink (commandLineParams, address);
			StringBuilder threadID = new StringBuilder();
			threadID.append("GT-X_Client_Link_").append(address).append(':').append(clientSocket.getPort());
			Thread t = new Thread(c, threadID.toString());
			t.start();	
		}
		catch (IOException ie)
		{
			ShipsLog.out.asError("WCS007","Communications failed establishing link with client");
			ShipsLog.out.asError(ie);
			closeClient();
		}
	}
	
	/**
	 * Creates the appropriate client link for this client connection. If this
	 * is a V6 client then we construct a V6SocketClientLink instance otherwise a
	 * DirectClientLink instance is created. Both of these classes are subclasses
	 * of ClientLink.
	 * @param commandLineParams The command line parameters passed into this connection.
	 * @param inetAddress The IP address of the calling client.
	 * @return If this is a V6 client, V6SocketClientLink instance otherwise a
	 *         DirectClientLink instance.
	 * @throws IOException Thrown if there is an error performing IO on the socket connection.
	 */
	private ClientLink createClientLink(HashMap commandLineParams,String inetAddress) throws IOException 
	{
		ClientLink c;
		if (isV6Connection(commandLineParams))
		{
			c = new V6SocketClientLink (clientSocket, commandLineParams, handler);
		}
		else
		{
			c = new DirectClientLink (clientSocket, commandLineParams, handler, inetAddress);
		}
		return c;
	}

	/**
	 * 
	 * @param commandLineParams The command line parameters passed into this connection.
	 * @return True if the command line parameters contain and entry for a V6
	 *         version of the client software for this connection.
	 */
	private boolean isV6Connection(HashMap commandLineParams) 
	{
		String value = (String)commandLineParams.get("IS_V6_CONNECTION");
		if (value != null && value.equals("TRUE"))
		{
			return true;
		}
		return false;
	}
		
	/**
	 * Method to indicate a direct connection using SSL/TLS has been established
	 * and set the client up for the actual client/server connection.
	 * @param graspChannel The socket connection to the client.
	 * @throws IOException Thrown if there is an IO error on the socket.
	 */
	private void secureHandshake(Socket graspChannel) throws IOException
	{
		ShipsLog.out.asDebug("WCS004","Reading secure handshake from connecting client");
		final String encoding = "ISO8859-1";
		BufferedReader br = new BufferedReader(new InputStreamReader(graspChannel.getInputStream(),encoding));
		br.readLine();
		ShipsLog.out.asDebug("WCS005","Responding to secure handshake from connecting client");
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(graspChannel.getOutputStream(),encoding));
		bw.write("SSL OK");
		bw.flush();
		ShipsLog.out.asDebug("WCS006","Secure handshake complete");
	}
}
