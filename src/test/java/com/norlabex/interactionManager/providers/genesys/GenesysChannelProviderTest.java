/*
 * Tests the Genesys telephony and chat channel providers against the shared Switch.get().
 * telephony() connects with SERVERS and registers an agent, and the tests then run a call, a
 * refused login, or a dial before login. The chat test logs agent 303 into a chat place, has the
 * switch offer a chat and exchanges a message each way. tearDown clears that place after every
 * test. The last test drives TextChatServiceListener against a bare ServerFSM, with no provider.
 */
package com.norlabex.interactionManager.providers.genesys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.genesyslab.ail.ServiceStatus;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.interactionManager.TelephonyData;
import com.norlabex.interactionManager.TelephonyInteraction;
import com.norlabex.interactionManager.common.server.ServerFSM;
import com.norlabex.interactionManager.init.LoginParameters;
import com.norlabex.interactionManager.providers.EventRecorder;
import com.norlabex.interactionManager.providers.genesys.textChat.GenesysTextChatChannelProvider;
import com.norlabex.interactionManager.providers.genesys.textChat.TextChatServiceListener;
import com.norlabex.interactionManager.textChatInteraction.TextChatInteraction;
import com.norlabex.interactionManager.textChatInteraction.TextChatMessage;
import com.norlabex.j2ee.comms.TelephonyChannelProviderInterface;
import com.norlabex.j2ee.comms.TextChatChannelProviderInterface;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import standin.cti.Switch;

/**
 * The Genesys voice and chat channels through the interaction layer, backed by the stand-in
 * switch: connect, login, available, an inbound call delivered, answered, held, retrieved and
 * released; a wrong password refused; a dial before login refused; a chat delivered, accepted, with a
 * message each way; the chat server shown down when the chat service goes off.
 */
public class GenesysChannelProviderTest
{
	/**
	 * Settings for the telephony tests; the chat test gives its own hosts and ports in the same
	 * key=value form.
	 */
	private static final List<String> SERVERS = Arrays.asList("primary_host=127.0.0.1", "primary_port=7000",
		"backup_host=127.0.0.1", "backup_port=7001", "application_type=1", "period=10", "timeout=30");

	private TelephonyChannelProviderInterface telephony(EventRecorder recorder, String agent, String password) throws Exception
	{
		TelephonyChannelProviderInterface channel = new TelephonyChannelProviderInterface(recorder.controller,
			GTGenesysChannelProvider.class.getName());
		channel.initialise(SERVERS);
		recorder.await("ConnectSuccess");
		channel.register(new LoginParameters("user", "pw", Arrays.asList("TELEPHONY"), Arrays.asList(
			"TELEPHONY_USERNAME=" + agent, "TELEPHONY_PASSWORD=" + password, "TELEPHONY_PLACE=place" + agent)));
		return channel;
	}

	/**
	 * Runs after every test, so agent 303's place is cleared even when the chat test fails
	 * partway.
	 */
	@After
	public void tearDown()
	{
		// the chat agent's place stays ready for chats on the switch, which would take other tests' chats
		Switch.get().setChatPlace("303", null);
	}

	@Test
	public void inboundCallIsDeliveredAnsweredHeldRetrievedAndReleased() throws Exception
	{
		Switch.get().addAgent("301", "secret");
		EventRecorder recorder = new EventRecorder();
		TelephonyChannelProviderInterface channel = telephony(recorder, "301", "secret");
		recorder.await("LoginSuccess");
		recorder.takeCall(channel, "0111222333", "8003");
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception
	{
		Switch.get().addAgent("302", "secret");
		EventRecorder recorder = new EventRecorder();
		telephony(recorder, "302", "guess");
		// The carried text after the session ID holds the refusal reason.
		assertTrue(recorder.await("LoginFailure").toString().contains("Invalid agent ID or password"));
	}

	@Test
	public void dialBeforeLoginIsRefused() throws Exception
	{
		EventRecorder recorder = new EventRecorder();
		// No register call is made, so the channel is connected but no agent is logged in when
		// connect dials.
		TelephonyChannelProviderInterface channel = new TelephonyChannelProviderInterface(recorder.controller,
			GTGenesysChannelProvider.class.getName());
		channel.initialise(SERVERS);
		recorder.await("ConnectSuccess");
		TelephonyInteraction interaction = new TelephonyInteraction(channel);
		// The interaction is built by hand with OUTBOUND_TELEPHONE data for 8004, since no call
		// arrives from the switch.
		interaction.setConnectionData(new TelephonyData("OUTBOUND_TELEPHONE", null, "8004", null));
		channel.connect(interaction);
		// Only the arrival of InteractionFailure within await's five seconds is checked, not what
		// it carries.
		recorder.await("InteractionFailure");
	}

	@Test
	public void chatIsDeliveredAndCarriesAMessageEachWay() throws Exception
	{
		Switch.get().addAgent("303", "secret");
		EventRecorder recorder = new EventRecorder();
		TextChatChannelProviderInterface channel = new TextChatChannelProviderInterface(recorder.controller,
			GenesysTextChatChannelProvider.class.getName());
		channel.initialise(Arrays.asList("PRIMARY_CHAT_HOST=127.0.0.1", "PRIMARY_CHAT_PORT=7002",
			"BACKUP_CHAT_HOST=127.0.0.1", "BACKUP_CHAT_PORT=7003", "application_type=1", "period=10", "timeout=30"));
		recorder.await("ConnectSuccess");
		channel.register(new LoginParameters("user", "pw", Arrays.asList("TEXTCHAT"), Arrays.asList(
			"CHAT_USERNAME=303", "CHAT_PASSWORD=secret", "GENESYS_PLACE=chat303")));
		recorder.await("LoginSuccess");
		channel.setAvailable(0, 0, 0);
		recorder.await("SetAvailable");

		// The returned Call's id routes the customer's message below, and its transcript records
		// both sides.
		Switch.Call chat = Switch.get().offerChat("customer");
		TextChatInteraction interaction = (TextChatInteraction) recorder.await("NewInteraction");
		channel.accept(interaction);
		assertSame(interaction, recorder.await("InteractionAccepted"));
		Switch.get().say(chat.id, "customer", "Hello?");
		// The customer's "Hello?" must arrive on the same interaction that was accepted.
		assertSame(interaction, recorder.await("InteractionMessageReceived"));
		channel.sendMessage(interaction, new TextChatMessage.TextChatMessageBuilder("How can I help?").createMessage());
		recorder.await("InteractionMessageSent");
		// The agent's reply is the second transcript entry, after the customer's line, stored as
		// sender 303 and then the text.
		assertArrayEquals(new String[] {"303", "How can I help?"}, chat.transcript.get(1));
	}

	@Test
	public void chatServiceGoingOffTakesTheServerDown()
	{
		EventRecorder recorder = new EventRecorder();
		// A ServerFSM for TEXTCHAT on the recorder's controller stands in for a provider. Feeding
		// the listener ON and then OFF for the chat service must post ConnectSuccess and then
		// DisconnectSuccess.
		ServerFSM server = new ServerFSM(recorder.controller, "TEXTCHAT");
		TextChatServiceListener listener = new TextChatServiceListener(server, ShipsLog.out);
		listener.serviceStatusChanged(ServiceStatus.Type.CHAT, "chat", ServiceStatus.Status.ON);
		recorder.await("ConnectSuccess");
		listener.serviceStatusChanged(ServiceStatus.Type.CHAT, "chat", ServiceStatus.Status.OFF);
		recorder.await("DisconnectSuccess");
	}
}
