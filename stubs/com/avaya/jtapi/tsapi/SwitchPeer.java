// Stand-in for the Avaya JTAPI/TSAPI client library, which no registry serves: only the members this project calls.
package com.avaya.jtapi.tsapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.telephony.Address;
import javax.telephony.Call;
import javax.telephony.CallObserver;
import javax.telephony.Connection;
import javax.telephony.InvalidStateException;
import javax.telephony.JtapiPeer;
import javax.telephony.MethodNotSupportedException;
import javax.telephony.Provider;
import javax.telephony.ProviderObserver;
import javax.telephony.Terminal;
import javax.telephony.TerminalConnection;
import javax.telephony.callcenter.Agent;
import javax.telephony.callcenter.AgentTerminal;
import javax.telephony.callcenter.AgentTerminalObserver;
import javax.telephony.callcenter.events.AgentTermEv;
import javax.telephony.callcenter.events.AgentTermLoggedOffEv;
import javax.telephony.callcenter.events.AgentTermLoggedOnEv;
import javax.telephony.callcenter.events.AgentTermNotReadyEv;
import javax.telephony.callcenter.events.AgentTermReadyEv;
import javax.telephony.callcenter.events.AgentTermBusyEv;
import javax.telephony.callcontrol.CallControlCall;
import javax.telephony.callcontrol.CallControlTerminalConnection;
import javax.telephony.callcontrol.events.CallCtlConnEstablishedEv;
import javax.telephony.events.CallEv;
import javax.telephony.events.Ev;
import javax.telephony.events.ProvEv;
import javax.telephony.events.ProvInServiceEv;
import javax.telephony.events.ProvShutdownEv;
import javax.telephony.events.TermConnEv;
import javax.telephony.events.TermConnRingingEv;
import javax.telephony.events.TermEv;

import standin.cti.Switch;

/**
 * The JTAPI peer of this stand-in: its providers are views of the in-process stand-in switch
 * (standin.cti.Switch), whatever service the provider string names. Terminals and addresses are
 * the switch's lines; agents log in on them with the switch's passwords; the switch's events on a
 * terminal's line reach its observers as JTAPI events with the IDs JTAPI gives them (ringing 119,
 * established 206, held 216, talking 219, dropped 215).
 */
public class SwitchPeer implements JtapiPeer
{
	/** Agent states of JTAPI, by the switch's states. */
	private static final int[] AGENT_STATES = {2, 3, 4, 7};

	public Provider getProvider(String service)
	{
		return new SwitchProvider();
	}

	private static class SwitchProvider implements Provider, Switch.Listener
	{
		private final List<ProviderObserver> observers = new CopyOnWriteArrayList<ProviderObserver>();
		private final Map<String, Line> lines = new ConcurrentHashMap<String, Line>();
		private volatile int state = IN_SERVICE;

		SwitchProvider()
		{
			Switch.get().addListener(this);
		}

		public void addObserver(ProviderObserver observer)
		{
			observers.add(observer);
			observer.providerChangedEvent(new ProvEv[] {providerEvent(state == IN_SERVICE ? ProvInServiceEv.ID : ProvShutdownEv.ID)});
		}

		public ProviderObserver[] getObservers() { return observers.toArray(new ProviderObserver[0]); }
		public void removeObserver(ProviderObserver observer) { observers.remove(observer); }
		public int getState() { return state; }
		public Object getAddress(String name) { return line(name); }
		public Terminal getTerminal(String name) { return line(name); }
		/**
		 * A JTAPI provider returns a new idle call here, but this one offers no outgoing calls and
		 * always throws.
		 */
		public Call createCall() { throw new MethodNotSupportedException("not offered by the stand-in switch"); }

		private Line line(String name)
		{
			if (state != IN_SERVICE)
			{
				throw new InvalidStateException("The provider is shut down");
			}
			// Any name gets a line, which is made on first request and then kept, whereas a JTAPI
			// provider throws InvalidArgumentException for a name outside its domain.
			return lines.computeIfAbsent(name, Line::new);
		}

		public void shutdown()
		{
			state = SHUTDOWN;
			Switch.get().removeListener(this);
			for (ProviderObserver observer : observers)
			{
				observer.providerChangedEvent(new ProvEv[] {providerEvent(ProvShutdownEv.ID)});
			}
		}

		private static ProvEv providerEvent(int id)
		{
			return new ProvEv() {
				public int getCause() { return Ev.CAUSE_NORMAL; }
				public int getID() { return id; }
				public int getMetaCode() { return 0; }
				public boolean isNewMetaEvent() { return false; }
			};
		}

		public void event(String type, Switch.Agent agent, Switch.Call call)
		{
			Line line = lines.get(call != null ? call.extension : agent.extension != null ? agent.extension : "");
			if (line == null || call != null && !call.media.equals("voice"))
			{
				return;
			}
			if (call == null)
			{
				if (type.equals(Switch.AGENT_STATE))
				{
					line.agentEvent(agent);
				}
			}
			else
			{
				line.callEvent(type, call);
			}
		}
	}

	/** A line of the switch: both the address and the agent terminal of that name. */
	private static class Line implements Address, LucentAddress, AgentTerminal, LucentTerminal
	{
		private final String name;
		private final List<CallObserver> callObservers = new CopyOnWriteArrayList<CallObserver>();
		private final List<AgentTerminalObserver> agentObservers = new CopyOnWriteArrayList<AgentTerminalObserver>();
		private final Map<String, PhoneCall> calls = new ConcurrentHashMap<String, PhoneCall>();
		private volatile LineAgent agent;

		Line(String name)
		{
			this.name = name;
		}

		public String getName() { return name; }
		public Terminal[] getTerminals() { return new Terminal[] {this}; }
		public void addCallObserver(CallObserver observer) { callObservers.add(observer); }
		public void removeCallObserver(CallObserver observer) { callObservers.remove(observer); }
		public CallObserver[] getCallObservers() { return callObservers.toArray(new CallObserver[0]); }
		public void addObserver(AgentTerminalObserver observer) { agentObservers.add(observer); }
		public void removeObserver(AgentTerminalObserver observer) { agentObservers.remove(observer); }
		public Agent[] getAgents() { return agent == null ? null : new Agent[] {agent}; }

		public TerminalConnection[] getTerminalConnections()
		{
			List<TerminalConnection> list = new ArrayList<TerminalConnection>();
			for (PhoneCall call : calls.values())
			{
				list.add(call.agentSide.terminalConnection);
			}
			return list.toArray(new TerminalConnection[0]);
		}

		/**
		 * The group and initial state are ignored, as is the work mode in the overload below, so
		 * the agent takes whatever state the switch's login gives it, where JTAPI applies the
		 * initial state asked for.
		 */
		public Agent addAgent(Address address, Object group, int state, String user, String password)
		{
			LineAgent candidate = new LineAgent(this, user);
			agent = candidate;
			if (Switch.get().login(user, password, name) == null)
			{
				agent = null;
				throw new InvalidStateException("Invalid agent ID or password");
			}
			return candidate;
		}

		public Agent addAgent(LucentAddress address, Object group, int state, int workMode, String user, String password)
		{
			return addAgent((Address) address, group, state, user, password);
		}

		public void removeAgent(Agent agent)
		{
			// Logs out the agent by its ID without checking that it is on this terminal, whereas
			// JTAPI rejects an agent the terminal does not know with InvalidArgumentException.
			Switch.get().logout(agent.getAgentID());
		}

		void agentEvent(Switch.Agent who)
		{
			LineAgent current = agent;
			if (current == null || !current.id.equals(who.id))
			{
				return;
			}
			int before = current.state;
			current.state = AGENT_STATES[who.state];
			List<Integer> ids = new ArrayList<Integer>();
			if (before == 2 && current.state != 2)
			{
				ids.add(AgentTermLoggedOnEv.ID);
			}
			ids.add(current.state == 2 ? AgentTermLoggedOffEv.ID : current.state == 3 ? AgentTermNotReadyEv.ID
				: current.state == 4 ? AgentTermReadyEv.ID : AgentTermBusyEv.ID);
			for (int id : ids)
			{
				TermEv[] events = {new AgentEvent(id, current)};
				for (AgentTerminalObserver observer : agentObservers)
				{
					observer.terminalChangedEvent(events);
				}
			}
			if (current.state == 2)
			{
				agent = null;
			}
		}

		void callEvent(String type, Switch.Call switchCall)
		{
			PhoneCall call = calls.computeIfAbsent(switchCall.id, id -> new PhoneCall(this, switchCall));
			call.state = type;
			CallEv event;
			switch (type)
			{
				case Switch.DELIVERED:
					event = new CallEvent(119, call, call.agentSide);
					break;
				case Switch.ESTABLISHED:
					fire(new CallEvent(206, call, call.callerSide));
					event = new CallEvent(219, call, call.agentSide);
					break;
				case Switch.HELD:
					event = new CallEvent(216, call, call.agentSide);
					break;
				case Switch.RETRIEVED:
					event = new CallEvent(219, call, call.agentSide);
					break;
				default:
					event = new CallEvent(215, call, call.agentSide);
					calls.remove(switchCall.id);
			}
			fire(event);
		}

		private void fire(CallEv event)
		{
			for (CallObserver observer : callObservers)
			{
				observer.callChangedEvent(new CallEv[] {event});
			}
		}
	}

	private static class LineAgent implements Agent, LucentAgent, LucentV6Agent, LucentV7Agent
	{
		private final Line line;
		final String id;
		volatile int state = 2;
		private int workMode, reasonCode;

		LineAgent(Line line, String id)
		{
			this.line = line;
			this.id = id;
		}

		public String getAgentID() { return id; }
		public AgentTerminal getAgentTerminal() { return line; }
		public int getState() { return state; }
		public Object getStateInfo() { return new LucentV5AgentStateInfo(state, workMode, reasonCode); }
		public Object setState(int state, int workMode) { return setState(state, workMode, 0, false); }

		/**
		 * The pending flag is ignored, so the change reaches the switch at once, where Avaya's
		 * enablePending holds a change until the agent's current call ends; work mode and reason
		 * code are only stored for getStateInfo.
		 */
		public Object setState(int state, int workMode, int reasonCode, boolean pending)
		{
			this.workMode = workMode;
			this.reasonCode = reasonCode;
			if (state == 2)
			{
				Switch.get().logout(id);
			}
			else
			{
				Switch.get().setState(id, state == 4 || state == 6 ? Switch.READY : Switch.NOT_READY);
			}
			return Boolean.TRUE;
		}
	}

	/** A call on a line: the caller's side and the agent's side. */
	private static class PhoneCall implements Call, CallControlCall, LucentCall, LucentCallInfo, LucentV7CallInfo
	{
		final Switch.Call call;
		final Side callerSide, agentSide;
		volatile String state;

		PhoneCall(Line line, Switch.Call call)
		{
			this.call = call;
			callerSide = new Side(this, new Line(call.ani), false);
			agentSide = new Side(this, line, true);
		}

		public Connection[] getConnections() { return state.equals(Switch.RELEASED) ? new Connection[0] : new Connection[] {callerSide, agentSide}; }
		public Address getCallingAddress() { return callerSide.address; }
		public Address getCalledAddress() { return new Line(call.dnis); }
		/**
		 * These three always give null here, whatever data the call carried on the switch.
		 */
		public OriginalCallInfo getOriginalCallInfo() { return null; }
		public Object getUserToUserInfo() { return null; }
		public UserEnteredCode getUserEnteredCode() { return null; }
		public String getUCID() { return call.id; }
		public void drop() { Switch.get().release(call.id); }
		private static RuntimeException unsupported() { return new MethodNotSupportedException("not offered by the stand-in switch"); }
		/**
		 * Placing, consulting, conferencing and transferring calls all throw here, where a JTAPI
		 * call control implementation carries them out.
		 */
		public void connect(AgentTerminal terminal, Address address, String number) { throw unsupported(); }
		public Object connect(LucentTerminal terminal, LucentAddress address, String number, boolean priorityCall, UserToUserInfo userInfo) { throw unsupported(); }
		public Connection[] consult(CallControlTerminalConnection terminalConnection, String number) { throw unsupported(); }
		public Connection[] consult(LucentTerminalConnection terminalConnection, String number, boolean priorityCall, UserToUserInfo userInfo) { throw unsupported(); }
		public void conference(CallControlCall other) { throw unsupported(); }
		public void transfer(CallControlCall other) { throw unsupported(); }
		public void transfer(String address) { throw unsupported(); }
		public Object getConferenceController() { return null; }
		public Object getTransferController() { return null; }
		public boolean getTransferEnable() { return false; }
		public void setConferenceController(CallControlTerminalConnection controller) { throw unsupported(); }
		public void setTransferController(CallControlTerminalConnection controller) { throw unsupported(); }
		public void setTransferEnable(boolean enable) { throw unsupported(); }
	}

	/** One party's connection to a call, with the agent's terminal connection on the agent's side. */
	private static class Side implements Connection
	{
		private final PhoneCall call;
		final Line address;
		final TermConn terminalConnection;

		Side(PhoneCall call, Line address, boolean agent)
		{
			this.call = call;
			this.address = address;
			this.terminalConnection = agent ? new TermConn(this) : null;
		}

		public Address getAddress() { return address; }
		public Call getCall() { return call; }
		public TerminalConnection[] getTerminalConnections() { return terminalConnection == null ? null : new TerminalConnection[] {terminalConnection}; }
		public void disconnect() { Switch.get().release(call.call.id); }

		public int getState()
		{
			return call.state.equals(Switch.RELEASED) ? DISCONNECTED : call.state.equals(Switch.DELIVERED) && terminalConnection != null
				? ALERTING : CONNECTED;
		}
	}

	private static class TermConn implements CallControlTerminalConnection, LucentTerminalConnection
	{
		private final Side side;

		TermConn(Side side)
		{
			this.side = side;
		}

		private String id() { return side.call.call.id; }
		private static void check(boolean done) { if (!done) throw new InvalidStateException("The call is not in a state for this request"); }
		public Connection getConnection() { return side; }
		public Terminal getTerminal() { return side.address; }
		public void answer() { check(Switch.get().answer(id())); }
		public void hold() { check(Switch.get().hold(id())); }
		public void unhold() { check(Switch.get().retrieve(id())); }
		public int getCallControlState()
		{
			String state = side.call.state;
			return state.equals(Switch.DELIVERED) ? CallControlTerminalConnection.RINGING : state.equals(Switch.RELEASED)
				? CallControlTerminalConnection.DROPPED : state.equals(Switch.HELD) ? CallControlTerminalConnection.HELD
				: CallControlTerminalConnection.TALKING;
		}
		public String toString() { return "TermConn[" + side.address.getName() + ":" + id() + "]"; }

		public int getState()
		{
			String state = side.call.state;
			return state.equals(Switch.DELIVERED) ? RINGING : state.equals(Switch.RELEASED) ? DROPPED
				: state.equals(Switch.HELD) ? PASSIVE : ACTIVE;
		}
	}

	/**
	 * Every call event implements all three event interfaces whatever its ID, so instanceof tells
	 * nothing about it and only getID does, whereas JTAPI implementations give each event kind its
	 * own type.
	 */
	private static class CallEvent implements TermConnEv, TermConnRingingEv, CallCtlConnEstablishedEv
	{
		private final int id;
		private final PhoneCall call;
		private final Side side;

		CallEvent(int id, PhoneCall call, Side side)
		{
			this.id = id;
			this.call = call;
			this.side = side;
		}

		public Call getCall() { return call; }
		public int getCause() { return Ev.CAUSE_NORMAL; }
		public int getID() { return id; }
		public int getMetaCode() { return 0; }
		public boolean isNewMetaEvent() { return false; }
		public TerminalConnection getTerminalConnection() { return side.terminalConnection; }
		public Connection getConnection() { return side; }
	}

	/**
	 * Agent events implement only TermEv and AgentTermEv, not the interface of their kind such as
	 * AgentTermReadyEv, so only getID tells them apart.
	 */
	private static class AgentEvent implements TermEv, AgentTermEv
	{
		private final int id;
		private final LineAgent agent;

		AgentEvent(int id, LineAgent agent)
		{
			this.id = id;
			this.agent = agent;
		}

		public Object getAgent() { return agent; }
		public int getID() { return id; }
	}
}
