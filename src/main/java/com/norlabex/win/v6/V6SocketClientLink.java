package com.norlabex.win.v6;

import com.norlabex.common.comms.ServerBusyException;
import com.norlabex.common.interfaces.ILog;
import com.norlabex.common.util.ReusableByteArrayOutputStream;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.j2ee.comms.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;

/**
 * Provides an implementation of ClientLink to be driven from a stream of v6 requests, such as a socket connection.
 * It adapts a socket in the manner required by the ClientLink framework and performs the required serialisation
 * and deserialisation of V6 GraSP messages.
 */
public class V6SocketClientLink extends V6ClientLink implements IV6ToV7Methods , IMessageWriter , IMessageProcessor
{

	private Socket m_socket;

	private OutputStream	m_outputStream;
	private InputStream		m_inputStream;

	private final ObjectRendezvous m_response 		= new ObjectRendezvous();
	private final ObjectRendezvous m_graspMessage 	= new ObjectRendezvous();

	private ILog m_log;


	/**
	 * With a null socket, or when its streams cannot be obtained, the streams stay null until
	 * setOutputStream or setInputStream supplies them.
	 */
	public V6SocketClientLink(Socket in_clientSocket, HashMap commandLineParams, Handler handler){
		super(commandLineParams, handler);

		setV7ToV6Methods(new V6SocketMethods(this));

		m_socket = in_clientSocket;

		if (m_socket != null)
		{
			try
			{
				m_outputStream = m_socket.getOutputStream();
				m_inputStream = m_socket.getInputStream( );
			}
			catch(IOException ioe)
			{
				ShipsLog.out.asError("KEY", "Socket passed to V6 Client Link appears to have been closed before the link has been initialised");
				ShipsLog.out.asError(ioe);
			}
		}

	}

	protected String getNextID()
	{
		return getNextIDForSocket( m_socket );
	}

	public void run()
	{
		// The processing thread starts before the reader because the reader hands requests to it.
		// super.run() then runs on the calling thread.
		V6SocketRequestProcessingThread handler = new V6SocketRequestProcessingThread(this,this);
		handler.start();

		V6SocketReaderThread reader = new V6SocketReaderThread(this,m_inputStream,handler);
		reader.start();

		super.run();

    } // run()

	/**
	 *	Reads one message from the stream supplied. If the message is a request, it is passed to the
	 *  handler, otherwise it is assume to be a response to a request already made and is read into the
	 *	processor.
	 */
	public boolean readAndProcessMessage (InputStream is, IMessageHandler requestHandler)
	{
		boolean result = true;

		try
		{
			Message message = new Message();
			message.read( is );

			// The first byte gives the direction: 0 is a request from the peer, and any other
			// value is a response to our own request. The rest of the message is left for whoever
			// handles it.
			byte direction = message.readByte();

			if ( direction == 0 )
                requestHandler.handleMessage( message );
			else
				handleResponse( message );
		}
		catch(IOException ioe)
		{
			// A read failure returns false, which ends the reader loop.
			result = false;
		}

		return result;

	} // readAndProcessMessage

	/**
	 *	Terminates the message processing by releasing any waiting readers: an empty
	 *	GraSP message causes an IOException and a disabled response is returned to requests.
	 */
	public void terminateProcessor()
	{
		// Waits up to 60000 ms (one minute) for the controller to exit. Waiters are released and
		// the link deactivated only when there is no controller or it does not exit in time.
		if ( universalController == null || !universalController.waitForExit( 60000 ) )
		{
        	m_graspMessage.setObject( null );

			Message disabledResponse = new Message();
			disabledResponse.writeInt( 0 );

			m_response.setObject(disabledResponse);

            deActivate();
		}
	} // terminateProcessor

	private void handleResponse(Message in_msg){
		m_response.setObject(in_msg);
	}

	public void setOutputStream(OutputStream in_os)
	{
		m_outputStream = in_os;
	}

	/**
	 * Whenever a client writes a buffer to its v6 proxy, this message will be called on the server side.
	 */
	public void newGraspMessage(byte[] in_newMsg)
	{
		m_graspMessage.setObject(in_newMsg);
	}

	/**
	 * Synchronized so that only one request is outstanding at a time. Responses are matched to
	 * requests purely by the order they arrive in m_response.
	 */
	public synchronized Message makeRequest(Message in_msg) throws IOException
	{
		Message response = null;
		// Shares the stream lock with respond(), so the bytes of a request and a response are
		// never interleaved.
		synchronized (m_outputStream)
		{
			m_outputStream.write(in_msg.getData());
		}
		response = waitForResponse();
		return response;
	}


	private Message waitForResponse(){
		return (Message)m_response.getObject();
	}

	public void setInputStream( InputStream newStream )
	{
        m_inputStream = newStream;
    } // setInputStream

	/**
	 * Virtual method to populate the buffer with the contents passed from the socket.
	 */
	protected void readBufferInto(ReusableByteArrayOutputStream io_rbaos) throws IOException{
		// A null here is the marker set by terminateProcessor.
		byte[] data = (byte[])m_graspMessage.getObject();
		if (data == null){
			throw new IOException("Connection to V6 Kernel closed.");
		}
		// Copies the whole message into the space reserved in the buffer.
		byte[] buff = io_rbaos.externalWrite(data.length);
		System.arraycopy(data,0,buff,0,data.length);
	}

	/**
	 * Send a message back to the client via the socket.
	 */
	public void respond(Message in_m){
		try{
			synchronized (m_outputStream)
			{
				m_outputStream.write(in_m.getData());
			}
		}catch(IOException ioe){
			ShipsLog.out.asError("KEY", "Connection to GT_SERVES closed while sending response");
			ShipsLog.out.asError(ioe);
		}
	}

	/**
	 * Starts the universal controller for the user and reports whether it was started.
	 */
	public boolean startSecure(String in_userID, String in_password, int[] in_defaultForms){
		boolean startedOk = false;
		try{
			startUniversalController(in_userID, in_password, in_defaultForms, ip_address);
			// Counts as started only if a controller exists afterwards. A busy server is reported
			// as false.
			startedOk = (universalController!=null);
		}catch(ServerBusyException sbe){
			startedOk = false;
		}
		return startedOk;
	}

	/**
	 * Works in the same way as startSecure() but passes an empty password.
	 */
	public boolean start(String in_userID, int[] in_defaultForms){
		return startSecure(in_userID, "", in_defaultForms);
	}

	/**
	 * Closes the socket before deactivating the link.
	 */
	public void deActivate()
	{
		// The socket is closed before the superclass deactivates the link.
		close();
		super.deActivate();
	}

	protected boolean isSocketNull()
	{
		return m_socket == null;
	}

    /**
     * Can be called repeatedly: close errors are ignored and the socket is cleared, so later calls
     * do nothing.
     */
    public synchronized void close()
    {
        if(m_socket!=null){
            try{
                m_socket.close();
            }catch(IOException ioe){
            }
            m_socket = null;
        }
    }
}
