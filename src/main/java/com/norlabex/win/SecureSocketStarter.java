/*
 * Performs the server side of a short handshake on a newly accepted secure socket. run reads one
 * line giving the client's grasp port, registers the socket with SecureClientAcceptor under that
 * port, then writes "SSL OK" back; status moves from in progress to succeeded or failed and can be
 * polled through getStatus.
 */
package com.norlabex.win;

import com.norlabex.common.util.logging.ShipsLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;

public class SecureSocketStarter implements Runnable 
{
	private static final int GRASP_PORT_ERROR = -1;
	
	public static final int HANDSHAKE_IN_PROGRESS=1;
	public static final int HANDSHAKE_SUCCEDED=2;
	public static final int HANDSHAKE_FAILED=3;
	
	private Socket secureClientSocket;
	
	private int status=HANDSHAKE_IN_PROGRESS;
	private int graspPort=GRASP_PORT_ERROR;

	public SecureSocketStarter ( Socket secureClientSocket ) 
	{
		this.secureClientSocket = secureClientSocket;
	}

	public int getStatus() 
	{
		return status;
	}

	public int getGraspPort() {
		return graspPort;
	}

	private void closeSocket() 
	{
		try {
			if ( secureClientSocket != null ) 
				secureClientSocket.close();
		} catch ( IOException e ) {
			// We don't care
		}
	}

	private void retrieveGraspPort (   ) 
	{
		// Reset first so an early return leaves the error marker that run checks.
		graspPort=GRASP_PORT_ERROR;	
		
		if ( secureClientSocket == null )
			return;

		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(secureClientSocket.getInputStream(),"ISO8859-1"));
			// readLine returns null at end of stream, and parseInt(null) throws
			// NumberFormatException, so a client that closes early fails here.
			String s = br.readLine();
			graspPort=Integer.parseInt(s);

		} catch ( NumberFormatException nfe ) {
			status = HANDSHAKE_FAILED;
			ShipsLog.out.asDebug("SSC005","Error retrieving grasp port over secure socket: "+nfe);
			return;
		} catch(IOException e) {
			status = HANDSHAKE_FAILED;
			ShipsLog.out.asDebug("SSC004","Error retrieving grasp port over secure socket: "+e);
			return;
		}
		ShipsLog.out.asDebug("SSC001","Retrieved grasp port over secure socket: "+graspPort);
	}

	public void run() 
	{
		ShipsLog.out.asDebug("In the run of secure socket starter");
		
		status = HANDSHAKE_IN_PROGRESS;
		
		retrieveGraspPort();
		
		if ( graspPort == GRASP_PORT_ERROR ) 
		{
			status = HANDSHAKE_FAILED;
			ShipsLog.out.asError ( "SSC002", "Error retrieving grasp port over secure socket: "+graspPort);
			closeSocket();
		} 
		else 
			SecureClientAcceptor.addSecureSocket ( "" + graspPort , secureClientSocket );

		// Also reached after a failed port read; the socket is then already closed, so the write
		// throws and status stays HANDSHAKE_FAILED.
		replyToClient (   );

	}

	private void replyToClient() 
	{
		try {
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(secureClientSocket.getOutputStream(),"ISO8859-1"));
			bw.write("SSL OK");
			bw.flush();
			status = HANDSHAKE_SUCCEDED;
		} catch (IOException e) {
			status = HANDSHAKE_FAILED;
			ShipsLog.out.asError("SSC003", "Error replying to client over secure socket");
			closeSocket();
		}
	}
}
