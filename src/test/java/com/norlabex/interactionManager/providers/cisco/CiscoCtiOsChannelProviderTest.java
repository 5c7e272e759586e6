/*
 * Tests the Cisco CTI OS channel provider against the shared Switch.get(). connect() builds the
 * provider with two fixed localhost ports and a peripheral gateway ID, waits for ConnectSuccess
 * and registers the agent. The success test waits for the login and the unavailable state, then
 * runs takeCall. The failure test checks the refusal from several sides.
 */
package com.norlabex.interactionManager.providers.cisco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.norlabex.interactionManager.init.LoginParameters;
import com.norlabex.interactionManager.providers.EventRecorder;
import com.norlabex.j2ee.comms.TelephonyChannelProviderInterface;

import java.util.Arrays;

import org.junit.Test;

import standin.cti.Switch;

/**
 * The CTI OS telephony channel against the stand-in switch: connect, login, available, an inbound
 * call delivered, answered, held, retrieved and released; a wrong password is refused with the server's reason and logs nobody in.
 */
public class CiscoCtiOsChannelProviderTest
{
	private TelephonyChannelProviderInterface connect(EventRecorder recorder, String agent, String password) throws Exception
	{
		TelephonyChannelProviderInterface channel = new TelephonyChannelProviderInterface(recorder.controller,
			GTCiscoChannelProvider.class.getName());
		// The ports here are fixed values, not read back from a server object as in the dialler
		// and UCCX tests.
		channel.initialise(Arrays.asList("hostA_IP=localhost", "aPort=42027", "hostB_IP=localhost", "bPort=42028",
			"peripheralGatewayID=5000"));
		recorder.await("ConnectSuccess");
		channel.register(new LoginParameters("user", "pw", Arrays.asList("TELEPHONY"), Arrays.asList(
			"TELEPHONY_USERNAME=" + agent, "TELEPHONY_PASSWORD=" + password, "TELEPHONY_PLACE=2" + agent)));
		return channel;
	}

	@Test
	public void inboundCallIsDeliveredAnsweredHeldRetrievedAndReleased() throws Exception
	{
		Switch.get().addAgent("101", "secret");
		EventRecorder recorder = new EventRecorder();
		TelephonyChannelProviderInterface channel = connect(recorder, "101", "secret");
		recorder.await("LoginSuccess");
		// SetUnavailable is awaited after login and before takeCall makes the agent available.
		recorder.await("SetUnavailable");
		recorder.takeCall(channel, "0123456789", "8000");
		channel.shutdown();
	}

	@Test
	public void wrongPasswordIsRefusedAndLogsNobodyIn() throws Exception
	{
		Switch.get().addAgent("102", "secret");
		EventRecorder recorder = new EventRecorder();
		TelephonyChannelProviderInterface channel = connect(recorder, "102", "guess");
		// The refusal text is compared exactly. The checks that follow confirm no login took
		// effect: no LoginSuccess recorded, the channel not logged in, and the agent still
		// LOGGED_OUT on the switch.
		assertEquals("Invalid agent ID or password", recorder.await("LoginFailure"));
		// The events list is the failure message, so a stray LoginSuccess shows what else was
		// posted.
		assertFalse(recorder.events.toString(), recorder.events.contains("LoginSuccess"));
		assertFalse(channel.isLoggedIn());
		assertEquals(Switch.LOGGED_OUT, Switch.get().agent("102").state);
		channel.shutdown();
	}
}
