package com.norlabex.pk.ecmas.extensions.interactions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import com.norlabex.interactionManager.providers.genesys.textChat.GenesysTextChatChannelProvider;
import com.norlabex.j2ee.comms.TextChatChannelProviderInterface;
import com.norlabex.systemProperties.SystemProperties;

import standin.ControlPort;
import standin.cti.Switch;

/**
 * An agent's script drives the text chat channel through the interaction manager script object,
 * the Genesys chat provider over the stand-in switch: it connects, logs in, out and in again and
 * becomes available, accepts the chat it is given once, reads the customer's message and replies
 * once, the customer playing from outside on the switch's control port; and a login with a
 * wrong password is refused, with the reason the script sees.
 */
public class TextChatScriptTest
{
	private static final String[] SETTINGS = {"PRIMARY_CHAT_HOST", "127.0.0.1", "PRIMARY_CHAT_PORT", "7002",
		"BACKUP_CHAT_HOST", "127.0.0.1", "BACKUP_CHAT_PORT", "7003", "application_type", "1", "period", "10", "timeout", "30"};

	private static String connect()
	{
		StringBuilder script = new StringBuilder("var settings = new GTList(); var pair;\n");
		for (int i = 0; i < SETTINGS.length; i += 2)
		{
			script.append("pair = new GTNameValuePair(); pair.name = '" + SETTINGS[i] + "'; pair.value = '" + SETTINGS[i + 1]
					+ "'; settings.add(pair);\n");
		}
		return script + "GTInteractionManager.connect('TEXTCHAT', settings);";
	}

	private static String login(String agent, String password)
	{
		return "var login = new GTList();\n"
				+ "login.add('CHAT_USERNAME=" + agent + "'); login.add('CHAT_PASSWORD=" + password + "'); login.add('GENESYS_PLACE=chat" + agent + "');\n"
				+ "GTInteractionManager.login('TEXTCHAT', login);";
	}

	private static AgentProcess agent(String... events) throws Exception
	{
		AgentProcess agent = new AgentProcess(connect(), events);
		agent.session.setTextChatChannelProviderInterface(new TextChatChannelProviderInterface(agent.controller,
				GenesysTextChatChannelProvider.class.getName()));
		agent.start();
		return agent;
	}

	@After
	public void tearDown()
	{
		// the agent's place stays ready for chats on the switch, which would take other tests' chats
		Switch.get().setChatPlace("311", null);
		SystemProperties.clearInstance();
	}

	@Test
	public void scriptAcceptsAChatReadsTheCustomerAndReplies() throws Exception
	{
		int control = AgentProcess.openSwitchControlPort();
		Switch.get().addAgent("311", "secret");
		AgentProcess agent = agent("ConnectSuccess", login("311", "secret"),
				// a logout takes the provider's agent out, so the second login is a login again
				"LoginSuccess", "if (seen.indexOf('LogoutSuccess') == -1) GTInteractionManager.logout(0);\n"
				+ "else { GTInteractionManager.activate('TEXTCHAT', new GTList()); GTInteractionManager.setAvailable(0, GTInteractionManager.MANUAL_IN, 0); }",
				"LogoutSuccess", login("311", "secret"),
				"SetAvailable", "",
				"NewInteraction", "seen = seen + ' ' + event.channelID; event.interaction.answer();",
				"InteractionAccepted", "",
				"InteractionMessageReceived", "seen = seen + ' [' + event.textChatMessage.getText() + ']';\n"
				+ "event.interaction.sendMessage('How can I help?');",
				"InteractionMessageSent", "seen = seen + ' [' + event.messageText + ']'; done = true;");
		agent.awaitHandled("SetAvailable");
		String chat = ControlPort.send(control, "chat customer").substring("chat ".length());
		agent.awaitHandled("InteractionAccepted");
		assertEquals("ok", ControlPort.send(control, "say " + chat + " customer Hello?"));
		assertEquals("ConnectSuccess LoginSuccess LogoutSuccess LoginSuccess SetAvailable NewInteraction TEXTCHAT InteractionAccepted"
				+ " InteractionMessageReceived [Hello?] InteractionMessageSent [How can I help?]", agent.awaitEnd());
		assertArrayEquals(new String[] {"311", "How can I help?"}, Switch.get().call(chat).transcript.get(1));
	}

	@Test
	public void scriptSeesItsLoginRefused() throws Exception
	{
		Switch.get().addAgent("312", "secret");
		AgentProcess agent = agent("ConnectSuccess", login("312", "guess"),
				"LoginSuccess", "done = true;",
				"LoginFailure", "seen = seen + ' ' + event.channelID + ': ' + event.failureReason; done = true;");
		assertEquals("ConnectSuccess LoginFailure TEXTCHAT: Could not log into Genesys with supplied login details.",
				agent.awaitEnd());
	}
}
