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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.ControlPort;

/**
 * Stand-in for an Asterisk PBX's Manager interface (AMI), which can't be had:
 * it speaks the AMI text protocol on a port of this machine. It logs a manager
 * in by MD5 challenge against its one user, answers Status and QueueStatus
 * with their completion events, accepts Redirect, SetVar, Hangup and
 * Originate, logs in the agents added with {@link #addAgent} by
 * AgentCallbackLogin (raising its AgentCallbackLogin event), and passes on events a test or
 * operator raises with {@link #raiseEvent}. The actions received are kept in order.
 * <p>
 * It keeps the calls it makes, as a PBX's channels (SIP/device-n) with their caller IDs, and
 * raises their events as Asterisk does. {@link #call} (the control port's "call CALLER EXTENSION")
 * is an inbound call: the caller's channel (Newchannel) dials the extension (Dial, then the
 * extension's channel with its own number as caller ID), which answers (Link). Originate rings the
 * originating device first, from a channel that carries the Originate's CallerID or else the number
 * called, then joins the device to that number, or to the call parked there. Its dialplan parks a
 * call redirected to 800 in the first free space from 701 (Unlink, Hangup of the other side,
 * ParkedCall). Hangup (or "hangup CHANNEL") ends a parked call (ParkedCallGiveUp) or unlinks a
 * joined one, and hangs up both sides.
 */
public class ManagerServer
{
	private final ServerSocket serverSocket;
	private final String user;
	private final String secret;
	private final List<String> agents = new CopyOnWriteArrayList<String>();
	private final List<Connection> connections = new CopyOnWriteArrayList<Connection>();
	private final List<Map<String, String>> actions = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final Map<String, String> callerIds = new HashMap<String, String>();
	private final Map<String, String> links = new HashMap<String, String>();
	private final Map<String, String> parked = new LinkedHashMap<String, String>();
	private int channelCount = 0;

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

	/** Opens the control port, where a user places and ends calls (see the class comment). */
	public ControlPort openControlPort(int port) throws IOException
	{
		return new ControlPort(port, words -> {
			switch (words[0])
			{
				case "call":
					return "call " + call(words[1], words[2]);
				case "hangup":
					return hangup(words[1]) ? "ok" : "error no channel " + words[1];
				default:
					return "error unknown command " + words[0] + "; commands: call CALLER EXTENSION, hangup CHANNEL";
			}
		});
	}

	private String name(String device)
	{
		return device + "-" + (++channelCount);
	}

	private void newChannel(String channel, String callerId)
	{
		callerIds.put(channel, callerId);
		raiseEvent(headers("Event", "Newchannel", "Channel", channel, "State", "Ring", "CallerID", callerId, "Uniqueid", channel));
	}

	/** The source channel dials a device: the device's channel carries its own number. */
	private String dial(String source, String device)
	{
		String destination = name("SIP/" + device);
		raiseEvent(headers("Event", "Dial", "Source", source, "Destination", destination, "CallerID", callerIds.get(source),
			"SrcUniqueID", source, "DestUniqueID", destination));
		newChannel(destination, device);
		return destination;
	}

	private void link(String event, String one, String other)
	{
		raiseEvent(headers("Event", event, "Channel1", one, "Channel2", other, "Uniqueid1", one, "Uniqueid2", other,
			"CallerID1", callerIds.get(one), "CallerID2", callerIds.get(other)));
	}

	private void join(String one, String other)
	{
		links.put(one, other);
		links.put(other, one);
		link("Link", one, other);
	}

	/** Takes the channel out of its bridge; the other side hangs up. */
	private void unlink(String channel)
	{
		String other = links.remove(channel);
		if (other != null)
		{
			links.remove(other);
			link("Unlink", channel, other);
			raiseEvent(headers("Event", "Hangup", "Channel", other, "Uniqueid", other, "Cause", "16"));
			callerIds.remove(other);
		}
	}

	/**
	 * An inbound call from the caller to the extension, answered there.
	 *
	 * @return the caller's channel
	 */
	public synchronized String call(String caller, String extension)
	{
		String from = name("SIP/" + caller);
		newChannel(from, caller);
		join(from, dial(from, extension));
		return from;
	}

	/** Hangs up a channel the PBX holds: false when it holds none of that name. */
	public synchronized boolean hangup(String channel)
	{
		if (!callerIds.containsKey(channel))
		{
			return false;
		}
		for (Map.Entry<String, String> space : parked.entrySet())
		{
			if (space.getValue().equals(channel))
			{
				parked.remove(space.getKey());
				raiseEvent(headers("Event", "ParkedCallGiveUp", "Channel", channel, "Exten", space.getKey(), "CallerID",
					callerIds.get(channel)));
				break;
			}
		}
		unlink(channel);
		raiseEvent(headers("Event", "Hangup", "Channel", channel, "Uniqueid", channel, "Cause", "16"));
		callerIds.remove(channel);
		return true;
	}

	private synchronized void park(String channel)
	{
		if (!callerIds.containsKey(channel))
		{
			return;
		}
		unlink(channel);
		int space = 701;
		while (parked.containsKey(String.valueOf(space)))
		{
			space++;
		}
		parked.put(String.valueOf(space), channel);
		raiseEvent(headers("Event", "ParkedCall", "Channel", channel, "Exten", String.valueOf(space), "CallerID",
			callerIds.get(channel), "Timeout", "45"));
	}

	/** Rings the originating device, then joins it to the number called or the call parked there. */
	private synchronized void originate(Connection connection, Map<String, String> action)
	{
		String channel = action.get("channel");
		String exten = action.get("exten");
		String local = name(channel);
		newChannel(local, action.get("callerid") != null ? action.get("callerid") : exten);
		String phone = dial(local, channel.substring(channel.indexOf('/') + 1));
		connection.send(headers("Event", "OriginateSuccess", "ActionID", action.get("actionid"), "Channel", local, "Context",
			action.get("context"), "Exten", exten, "Reason", "4", "Uniqueid", local));
		String held = parked.remove(exten);
		if (held != null)
		{
			raiseEvent(headers("Event", "UnparkedCall", "Channel", held, "Exten", exten, "CallerID", callerIds.get(held)));
			join(held, phone);
		}
		else
		{
			join(phone, dial(local, exten));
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
				if (name.equals("redirect") && "800".equals(action.get("exten")))
				{
					park(action.get("channel"));
				}
			}
			else if (name.equals("hangup"))
			{
				send(headers("Response", "Success", "ActionID", id, "Message", "Channel Hungup"));
				if (!hangup(action.get("channel")))
				{
					raiseEvent(headers("Event", "Hangup", "Channel", action.get("channel"), "Uniqueid", action.get("channel"),
						"Cause", "16"));
				}
			}
			else if (name.equals("originate"))
			{
				send(headers("Response", "Success", "ActionID", id, "Message", "Originate successfully queued"));
				originate(this, action);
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

	/** [PORT [USER [SECRET [CONTROL_PORT]]]]: starts the server, and its control port when one is given. */
	public static void main(String[] args) throws Exception
	{
		ManagerServer server = new ManagerServer(args.length > 0 ? Integer.parseInt(args[0]) : 5038,
			args.length > 1 ? args[1] : "admin", args.length > 2 ? args[2] : "secret");
		System.out.println("Asterisk Manager stand-in listening on port " + server.getPort());
		if (args.length > 3)
		{
			System.out.println("Control port: " + server.openControlPort(Integer.parseInt(args[3])).getPort());
		}
		Thread.currentThread().join();
	}
}
