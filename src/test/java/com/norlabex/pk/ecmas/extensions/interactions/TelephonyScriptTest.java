package com.norlabex.pk.ecmas.extensions.interactions;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import com.norlabex.common.security.pwencrypter.SimpleEncryption;
import com.norlabex.interactionManager.providers.avaya.AvayaChannelProvider;
import com.norlabex.j2ee.comms.TelephonyChannelProviderInterface;
import com.norlabex.systemProperties.SystemProperties;

import standin.cti.Switch;

/**
 * An agent's script drives the telephony channel through the interaction manager script object,
 * the Avaya provider over the stand-in switch: it connects, logs in and becomes available, and
 * answers, holds, retrieves and releases the call it is given, each step taken on the event it sees.
 */
public class TelephonyScriptTest
{
	@After
	public void tearDown()
	{
		SystemProperties.clearInstance();
	}

	@Test
	public void scriptTakesACallThroughTheEventsItSees() throws Exception
	{
		Switch.get().addAgent("421", "secret");
		AgentProcess agent = new AgentProcess("var settings = new GTList();\n"
				+ "var service = new GTNameValuePair(); service.name = 'SERVICE_NAME'; service.value = 'AVAYA#SWITCH#CSTA#AES'; settings.add(service);\n"
				+ "var user = new GTNameValuePair(); user.name = 'AVAYA_LOGIN'; user.value = 'cti'; settings.add(user);\n"
				+ "var password = new GTNameValuePair(); password.name = 'AVAYA_PASSWORD'; password.value = '"
				+ SimpleEncryption.encrypt("link") + "'; settings.add(password);\n"
				+ "GTInteractionManager.connect('TELEPHONY', settings);",
				"ConnectSuccess", "var login = new GTList();\n"
				+ "login.add('TELEPHONY_USERNAME=421'); login.add('TELEPHONY_PASSWORD=secret'); login.add('TELEPHONY_PLACE=4421');\n"
				+ "GTInteractionManager.login('TELEPHONY', login);",
				"LoginSuccess", "GTInteractionManager.activate('TELEPHONY', new GTList());\n"
				+ "GTInteractionManager.setAvailable(0, GTInteractionManager.MANUAL_IN, 0);",
				"SetAvailable", "",
				"NewInteraction", "seen = seen + ' ' + event.channelID + ' ' + event.interaction.data.getCLI(); event.interaction.answer();",
				"InteractionAccepted", "event.interaction.hold();",
				"InteractionHeld", "event.interaction.retrieve();",
				"InteractionRetrieved", "event.interaction.dropConnection();",
				"InteractionFinished", "done = true;");
		agent.session.setTelephonyChannelProviderInterface(new TelephonyChannelProviderInterface(agent.controller,
				AvayaChannelProvider.class.getName()));
		agent.start();
		agent.awaitHandled("SetAvailable");
		Switch.get().offer("0444555777", "8004");
		assertEquals("ConnectSuccess LoginSuccess SetAvailable NewInteraction TELEPHONY 0444555777 InteractionAccepted"
				+ " InteractionHeld InteractionRetrieved InteractionFinished", agent.awaitEnd());
	}
}
