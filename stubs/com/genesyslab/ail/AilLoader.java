// Stand-in for the Genesys Agent Interaction Layer (AIL), which no registry serves: only the members this project calls.
package com.genesyslab.ail;

import com.genesyslab.ail.event.DnEvent;
import com.genesyslab.ail.event.InteractionChatEvent;
import com.genesyslab.ail.event.InteractionChatListener;
import com.genesyslab.ail.event.InteractionEvent;
import com.genesyslab.ail.event.PlaceListener;
import com.genesyslab.ail.event.ServiceListener;
import com.genesyslab.ail.exception.RequestFailedException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.cti.Switch;

/**
 * Loads the interaction layer. Its factory is backed by the in-process stand-in switch
 * (standin.cti.Switch), whatever servers are named: a place is a desk whose one DN is the line of
 * the same name; voice calls and chats on it are the switch's, and the switch's events become
 * place, DN and chat events for the listeners.
 */
public class AilLoader implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	private static final Factory FACTORY = new Factory();

	public AilLoader() { }
	public AilLoader(String host, int port, String backupHost, int backupPort, String user, String password,
		String application, Object type, int period, int timeout) { }
	/** The library's own logging switches; this stand-in logs nothing. */
	public void debug() { }
	public void noLog4jSettings() { }
	public static AilFactory getAilFactory() { return FACTORY; }

	/**
	 * This stub defines no application type, so getApplicationType gives null for every value,
	 * unlike the library, whose class defines named types.
	 */
	public static class ApplicationType implements java.io.Serializable
	{
		private static final long serialVersionUID = 1L;
		private static final java.util.List<ApplicationType> VALUES = new java.util.ArrayList<ApplicationType>();
		private final int value;
		private final String name;
		private ApplicationType(int value, String name) { this.value = value; this.name = name; VALUES.add(this); }
		public int toInt() { return value; }
		public String toString() { return name; }
		public static ApplicationType getApplicationType(int value) { for (ApplicationType v : VALUES) { if (v.value == value) { return v; } } return null; }
	}

	private static class Factory implements AilFactory, InteractionManager, Switch.Listener
	{
		private final Map<String, DeskPlace> places = new ConcurrentHashMap<String, DeskPlace>();
		private final Map<String, Contact> contacts = new ConcurrentHashMap<String, Contact>();

		Factory()
		{
			Switch.get().addListener(this);
		}

		/**
		 * The listener hears ON once, straight away, for a service named standin-switch, and never
		 * again; the library instead reports each service's status whenever it changes.
		 */
		public void addServiceListener(Object type, Object listener)
		{
			((ServiceListener) listener).serviceStatusChanged((ServiceStatus.Type) type, "standin-switch", ServiceStatus.Status.ON);
		}

		public InteractionManager getInteractionManager() { return this; }
		public Object getPerson(String id) { return id == null ? null : new Agent(id); }
		public Place getPlace(String name) { return name == null ? null : places.computeIfAbsent(name, DeskPlace::new); }
		/**
		 * The archive flag is ignored: only calls and chats the switch has not yet released are
		 * found, and any other ID gives null, unlike the library, which looks interactions up by
		 * their database ID.
		 */
		public Interaction getInteractionByDBID(String id, boolean archive) { return contacts.get(id); }

		public void event(String type, Switch.Agent agent, Switch.Call call)
		{
			DeskPlace place = places.get(call != null ? call.extension : agent.extension != null ? agent.extension : "");
			if (call == null)
			{
				if (place != null && type.equals(Switch.AGENT_STATE))
				{
					place.agentState(agent);
				}
				return;
			}
			if (place == null)
			{
				return;
			}
			Contact contact = contacts.computeIfAbsent(call.id, id -> call.media.equals("chat") ? new Chat(place, call) : new Voice(place, call));
			if (type.equals(Switch.MESSAGE))
			{
				((Chat) contact).message(call.ani, call.dnis);
				return;
			}
			contact.state = type;
			if (type.equals(Switch.RELEASED))
			{
				contacts.remove(call.id);
			}
			place.interactionEvent(contact, type);
		}
	}

	private static class DeskPlace implements Place, Dn
	{
		private final String id;
		private final CopyOnWriteArrayList<PlaceListener> listeners = new CopyOnWriteArrayList<PlaceListener>();
		private String agent, chatAgent;
		private Dn.Status status = Dn.Status.LOGGED_OUT;

		DeskPlace(String id)
		{
			this.id = id;
		}

		public String getId() { return id; }
		/** A listener added again is held once, as the server's place holds it. */
		public void addPlaceListener(Object listener) { listeners.addIfAbsent((PlaceListener) listener); }
		public void removePlaceListener(Object listener) { listeners.remove(listener); }
		public Collection getDns() { return Collections.singletonList(this); }

		public Collection getInteractions()
		{
			List<Interaction> list = new ArrayList<Interaction>();
			for (Contact contact : FACTORY.contacts.values())
			{
				if (contact.place == this)
				{
					list.add(contact);
				}
			}
			return list;
		}

		/** The DN's answer to a request: its name with no failure, or with the failure. */
		private Map result(String failure)
		{
			Map<String, RequestFailedException> result = new HashMap<String, RequestFailedException>();
			result.put(id, failure == null ? null : new RequestFailedException(failure));
			return result;
		}

		public Map login(String user, String password, String queue, Object workmode, Object reasons, Object extensions)
		{
			agent = user;
			if (Switch.get().login(user, password, id) == null)
			{
				agent = null;
				return result("Invalid agent ID or password");
			}
			return result(null);
		}

		public Map logout(Object queue, Object reasons, Map extensions)
		{
			if (agent == null)
			{
				return null;
			}
			Switch.get().logout(agent);
			return result(null);
		}

		public Map ready(Object queue, Object workmode, Map reasons, Map extensions)
		{
			Switch.get().setState(agent, Switch.READY);
			return result(agent == null ? "Not logged in" : null);
		}

		public Map notReady(Object queue, Object workmode, Map reasons, Map extensions)
		{
			Switch.get().setState(agent, Switch.NOT_READY);
			return result(agent == null ? "Not logged in" : null);
		}

		public void loginMultimedia(Agent person, Collection media, Object a, Object b) { chatAgent = person.id; }
		public void logoutMultimedia(Object a, String reason, String description) { Switch.get().setChatPlace(chatAgent, null); chatAgent = null; }
		public void readyMultimedia(Object a, String reason, Object b) { Switch.get().setChatPlace(chatAgent, id); }
		public void notReadyMultimedia(Object a, String reason, Object b) { Switch.get().setChatPlace(chatAgent, null); }
		public Object createInteraction(MediaType type, Object a, Object b) { throw new UnsupportedOperationException("not offered by the stand-in switch"); }

		// the place's one DN
		public Agent getAgent() { return agent == null ? null : new Agent(agent); }
		public Map getLastReasonCode() { return Collections.emptyMap(); }
		public Place getPlace() { return this; }
		public Dn.Status getStatus() { return status; }
		/**
		 * Only LOGIN is ever refused, and only while the DN is not logged out; every other action
		 * counts as possible whatever the agent or call state, unlike the library, which checks
		 * each action against the DN.
		 */
		public boolean isPossible(Object action) { return action != Dn.Action.LOGIN || status == Dn.Status.LOGGED_OUT; }

		void agentState(Switch.Agent who)
		{
			if (!who.id.equals(agent))
			{
				return;
			}
			Dn.Status before = status;
			status = who.state == Switch.LOGGED_OUT ? Dn.Status.LOGGED_OUT : who.state == Switch.READY ? Dn.Status.READY
				: who.state == Switch.NOT_READY ? Dn.Status.NOT_READY : status;
			if (status == Dn.Status.LOGGED_OUT)
			{
				agent = null;
			}
			if (before == Dn.Status.LOGGED_OUT && status != before)
			{
				dnEvent(DnEvent.EventReason.LOGGED_IN);
			}
			if (status != before)
			{
				dnEvent(DnEvent.EventReason.STATUS_CHANGED);
			}
		}

		private void dnEvent(DnEvent.EventReason reason)
		{
			Dn.Status now = status;
			DnEvent event = new DnEvent() {
				public Dn getDn() { return DeskPlace.this; }
				public DnEvent.EventReason getEventReason() { return reason; }
				public Dn.Status getStatus() { return now; }
				public Map getTEventReasons() { return null; }
				public Dn.Workmode getWorkmode() { return null; }
				public String toString() { return "DnEvent " + reason + " " + now; }
			};
			for (PlaceListener listener : listeners)
			{
				listener.handleDnEvent(event);
			}
		}

		void interactionEvent(Contact contact, String type)
		{
			Interaction.Status status = contact.getStatus();
			InteractionEvent.EventReason reason = type.equals(Switch.ESTABLISHED) ? InteractionEvent.EventReason.ESTABLISHED
				: type.equals(Switch.HELD) ? InteractionEvent.EventReason.HELD : type.equals(Switch.RETRIEVED)
				? InteractionEvent.EventReason.RETRIEVED : type.equals(Switch.RELEASED) ? InteractionEvent.EventReason.RELEASED : null;
			InteractionEvent event = new InteractionEvent() {
				public Dn getDn() { return DeskPlace.this; }
				public InteractionEvent.EventReason getEventReason() { return reason; }
				public Map getExtensions() { return Collections.emptyMap(); }
				public Interaction getInteraction() { return contact; }
				public Interaction.Status getStatus() { return status; }
				// Every event here reports a changed status, even the first DELIVERED, whose
				// status was already RINGING; the library reports whether the status really
				// changed.
				public boolean isStatusChanged() { return true; }
				public String toString() { return "InteractionEvent " + reason + " " + status; }
			};
			for (PlaceListener listener : listeners)
			{
				listener.handleInteractionEvent(event);
			}
		}
	}

	/** A voice call or chat on a place. */
	private abstract static class Contact implements Interaction
	{
		final DeskPlace place;
		final Switch.Call call;
		volatile String state = Switch.DELIVERED;
		boolean done;

		Contact(DeskPlace place, Switch.Call call)
		{
			this.place = place;
			this.call = call;
		}

		public String getANI() { return call.ani; }
		public String getDNIS() { return call.dnis; }
		public String getId() { return call.id; }
		public Place getPlace() { return place; }
		public Boolean isConferenceOwner() { return null; }
		public Boolean isIncoming() { return Boolean.TRUE; }
		public boolean isDone() { return done; }
		public void markDone() { done = true; }
		public Map<String, Object> getAttachedData() { return new HashMap<String, Object>(call.data); }
		public void setAttachedData(Map data) { call.data.putAll(data); }

		public Interaction.Status getStatus()
		{
			switch (state)
			{
				case Switch.DELIVERED: return Interaction.Status.RINGING;
				case Switch.HELD: return Interaction.Status.HELD;
				case Switch.RELEASED: return Interaction.Status.IDLE;
				default: return Interaction.Status.TALKING;
			}
		}

		static RuntimeException unsupported() { return new UnsupportedOperationException("not offered by the stand-in switch"); }
	}

	private static class Voice extends Contact implements InteractionVoice
	{
		Voice(DeskPlace place, Switch.Call call) { super(place, call); }

		public int getTCallId() { return Integer.parseInt(call.id); }
		public Object getAttachedDataEx(String key) { return call.data.get(key); }
		public InteractionVoice getInitialInteraction() { return null; }
		private static void check(boolean done) { if (!done) throw new RequestFailedException("The call is not in a state for this request"); }
		public void answerCall(Object reasons, Object extensions) { check(Switch.get().answer(call.id)); }
		public void holdCall(Object reasons, Object extensions) { check(Switch.get().hold(call.id)); }
		public void retrieveCall(Object reasons, Object extensions) { check(Switch.get().retrieve(call.id)); }
		public void releaseCall(Object reasons, Object extensions) { check(Switch.get().release(call.id)); }
		public void alternateCall(HashMap reasons, Object extensions) { throw unsupported(); }
		public void completeConference(HashMap reasons, Object extensions) { throw unsupported(); }
		public void completeTransfer(HashMap reasons, Object extensions) { throw unsupported(); }
		public void initiateConference(String destination, String location, HashMap userData, HashMap reasons, Object extensions) { throw unsupported(); }
		public void initiateTransfer(String destination, String location, String c, HashMap userData, HashMap reasons, Object extensions) { throw unsupported(); }
		public void makeCall(String destination, Object location, Object type, Object userData, Object reasons, Object extensions) { throw unsupported(); }
		public void singleStepConference(String destination, Object location, HashMap userData, HashMap reasons, Object extensions) { throw unsupported(); }
		public void singleStepTransfer(String destination, String location, String c, HashMap userData, HashMap reasons, Object extensions) { throw unsupported(); }
	}

	private static class Chat extends Contact implements InteractionChat
	{
		private final List<InteractionChatListener> listeners = new CopyOnWriteArrayList<InteractionChatListener>();
		private final List<ChatMessage> messages = new CopyOnWriteArrayList<ChatMessage>();
		private volatile String nickName;

		Chat(DeskPlace place, Switch.Call call)
		{
			super(place, call);
			nickName = place.chatAgent;
		}

		public void addChatListener(Object listener, boolean a) { listeners.add((InteractionChatListener) listener); }
		public String getAttachedData(String key) { return call.data.get(key); }
		public void setAttachedData(Map data) { call.data.putAll(data); }
		public List<ChatMessage> getMessages() { return new ArrayList<ChatMessage>(messages); }
		public String getNickName() { return nickName; }
		public void setNickName(String nickName, Object type) { this.nickName = nickName; }
		public String getUserName() { return call.ani; }
		public boolean isOnLine() { return !state.equals(Switch.RELEASED); }
		public void answerCall(Object a) { Switch.get().answer(call.id); }
		public void releaseCall(Object a) { Switch.get().release(call.id); }
		public void sendMessage(String text) { Switch.get().say(call.id, nickName, text); }
		public Object transferAgent(String agentID, String reason) { throw unsupported(); }
		public Object transferQueue(String queueID, String reason) { throw unsupported(); }

		void message(String party, String text)
		{
			Date date = new Date();
			ChatParty from = () -> party;
			messages.add(new ChatMessage() {
				public Date getDate() { return date; }
				public ChatParty getParty() { return from; }
				public String getText() { return text; }
			});
			InteractionChatEvent event = new InteractionChatEvent() {
				public InteractionChatEvent.EventType getEventType() { return InteractionChatEvent.EventType.NEW_MESSAGE; }
				public InteractionChat getInteractionChat() { return Chat.this; }
				public ChatParty getParty() { return from; }
				public String getText() { return text; }
			};
			for (InteractionChatListener listener : listeners)
			{
				listener.handleInteractionChatEvent(event);
			}
		}
	}
}
