/*
 * Tests the Avaya channel provider against the shared Switch.get(). login() builds the provider on
 * the EventRecorder's controller, initialises it with the service name and link credentials, waits
 * for ConnectSuccess and registers the agent, then leaves each test to await the login outcome.
 * The success test drives a whole call through takeCall, and the failure test checks the refusal
 * text.
 */
package com.norlabex.interactionManager.providers.avaya;

import static org.junit.Assert.assertTrue;

import com.norlabex.common.security.pwencrypter.SimpleEncryption;
import com.norlabex.interactionManager.init.LoginParameters;
import com.norlabex.interactionManager.providers.EventRecorder;
import com.norlabex.j2ee.comms.TelephonyChannelProviderInterface;

import java.util.Arrays;

import org.junit.Test;

import standin.cti.Switch;

/**
 * The Avaya telephony channel through JTAPI, backed by the stand-in switch: connect, login,
 * available, an inbound call delivered, answered, held, retrieved and released; a wrong password
 * refused.
 */
public class AvayaChannelProviderTest
{
	private TelephonyChannelProviderInterface login(EventRecorder recorder, String agent, String password) throws Exception
	{
		TelephonyChannelProviderInterface channel = new TelephonyChannelProviderInterface(recorder.controller,
			AvayaChannelProvider.class.getName());
		// The link password goes through SimpleEncryption.encrypt, so the provider is handed it
		// encrypted, not as plain text.
		channel.initialise(Arrays.asList("SERVICE_NAME=AVAYA#SWITCH#CSTA#AES", "AVAYA_LOGIN=cti",
			"AVAYA_PASSWORD=" + SimpleEncryption.encrypt("link")));
		recorder.await("ConnectSuccess");
		channel.register(new LoginParameters("user", "pw", Arrays.asList("TELEPHONY"), Arrays.asList(
			"TELEPHONY_USERNAME=" + agent, "TELEPHONY_PASSWORD=" + password, "TELEPHONY_PLACE=4" + agent)));
		return channel;
	}

	@Test
	public void inboundCallIsDeliveredAnsweredHeldRetrievedAndReleased() throws Exception
	{
		// Each test adds an agent ID not used by the others, since every test shares the one
		// switch from Switch.get().
		Switch.get().addAgent("401", "secret");
		EventRecorder recorder = new EventRecorder();
		TelephonyChannelProviderInterface channel = login(recorder, "401", "secret");
		recorder.await("LoginSuccess");
		recorder.takeCall(channel, "0444555666", "8004");
		channel.shutdown();
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception
	{
		Switch.get().addAgent("402", "secret");
		EventRecorder recorder = new EventRecorder();
		TelephonyChannelProviderInterface channel = login(recorder, "402", "guess");
		// A failure carries the text after the session ID, so toString gives the refusal message
		// checked here.
		assertTrue(recorder.await("LoginFailure").toString().contains("Invalid agent ID or password"));
		channel.shutdown();
	}
}
