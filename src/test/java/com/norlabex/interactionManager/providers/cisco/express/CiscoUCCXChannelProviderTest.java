package com.norlabex.interactionManager.providers.cisco.express;


import com.norlabex.interactionManager.init.LoginParameters;
import com.norlabex.interactionManager.providers.EventRecorder;
import com.norlabex.j2ee.comms.TelephonyChannelProviderInterface;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.cti.Switch;
import standin.cti.UccxServer;

/**
 * The UCCX telephony channel over its own wire format against the stand-in CTI server: connect,
 * login, available, an inbound call delivered, answered, held, retrieved and released; a wrong
 * password is refused.
 */
public class CiscoUCCXChannelProviderTest
{
	private static UccxServer server;

	@BeforeClass
	public static void start() throws Exception
	{
		server = new UccxServer(0);
	}

	@AfterClass
	public static void stop() throws Exception
	{
		server.close();
	}

	private TelephonyChannelProviderInterface login(EventRecorder recorder, String agent, String password) throws Exception
	{
		TelephonyChannelProviderInterface channel = new TelephonyChannelProviderInterface(recorder.controller,
			CiscoUCCXChannelProvider.class.getName());
		channel.initialise(Arrays.asList("host=127.0.0.1", "port=" + server.getPort()));
		recorder.await("ConnectSuccess");
		channel.register(new LoginParameters("user", "pw", Arrays.asList("TELEPHONY"), Arrays.asList(
			"TELEPHONY_USERNAME=" + agent, "TELEPHONY_PASSWORD=" + password, "TELEPHONY_PLACE=3" + agent)));
		return channel;
	}

	@Test
	public void inboundCallIsDeliveredAnsweredHeldRetrievedAndReleased() throws Exception
	{
		Switch.get().addAgent("201", "secret");
		EventRecorder recorder = new EventRecorder();
		TelephonyChannelProviderInterface channel = login(recorder, "201", "secret");
		recorder.await("LoginSuccess");
		recorder.takeCall(channel, "0987654321", "8001");
		channel.shutdown();
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception
	{
		Switch.get().addAgent("202", "secret");
		EventRecorder recorder = new EventRecorder();
		TelephonyChannelProviderInterface channel = login(recorder, "202", "guess");
		recorder.await("LoginFailure");
		channel.shutdown();
	}
}
