package standin.cti;

import com.norlabex.systemProperties.ISystemProperties;
import com.norlabex.systemProperties.SystemProperties;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import standin.ControlPort;

/**
 * Stand-in for the telephone switch (ACD) behind the vendor CTI libraries, which can't be had.
 * It runs in this process and holds the agents, their lines and the calls; the vendor library
 * stand-ins under stubs/ (JTAPI with TSAPI, CTI OS, AIL) send it their requests and turn the
 * events it raises into their own. An agent logs in with the password it was added with (or one
 * of the setting {@code standin.switch.agents}, "id:password,..."); anything else is refused.
 * {@link #offer} routes an inbound call to the line of a ready agent. Events go to listeners in
 * order, on the switch's own thread, as a switch's link would deliver them. Text chats are calls
 * of the medium "chat": {@link #offerChat} routes one to an agent ready for chats, and
 * {@link #say} adds a line to its transcript. The setting {@code standin.switch.port} opens the
 * switch's control port (see {@link ControlPort}), where a user plays the customer: "call ANI DNIS"
 * offers a call, "chat CUSTOMER" a chat, "say CHAT_ID PARTY TEXT..." adds a line to a chat,
 * "transcript CHAT_ID" answers its lines; stand-in servers built on the switch add commands of their
 * own. Settings are JVM system properties, else the platform's, read when the switch is first used
 * and whenever the platform reads its settings again.
 */
public class Switch
{
	/** Event types. */
	public static final String LOGIN_REFUSED = "loginRefused", AGENT_STATE = "agentState", DELIVERED = "delivered",
		ESTABLISHED = "established", HELD = "held", RETRIEVED = "retrieved", RELEASED = "released", MESSAGE = "message";

	/** Agent states. */
	public static final int LOGGED_OUT = 0, NOT_READY = 1, READY = 2, BUSY = 3;

	public interface Listener
	{
		void event(String type, Agent agent, Call call);
	}

	public static class Agent
	{
		public final String id;
		public String extension;
		public int state = LOGGED_OUT;
		public String chatPlace;

		Agent(String id)
		{
			this.id = id;
		}

		private Agent copy()
		{
			Agent copy = new Agent(id);
			copy.extension = extension;
			copy.state = state;
			copy.chatPlace = chatPlace;
			return copy;
		}
	}

	public static class Call
	{
		public final String id, ani, dnis;
		public String extension, state = DELIVERED, media = "voice";
		public final Map<String, String> data = new HashMap<String, String>();
		/** A chat's lines, each the party's name and the text. */
		public final List<String[]> transcript = new CopyOnWriteArrayList<String[]>();

		Call(String id, String ani, String dnis)
		{
			this.id = id;
			this.ani = ani;
			this.dnis = dnis;
		}
	}

	private static final Switch INSTANCE = new Switch();

	private final Map<String, String> passwords = new HashMap<String, String>();
	private final Map<String, Agent> agents = new HashMap<String, Agent>();
	private final Map<String, Call> calls = new HashMap<String, Call>();
	private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
	private final Map<String, Function<String[], String>> commands = new ConcurrentHashMap<String, Function<String[], String>>();
	private ISystemProperties settings;
	private ControlPort control;
	private final ExecutorService events = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "standin-switch");
		t.setDaemon(true);
		return t;
	});
	private int nextCall = 1000;

	public static Switch get()
	{
		INSTANCE.configure();
		return INSTANCE;
	}

	private Switch()
	{
		commands.put("call", words -> {
			Call call = offer(words[1], words[2]);
			return call == null ? "error no agent is ready" : "call " + call.id;
		});
		commands.put("chat", words -> {
			Call call = offerChat(words[1]);
			return call == null ? "error no agent is ready for chats" : "chat " + call.id;
		});
		commands.put("say", words -> say(words[1], words[2], String.join(" ", Arrays.asList(words).subList(3, words.length)))
			? "ok" : "error no chat " + words[1]);
		commands.put("transcript", words -> call(words[1]) == null ? "error no chat " + words[1]
			: String.join(" | ", call(words[1]).transcript.stream().map(line -> line[0] + ": " + line[1]).toArray(String[]::new)));
	}

	/** A JVM system property, else the platform's setting. */
	private static String setting(String name)
	{
		return System.getProperty(name, SystemProperties.getValue(name));
	}

	/** Takes the agents the settings name, and opens the control port they name unless it is open. */
	private synchronized void configure()
	{
		if (settings == SystemProperties.getInstance())
		{
			return;
		}
		settings = SystemProperties.getInstance();
		String list = setting("standin.switch.agents");
		for (String entry : list == null ? new String[0] : list.split(","))
		{
			int colon = entry.indexOf(':');
			if (colon > 0)
			{
				passwords.put(entry.substring(0, colon).trim(), entry.substring(colon + 1).trim());
			}
		}
		String port = setting("standin.switch.port");
		if (port != null && !port.isEmpty() && (control == null || control.getPort() != Integer.parseInt(port.trim())))
		{
			try
			{
				if (control != null)
				{
					control.close();
				}
				control = new ControlPort(Integer.parseInt(port.trim()), words -> commands.getOrDefault(words[0],
					w -> "error unknown command " + w[0] + "; commands: " + commands.keySet()).apply(words));
				System.out.println("Stand-in switch's control port: " + control.getPort());
			}
			catch (IOException e)
			{
				System.err.println("The stand-in switch can't open its control port " + port + ": " + e);
			}
		}
	}

	/** Adds a command to the control port: it is given the command's words. */
	public void addCommand(String name, Function<String[], String> command)
	{
		commands.put(name, command);
	}

	public synchronized void addAgent(String id, String password)
	{
		passwords.put(id, password);
	}

	public void addListener(Listener listener)
	{
		listeners.add(listener);
	}

	public void removeListener(Listener listener)
	{
		listeners.remove(listener);
	}

	/** Queues an event with the agent as it stands now. */
	private void raise(String type, Agent agent, Call call)
	{
		Agent now = agent == null ? null : agent.copy();
		events.execute(() -> {
			for (Listener listener : listeners)
			{
				listener.event(type, now, call);
			}
		});
	}

	public synchronized boolean checkPassword(String id, String password)
	{
		return password != null && password.equals(passwords.get(id));
	}

	/** Makes a logged in agent ready, or not, for chats at a place; null for not ready. With no agent (null) nothing changes. */
	public synchronized void setChatPlace(String id, String place)
	{
		if (id != null)
		{
			agents.computeIfAbsent(id, Agent::new).chatPlace = place;
		}
	}

	/** Delivers a chat from a customer to the first agent ready for chats; null when none is ready. */
	public synchronized Call offerChat(String customer)
	{
		for (Agent agent : agents.values())
		{
			if (agent.chatPlace != null)
			{
				Call call = new Call(String.valueOf(nextCall++), customer, agent.chatPlace);
				call.media = "chat";
				call.extension = agent.chatPlace;
				calls.put(call.id, call);
				raise(DELIVERED, agent, call);
				return call;
			}
		}
		return null;
	}

	/**
	 * Adds a line to a chat's transcript. Its MESSAGE event carries the line as a call record with
	 * the chat's ID, the party as its ani and the text as its dnis.
	 */
	public synchronized boolean say(String callId, String party, String text)
	{
		Call call = calls.get(callId);
		if (call == null || !call.media.equals("chat"))
		{
			return false;
		}
		call.transcript.add(new String[] {party, text});
		Call line = new Call(call.id, party, text);
		line.media = call.media;
		line.extension = call.extension;
		raise(MESSAGE, null, line);
		return true;
	}

	/** Logs the agent in on the line; a wrong password or unknown agent is refused. */
	public synchronized Agent login(String id, String password, String extension)
	{
		Agent agent = agents.computeIfAbsent(id, Agent::new);
		if (!checkPassword(id, password))
		{
			agent.extension = extension;
			raise(LOGIN_REFUSED, agent, null);
			return null;
		}
		agent.extension = extension;
		agent.state = NOT_READY;
		raise(AGENT_STATE, agent, null);
		return agent;
	}

	public synchronized void setState(String id, int state)
	{
		Agent agent = agents.get(id);
		if (agent != null && agent.state != LOGGED_OUT)
		{
			agent.state = state;
			raise(AGENT_STATE, agent, null);
		}
	}

	public synchronized Agent agent(String id)
	{
		return agents.get(id);
	}

	public synchronized Call call(String id)
	{
		return calls.get(id);
	}

	/** Delivers an inbound call to the line of the first ready agent; null when none is ready. */
	public synchronized Call offer(String ani, String dnis)
	{
		for (Agent agent : agents.values())
		{
			if (agent.state == READY)
			{
				Call call = new Call(String.valueOf(nextCall++), ani, dnis);
				call.extension = agent.extension;
				calls.put(call.id, call);
				agent.state = BUSY;
				raise(DELIVERED, agent, call);
				return call;
			}
		}
		return null;
	}

	private Agent agentOn(Call call)
	{
		for (Agent agent : agents.values())
		{
			if (call.extension != null && (call.media.equals("chat") ? call.extension.equals(agent.chatPlace)
				: call.extension.equals(agent.extension) && agent.state != LOGGED_OUT))
			{
				return agent;
			}
		}
		return null;
	}

	/** Moves a call to a new state; a call that isn't in the state the step needs is left alone. */
	private synchronized boolean step(String callId, String from, String to)
	{
		Call call = calls.get(callId);
		if (call == null || !(from == null || from.contains(call.state)))
		{
			return false;
		}
		call.state = to;
		Agent agent = agentOn(call);
		if (to.equals(RELEASED))
		{
			calls.remove(callId);
			raise(to, agent, call);
			if (agent != null && call.media.equals("voice"))
			{
				agent.state = NOT_READY;
				raise(AGENT_STATE, agent, null);
			}
			return true;
		}
		raise(to, agent, call);
		return true;
	}

	public boolean answer(String callId)
	{
		return step(callId, DELIVERED, ESTABLISHED);
	}

	public boolean hold(String callId)
	{
		return step(callId, ESTABLISHED + RETRIEVED, HELD);
	}

	public boolean retrieve(String callId)
	{
		return step(callId, HELD, RETRIEVED);
	}

	public boolean release(String callId)
	{
		return step(callId, null, RELEASED);
	}

	/** Logs the agent out; its calls are released first. */
	public synchronized void logout(String id)
	{
		Agent agent = agents.get(id);
		if (agent == null)
		{
			return;
		}
		for (Call call : new ArrayList<Call>(calls.values()))
		{
			if (call.extension != null && call.extension.equals(agent.extension))
			{
				release(call.id);
			}
		}
		agent.state = LOGGED_OUT;
		raise(AGENT_STATE, agent, null);
	}
}
