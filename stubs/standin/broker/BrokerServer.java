package standin.broker;

import com.norlabex.api.broker.GtBrokerSession;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import standin.ControlPort;

/**
 * Stand-in for the broker server (the object request broker that service
 * objects and kernel sessions register with), which can't be had. It speaks
 * the frames described in {@link GtBrokerSession}: it registers objects by
 * class name and gives each an object ID, passes requests and one-way messages
 * on to the object addressed by ID or class name (the first registered under
 * it), passes replies back to the requester, and answers the broker commands
 * QUIN (5), QUOB (6) and SET (8) over the registered objects' attributes.
 * <p>
 * Run it with <code>java standin.broker.BrokerServer [port]</code> and point the
 * settings BrokerConnection.brokerHost and brokerPort at it.
 */
public class BrokerServer
{
	private static final int QUIN = 5;
	private static final int QUOB = 6;
	private static final int SET = 8;

	private final ServerSocket serverSocket;
	private final Map<Integer, Connection> objects = new LinkedHashMap<Integer, Connection>();
	private int nextOid = 1;

	/**
	 * Starts a broker on a port of this machine; port 0 takes a free one.
	 */
	public BrokerServer(int port) throws IOException
	{
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		ControlPort.accept(serverSocket, "BrokerServer", socket -> serve(socket));
	}

	public int getPort()
	{
		return serverSocket.getLocalPort();
	}

	public void close() throws IOException
	{
		serverSocket.close();
		synchronized (objects)
		{
			for (Connection c : new ArrayList<Connection>(objects.values()))
			{
				c.close();
			}
		}
	}

	private void serve(Socket socket)
	{
		try
		{
			new Connection(socket).serve();
		}
		catch (IOException e)
		{
			// the client went away
		}
	}

	private Connection find(int oid, String className)
	{
		synchronized (objects)
		{
			if (oid != -1)
			{
				return objects.get(Integer.valueOf(oid));
			}
			for (Connection c : objects.values())
			{
				if (c.className.equals(className))
				{
					return c;
				}
			}
			return null;
		}
	}

	/** One registered object's connection */
	private class Connection
	{
		private final Socket socket;
		private final DataOutputStream out;
		private int oid = -1;
		private String className = "";
		private final Map<String, String> attributes = new LinkedHashMap<String, String>();

		Connection(Socket socket) throws IOException
		{
			this.socket = socket;
			this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		}

		void close()
		{
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
				// already closed
			}
		}

		void serve()
		{
			try
			{
				DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				while (true)
				{
					byte type = in.readByte();
					switch (type)
					{
						case GtBrokerSession.REGISTER:
							register(in.readUTF());
							break;
						case GtBrokerSession.SEND:
							forward(in.readInt(), in.readInt(), in.readUTF(), in.readUTF(), in.readInt(),
								in.readBoolean(), in.readBoolean(), GtBrokerSession.readData(in));
							break;
						case GtBrokerSession.REPLY:
							reply(in.readInt(), in.readInt(), in.readInt(), in.readUTF(), GtBrokerSession.readData(in));
							break;
						case GtBrokerSession.BROKER_MESSAGE:
							String answer = command(in.readInt(), in.readUTF());
							synchronized (out)
							{
								out.writeByte(GtBrokerSession.BROKER_REPLY);
								out.writeBoolean(answer != null);
								out.writeUTF(answer == null ? "" : answer);
								out.flush();
							}
							break;
						case GtBrokerSession.UNREGISTER:
							return;
						default:
							throw new IOException("Unknown frame type " + type);
					}
				}
			}
			catch (IOException e)
			{
				// the object went away
			}
			finally
			{
				synchronized (objects)
				{
					objects.remove(Integer.valueOf(oid));
				}
				close();
			}
		}

		private void register(String name) throws IOException
		{
			synchronized (objects)
			{
				objects.remove(Integer.valueOf(oid));
				oid = nextOid++;
				className = name;
				attributes.put("oid", String.valueOf(oid));
				attributes.put("class", name);
				objects.put(Integer.valueOf(oid), this);
			}
			synchronized (out)
			{
				out.writeByte(GtBrokerSession.REGISTERED);
				out.writeInt(oid);
				out.flush();
			}
		}

		private void forward(int requestID, int toOid, String toClass, String operation, int operationID,
			boolean ascii, boolean oneway, byte[] data) throws IOException
		{
			Connection target = find(toOid, toClass);
			if (target == null)
			{
				if (!oneway)
				{
					sendReply(requestID, -1, "No object " + (toOid != -1 ? String.valueOf(toOid) : toClass)
						+ " is registered with the broker", new byte[0]);
				}
				return;
			}
			synchronized (target.out)
			{
				target.out.writeByte(GtBrokerSession.MESSAGE);
				target.out.writeInt(requestID);
				target.out.writeInt(oid);
				target.out.writeUTF(className);
				target.out.writeUTF(target.className);
				target.out.writeUTF(operation);
				target.out.writeInt(operationID);
				target.out.writeBoolean(ascii);
				target.out.writeBoolean(oneway);
				GtBrokerSession.writeData(target.out, data);
				target.out.flush();
			}
		}

		private void reply(int requestID, int toOid, int status, String error, byte[] data) throws IOException
		{
			Connection target = find(toOid, null);
			if (target != null)
			{
				target.sendReply(requestID, status, error, data);
			}
		}

		private void sendReply(int requestID, int status, String error, byte[] data) throws IOException
		{
			synchronized (out)
			{
				out.writeByte(GtBrokerSession.REPLY);
				out.writeInt(requestID);
				out.writeInt(status);
				out.writeUTF(error);
				GtBrokerSession.writeData(out, data);
				out.flush();
			}
		}
	}

	/**
	 * QUIN "class attr..." and QUOB "attr..." answer one line per object with
	 * the values of the attributes separated by commas; SET "oid name value..."
	 * sets attributes of an object and answers "true", or "false" for no such
	 * object.
	 */
	private String command(int command, String text)
	{
		List<String> words = new ArrayList<String>();
		StringTokenizer tokens = new StringTokenizer(text, " ");
		while (tokens.hasMoreTokens())
		{
			words.add(tokens.nextToken());
		}
		synchronized (objects)
		{
			switch (command)
			{
				case QUIN:
				case QUOB:
					StringBuilder answer = new StringBuilder();
					int first = (command == QUIN) ? 1 : 0;
					for (Connection c : objects.values())
					{
						if (command == QUIN && (words.isEmpty() || !c.className.equals(words.get(0))))
						{
							continue;
						}
						for (int i = first; i < words.size(); i++)
						{
							String value = c.attributes.get(words.get(i));
							answer.append(i > first ? "," : "").append(value == null ? "" : value);
						}
						answer.append('\n');
					}
					return answer.toString();
				case SET:
					Connection c = null;
					try
					{
						c = words.isEmpty() ? null : objects.get(Integer.valueOf(words.get(0)));
					}
					catch (NumberFormatException e)
					{
						c = null;
					}
					if (c == null)
					{
						return "false";
					}
					for (int i = 1; i + 1 < words.size(); i += 2)
					{
						c.attributes.put(words.get(i), words.get(i + 1));
					}
					return "true";
				default:
					return null;
			}
		}
	}

	public static void main(String[] args) throws IOException, InterruptedException
	{
		BrokerServer server = new BrokerServer(args.length > 0 ? Integer.parseInt(args[0]) : 5001);
		System.out.println("Broker stand-in listening on port " + server.getPort());
		Thread.currentThread().join();
	}
}
