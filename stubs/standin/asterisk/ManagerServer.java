package standin.asterisk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for an Asterisk PBX's Manager interface (AMI), which can't be had:
 * it speaks the AMI text protocol on a port of this machine. It logs a manager
 * in by MD5 challenge against its one user, answers Status and QueueStatus
 * with their completion events, accepts Redirect, SetVar, Hangup and
 * Originate (Hangup raises its Hangup event; Originate raises Newchannel and
 * answers with OriginateSuccess), logs in the agents added with {@link #addAgent} by
 * AgentCallbackLogin (raising its AgentCallbackLogin event), and passes on events a test or
 * operator raises with {@link #raiseEvent}. The actions received are kept in order.
 */
public class ManagerServer
{
	private final ServerSocket serverSocket;
	private final String user;
	private final String secret;
	private final List<String> agents = new CopyOnWriteArrayList<String>();
	private final List<Connection> connections = new CopyOnWriteArrayList<Connection>();
	private final List<Map<String, String>> actions = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	public ManagerServer(int port, String user, String secret) throws IOException
	{
		this.user = user;
		this.secret = secret;
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(this::accept, "ManagerServer-accept");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort()
	{
		return serverSocket.getLocalPort();
	}

	/**
	 * @return the actions received so far, each as its header lines
	 */
	public List<Map<String, String>> getActions()
	{
		synchronized (actions)
		{
			return new ArrayList<Map<String, String>>(actions);
		}
	}

	/** Defines an agent, as an agents.conf entry would. */
	public void addAgent(String agent)
	{
		agents.add(agent);
	}

	public void close() throws IOException
	{
		serverSocket.close();
		for (Connection c : connections)
		{
			c.close();
		}
	}

	/**
	 * Sends an event to every logged in manager.
	 *
	 * @param headers the event's header lines, "Event" first
	 */
	public void raiseEvent(Map<String, String> headers)
	{
		for (Connection c : connections)
		{
			if (c.loggedIn)
			{
				c.send(headers);
			}
		}
	}

	private void accept()
	{
		try
		{
			while (true)
			{
				Connection c = new Connection(serverSocket.accept());
				connections.add(c);
				Thread t = new Thread(c::serve, "ManagerServer-connection");
				t.setDaemon(true);
				t.start();
			}
		}
		catch (IOException e)
		{
			// closed
		}
	}

	private static Map<String, String> headers(String... pairs)
	{
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < pairs.length; i += 2)
		{
			if (pairs[i + 1] != null)
			{
				map.put(pairs[i], pairs[i + 1]);
			}
		}
		return map;
	}

	private static String md5(String text)
	{
		try
		{
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.ISO_8859_1)))
			{
				hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
			}
			return hex.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** One manager's connection */
	private class Connection
	{
		private final Socket socket;
		private OutputStream out;
		private volatile boolean loggedIn = false;
		private String challenge;
		private int channelCount = 0;

		Connection(Socket socket)
		{
			this.socket = socket;
		}

		void close()
		{
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
				// closed
			}
		}

		synchronized void send(Map<String, String> headers)
		{
			StringBuilder text = new StringBuilder();
			for (Map.Entry<String, String> h : headers.entrySet())
			{
				text.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
			}
			text.append("\r\n");
			try
			{
				out.write(text.toString().getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
			}
			catch (IOException e)
			{
				close();
			}
		}

		void serve()
		{
			try
			{
				out = socket.getOutputStream();
				synchronized (this)
				{
					out.write("Asterisk Call Manager/1.0\r\n".getBytes(StandardCharsets.ISO_8859_1));
					out.flush();
				}
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
				Map<String, String> action = new LinkedHashMap<String, String>();
				String line;
				while ((line = in.readLine()) != null)
				{
					if (line.length() == 0)
					{
						if (!action.isEmpty())
						{
							handle(action);
							action = new LinkedHashMap<String, String>();
						}
						continue;
					}
					int colon = line.indexOf(':');
					if (colon > 0)
					{
						action.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
					}
				}
			}
			catch (IOException e)
			{
				// the manager went away
			}
			finally
			{
				connections.remove(this);
				close();
			}
		}

		private void handle(Map<String, String> action)
		{
			String name = String.valueOf(action.get("action")).toLowerCase();
			String id = action.get("actionid");
			actions.add(action);
			if (name.equals("challenge"))
			{
				challenge = Long.toHexString(System.nanoTime());
				send(headers("Response", "Success", "ActionID", id, "Challenge", challenge));
				return;
			}
			if (name.equals("login"))
			{
				boolean plain = secret.equals(action.get("secret"));
				boolean keyed = challenge != null && md5(challenge + secret).equalsIgnoreCase(String.valueOf(action.get("key")));
				loggedIn = user.equals(action.get("username")) && (plain || keyed);
				send(loggedIn ? headers("Response", "Success", "ActionID", id, "Message", "Authentication accepted")
					: headers("Response", "Error", "ActionID", id, "Message", "Authentication failed"));
				return;
			}
			if (!loggedIn)
			{
				send(headers("Response", "Error", "ActionID", id, "Message", "Authentication Required"));
				return;
			}
			if (name.equals("logoff"))
			{
				send(headers("Response", "Goodbye", "ActionID", id, "Message", "Thanks for all the fish."));
				close();
			}
			else if (name.equals("status"))
			{
				send(headers("Response", "Success", "ActionID", id, "Message", "Channel status will follow"));
				send(headers("Event", "StatusComplete", "ActionID", id));
			}
			else if (name.equals("queuestatus"))
			{
				send(headers("Response", "Success", "ActionID", id, "Message", "Queue status will follow"));
				send(headers("Event", "QueueStatusComplete", "ActionID", id));
			}
			else if (name.equals("redirect") || name.equals("setvar") || name.equals("ping"))
			{
				send(headers("Response", "Success", "ActionID", id, "Message", name.equals("ping") ? "Pong" : null));
			}
			else if (name.equals("hangup"))
			{
				send(headers("Response", "Success", "ActionID", id, "Message", "Channel Hungup"));
				raiseEvent(headers("Event", "Hangup", "Channel", action.get("channel"), "Uniqueid", action.get("channel"),
					"Cause", "16"));
			}
			else if (name.equals("originate"))
			{
				send(headers("Response", "Success", "ActionID", id, "Message", "Originate successfully queued"));
				String channel = action.get("channel") + "-" + (++channelCount);
				raiseEvent(headers("Event", "Newchannel", "Channel", channel, "State", "Ring", "CallerID",
					action.get("callerid"), "Uniqueid", channel));
				send(headers("Event", "OriginateSuccess", "ActionID", id, "Channel", channel, "Context", action.get("context"),
					"Exten", action.get("exten"), "Reason", "4", "Uniqueid", channel));
			}
			else if (name.equals("agentcallbacklogin"))
			{
				String agent = action.get("agent");
				boolean known = agents.contains(agent);
				send(headers("Response", known ? "Success" : "Error", "ActionID", id, "Message",
					known ? "Agent logged in" : "No such agent"));
				if (known)
				{
					String context = action.get("context");
					raiseEvent(headers("Event", "Agentcallbacklogin", "Agent", agent, "Loginchan",
						action.get("exten") + (context == null ? "" : "@" + context)));
				}
			}
			else
			{
				send(headers("Response", "Error", "ActionID", id, "Message", "Invalid/unknown command"));
			}
		}
	}

	public static void main(String[] args) throws Exception
	{
		ManagerServer server = new ManagerServer(args.length > 0 ? Integer.parseInt(args[0]) : 5038,
			args.length > 1 ? args[1] : "admin", args.length > 2 ? args[2] : "secret");
		System.out.println("Asterisk Manager stand-in listening on port " + server.getPort());
		Thread.currentThread().join();
	}
}
