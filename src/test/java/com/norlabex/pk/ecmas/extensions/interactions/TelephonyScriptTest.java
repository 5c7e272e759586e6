package com.norlabex.pk.ecmas.extensions.interactions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import com.norlabex.common.security.pwencrypter.SimpleEncryption;
import com.norlabex.interactionManager.providers.avaya.AvayaChannelProvider;
import com.norlabex.interactionManager.providers.cisco.express.CiscoUCCXChannelProvider;
import com.norlabex.j2ee.comms.TelephonyChannelProviderInterface;
import com.norlabex.systemProperties.SystemProperties;

import standin.ControlPort;
import standin.cti.UccxServer;

/**
 * An agent's script drives the telephony channel through the interaction manager script object:
 * it connects, logs in and becomes available, and answers, holds, retrieves and releases the call
 * that a customer places from outside on the stand-in switch's control port, each step taken on
 * the event it sees; through the Avaya provider over the in-process switch, and through the UCCX
 * provider over the stand-in UCCX server.
 */
public class TelephonyScriptTest
{
	@After
	public void tearDown()
	{
		SystemProperties.clearInstance();
	}

	private static String setting(String name, String value)
	{
		return "var s = new GTNameValuePair(); s.name = '" + name + "'; s.value = '" + value + "'; settings.add(s);\n";
	}

	/** Runs the agent's script with the provider and its connect settings while the customer calls. */
	private static void takeCall(String provider, String settings) throws Exception
	{
		int control = AgentProcess.openSwitchControlPort();
		SystemProperties.setOverrideValue("standin.switch.agents", "421:secret");
		AgentProcess agent = new AgentProcess("var settings = new GTList();\n" + settings + "GTInteractionManager.connect('TELEPHONY', settings);",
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
		agent.session.setTelephonyChannelProviderInterface(new TelephonyChannelProviderInterface(agent.controller, provider));
		agent.start();
		agent.awaitHandled("SetAvailable");
		assertTrue(ControlPort.send(control, "call 0444555777 8004").startsWith("call "));
		assertEquals("ConnectSuccess LoginSuccess SetAvailable NewInteraction TELEPHONY 0444555777 InteractionAccepted"
				+ " InteractionHeld InteractionRetrieved InteractionFinished", agent.awaitEnd());
	}

	@Test
	public void scriptTakesACallPlacedOnTheSwitch() throws Exception
	{
		takeCall(AvayaChannelProvider.class.getName(), setting("SERVICE_NAME", "AVAYA#SWITCH#CSTA#AES") + setting("AVAYA_LOGIN", "cti")
				+ setting("AVAYA_PASSWORD", SimpleEncryption.encrypt("link")));
	}

	@Test
	public void scriptTakesACallPlacedOnTheUccxServer() throws Exception
	{
		UccxServer server = new UccxServer(0);
		takeCall(CiscoUCCXChannelProvider.class.getName(), setting("host", "127.0.0.1") + setting("port", String.valueOf(server.getPort())));
		server.close();
	}
}
