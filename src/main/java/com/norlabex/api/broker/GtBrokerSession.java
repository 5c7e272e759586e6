package com.norlabex.api.broker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The Java broker library: one TCP connection of a registered object to the
 * broker server. A reader thread sorts what the broker sends into the
 * messages addressed to this object (requests and one-way messages, read with
 * {@link #getNextMessage}) and the replies to this object's own requests.
 * <p>
 * Frames (java.io.Data streams), each starting with its type byte:
 * <ul>
 * <li>REGISTER className; answered by REGISTERED oid or ERROR text</li>
 * <li>SEND requestID toOid toClass operation operationID ascii oneway data; the
 * broker passes it on to the object as MESSAGE requestID fromOid fromClass toClass
 * operation operationID ascii oneway data, or answers a request it cannot deliver
 * with a REPLY of status -1</li>
 * <li>REPLY requestID toOid status errorText data; passed on to toOid as
 * REPLY requestID status errorText data</li>
 * <li>BROKER_MESSAGE command text; answered by BROKER_REPLY hasText text</li>
 * <li>UNREGISTER</li>
 * </ul>
 * Data is written as a length and the bytes.
 */
public class GtBrokerSession implements IGtBrokerSession
{
	public static final byte REGISTER = 1;
	public static final byte REGISTERED = 2;
	public static final byte SEND = 3;
	public static final byte MESSAGE = 4;
	public static final byte REPLY = 5;
	public static final byte BROKER_MESSAGE = 6;
	public static final byte BROKER_REPLY = 7;
	public static final byte UNREGISTER = 8;
	public static final byte ERROR = 9;

	/** Timeout for the broker's answer to register and to broker commands */
	private static final long CONTROL_TIMEOUT = 10000L;

	private static final AtomicInteger nextRequestID = new AtomicInteger(1);

	private final int sessionID;
	private Socket socket;
	private DataOutputStream out;
	private DataInputStream input;
	private int oid = -1;
	private String className;
	private volatile String statusMessage = "Not connected";
	private volatile boolean connected = false;

	private final BlockingQueue<GtBrokerMessage> messages = new LinkedBlockingQueue<GtBrokerMessage>();
	private final BlockingQueue<Object[]> control = new LinkedBlockingQueue<Object[]>();
	private final Map<Integer, BlockingQueue<Object[]>> replies = new ConcurrentHashMap<Integer, BlockingQueue<Object[]>>();

	/**
	 * @param sessionID the local number of this session, used in its status
	 */
	public GtBrokerSession(int sessionID)
	{
		this.sessionID = sessionID;
	}

	/**
	 * Connects to the broker and registers this object under a class name.
	 *
	 * @return the object ID the broker gave
	 * @throws GtBrokerException if the broker cannot be reached or refuses
	 */
	public synchronized int register(String hostName, int port, String objectClassName) throws GtBrokerException
	{
		if (connected)
		{
			unregister();
		}
		try
		{
			socket = new Socket(hostName, port);
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			final DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			input = in;
			connected = true;
			Thread reader = new Thread(new Runnable()
			{
				public void run()
				{
					readLoop(in);
				}
			}, "GtBrokerSession-" + sessionID);
			reader.setDaemon(true);
			reader.start();
			synchronized (out)
			{
				control.clear();
				out.writeByte(REGISTER);
				out.writeUTF(objectClassName);
				out.flush();
			}
		}
		catch (IOException e)
		{
			close();
			statusMessage = "Cannot connect to the broker at " + hostName + ":" + port + ": " + e.getMessage();
			throw new GtBrokerException(statusMessage, e);
		}
		Object[] answer;
		try
		{
			answer = awaitControl();
		}
		catch (GtBrokerException e)
		{
			close();
			throw e;
		}
		if (((Byte) answer[0]).byteValue() != REGISTERED)
		{
			close();
			statusMessage = "Broker refused to register " + objectClassName + ": " + answer[1];
			throw new GtBrokerException(statusMessage);
		}
		oid = ((Integer) answer[1]).intValue();
		className = objectClassName;
		statusMessage = "Registered " + className + " with the broker at " + hostName + ":" + port + " as object " + oid;
		return oid;
	}

	/**
	 * Unregisters from the broker and closes the connection.
	 */
	public synchronized void unregister()
	{
		if (connected)
		{
			try
			{
				synchronized (out)
				{
					out.writeByte(UNREGISTER);
					out.flush();
				}
			}
			catch (IOException e)
			{
				// the connection is closed below anyway
			}
		}
		close();
		statusMessage = "Unregistered";
	}

	private void close()
	{
		connected = false;
		oid = -1;
		try
		{
			if (socket != null)
			{
				socket.close();
			}
		}
		catch (IOException e)
		{
			// nothing more to close
		}
	}

	public boolean isConnected()
	{
		return connected;
	}

	public int getOid()
	{
		return oid;
	}

	public String getClassName()
	{
		return className;
	}

	/**
	 * Sends a request, or a one-way message, to an object.
	 *
	 * @param toOid the target object ID, or -1 to address it by class name
	 * @param toClass the target class name
	 * @return the request ID that the reply will carry
	 */
	public int send(int toOid, String toClass, String operation, int operationID, boolean ascii, boolean oneway, byte[] data)
		throws GtBrokerException
	{
		checkConnected();
		int requestID = nextRequestID.getAndIncrement();
		if (!oneway)
		{
			replies.put(requestID, new LinkedBlockingQueue<Object[]>());
		}
		try
		{
			synchronized (out)
			{
				out.writeByte(SEND);
				out.writeInt(requestID);
				out.writeInt(toOid);
				out.writeUTF(toClass == null ? "" : toClass);
				out.writeUTF(operation == null ? "" : operation);
				out.writeInt(operationID);
				out.writeBoolean(ascii);
				out.writeBoolean(oneway);
				writeData(out, data);
				out.flush();
			}
		}
		catch (IOException e)
		{
			replies.remove(requestID);
			throw lost(e);
		}
		return requestID;
	}

	/**
	 * Waits for the reply to a request sent with {@link #send}.
	 *
	 * @param timeout milliseconds to wait; 0 or less waits for ever
	 * @return the reply's data, or null when the time ran out
	 * @throws GtBrokerException if the broker or the called object reported an error
	 */
	public byte[] getReply(int requestID, long timeout) throws GtBrokerException
	{
		BlockingQueue<Object[]> queue = replies.get(requestID);
		if (queue == null)
		{
			throw new GtBrokerException("No request " + requestID + " is awaiting a reply");
		}
		Object[] reply;
		try
		{
			reply = (timeout > 0) ? queue.poll(timeout, TimeUnit.MILLISECONDS) : queue.take();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			throw new GtBrokerException("Interrupted waiting for a broker reply");
		}
		if (reply == null)
		{
			replies.remove(requestID);
			return null;
		}
		replies.remove(requestID);
		if (reply.length == 1)
		{
			throw new GtBrokerException((String) reply[0]);
		}
		int status = ((Integer) reply[0]).intValue();
		if (status != 0)
		{
			throw new GtBrokerException((String) reply[1]);
		}
		return (byte[]) reply[2];
	}

	/**
	 * Replies to a request this object received.
	 */
	public void reply(GtBrokerMessage request, int status, String errorText, byte[] data) throws GtBrokerException
	{
		checkConnected();
		try
		{
			synchronized (out)
			{
				out.writeByte(REPLY);
				out.writeInt(request.getRequestID());
				out.writeInt(request.getFromOid());
				out.writeInt(status);
				out.writeUTF(errorText == null ? "" : errorText);
				writeData(out, data);
				out.flush();
			}
		}
		catch (IOException e)
		{
			throw lost(e);
		}
	}

	/**
	 * Sends a command to the broker itself.
	 *
	 * @return the broker's answer, can be null
	 */
	public String brokerMessage(int command, String text) throws GtBrokerException
	{
		checkConnected();
		try
		{
			synchronized (out)
			{
				control.clear();
				out.writeByte(BROKER_MESSAGE);
				out.writeInt(command);
				out.writeUTF(text == null ? "" : text);
				out.flush();
			}
		}
		catch (IOException e)
		{
			throw lost(e);
		}
		Object[] answer = awaitControl();
		if (((Byte) answer[0]).byteValue() != BROKER_REPLY)
		{
			throw new GtBrokerException("Broker refused command " + command + ": " + answer[1]);
		}
		return (String) answer[1];
	}

	public int getNextMessage(GtBrokerMessage message, int timeout)
	{
		if (!connected && messages.isEmpty())
		{
			return -1;
		}
		try
		{
			GtBrokerMessage next = messages.poll(Math.max(timeout, 0), TimeUnit.MILLISECONDS);
			if (next == null)
			{
				return connected ? 0 : -1;
			}
			message.fill(next);
			return 1;
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			return 0;
		}
	}

	public String getStatusMessage()
	{
		return "Broker session " + sessionID + ": " + statusMessage;
	}

	private void checkConnected() throws GtBrokerException
	{
		if (!connected)
		{
			throw new GtBrokerException("Not connected to the broker");
		}
	}

	private GtBrokerException lost(IOException e)
	{
		close();
		statusMessage = "Lost the connection to the broker: " + e.getMessage();
		return new GtBrokerException(statusMessage, e);
	}

	private Object[] awaitControl() throws GtBrokerException
	{
		try
		{
			Object[] answer = control.poll(CONTROL_TIMEOUT, TimeUnit.MILLISECONDS);
			if (answer == null)
			{
				throw new GtBrokerException("The broker did not answer");
			}
			return answer;
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			throw new GtBrokerException("Interrupted waiting for the broker");
		}
	}

	private void readLoop(DataInputStream in)
	{
		try
		{
			while (true)
			{
				byte type = in.readByte();
				switch (type)
				{
					case REGISTERED:
						control.add(new Object[] {Byte.valueOf(type), Integer.valueOf(in.readInt())});
						break;
					case ERROR:
						control.add(new Object[] {Byte.valueOf(type), in.readUTF()});
						break;
					case BROKER_REPLY:
						boolean hasText = in.readBoolean();
						String text = in.readUTF();
						control.add(new Object[] {Byte.valueOf(type), hasText ? text : null});
						break;
					case MESSAGE:
						GtBrokerMessage message = new GtBrokerMessage();
						message.setRequestID(in.readInt());
						message.setFromOid(in.readInt());
						message.setFromClassName(in.readUTF());
						message.setToClassName(in.readUTF());
						message.setOperationName(in.readUTF());
						message.setOperationID(in.readInt());
						message.setAscii(in.readBoolean());
						message.setOneway(in.readBoolean());
						message.setData(readData(in));
						messages.add(message);
						break;
					case REPLY:
						int requestID = in.readInt();
						int status = in.readInt();
						String error = in.readUTF();
						byte[] data = readData(in);
						BlockingQueue<Object[]> queue = replies.get(requestID);
						if (queue != null)
						{
							queue.add(new Object[] {Integer.valueOf(status), error, data});
						}
						break;
					default:
						throw new IOException("Unknown frame type " + type);
				}
			}
		}
		catch (IOException e)
		{
			try
			{
				in.close();
			}
			catch (IOException closeError)
			{
				// the socket is closed anyway
			}
			synchronized (this)
			{
				if (in != input)
				{
					return;
				}
				if (connected)
				{
					statusMessage = "Lost the connection to the broker: " + e.getMessage();
				}
				connected = false;
				for (BlockingQueue<Object[]> queue : replies.values())
				{
					queue.add(new Object[] {"Lost the connection to the broker"});
				}
			}
		}
	}

	public static void writeData(DataOutputStream out, byte[] data) throws IOException
	{
		byte[] bytes = (data == null) ? new byte[0] : data;
		out.writeInt(bytes.length);
		out.write(bytes);
	}

	public static byte[] readData(DataInputStream in) throws IOException
	{
		int length = in.readInt();
		if (length < 0)
		{
			throw new IOException("Invalid data length " + length);
		}
		byte[] data = new byte[length];
		in.readFully(data);
		return data;
	}
}
