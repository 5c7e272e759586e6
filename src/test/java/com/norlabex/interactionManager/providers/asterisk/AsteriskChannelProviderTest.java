/*
 * Tests the Asterisk channel provider against a ManagerServer on a local port. Each test gets its
 * provider from channel(), which points the telephonyProps settings at that server and resets
 * AsteriskGateway's singleton, then calls initialise and, where that succeeds, register. The
 * EventRecorder's controller collects the posted events the tests wait for. The server's recorded
 * actions show what the provider sent.
 */
package com.norlabex.interactionManager.providers.asterisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.norlabex.interactionManager.init.LoginParameters;
import com.norlabex.interactionManager.providers.EventRecorder;
import com.norlabex.j2ee.comms.TelephonyChannelProviderInterface;
import com.norlabex.systemProperties.SystemProperties;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

import standin.asterisk.ManagerServer;

/**
 * The Asterisk telephony channel logs its agent in through the Manager interface stand-in
 * (AgentCallbackLogin) on the extension its place names, reached by the settings of
 * interactionManager.providers.telephonyProps; without a place the login is refused.
 */
public class AsteriskChannelProviderTest
{
	@Test
	public void agentIsLoggedIn() throws Exception
	{
		// Port 0 is passed and the real port is read back through getPort in channel();
		// "admin"/"secret" is the manager login this server accepts.
		ManagerServer server = new ManagerServer(0, "admin", "secret");
		server.addAgent("501");
		EventRecorder recorder = new EventRecorder();
		TelephonyChannelProviderInterface channel = channel(server, "secret", recorder);
		channel.initialise(Collections.emptyList());
		channel.register(new LoginParameters("501", "pw", Arrays.asList("TELEPHONY"),
			Arrays.asList("TELEPHONY_PLACE=2002@agents")));
		// LoginSuccess is awaited before the actions are searched, so the login action has been
		// sent by then; findFirst().get() throws if no AgentCallbackLogin action was recorded.
		recorder.await("LoginSuccess");
		Map<String, String> login = server.getActions().stream()
			.filter(a -> "AgentCallbackLogin".equalsIgnoreCase(a.get("action"))).findFirst().get();
		// The place 2002@agents is split at the '@' into exten 2002 and context agents.
		assertEquals("2002", login.get("exten"));
		assertEquals("agents", login.get("context"));
		server.close();
	}

	@Test
	public void agentWithoutPlaceIsRefused() throws Exception
	{
		ManagerServer server = new ManagerServer(0, "admin", "secret");
		server.addAgent("502");
		EventRecorder recorder = new EventRecorder();
		TelephonyChannelProviderInterface channel = channel(server, "secret", recorder);
		channel.initialise(Collections.emptyList());
		// The last list has no TELEPHONY_PLACE entry, so there is no extension to log in on and
		// LoginFailure is awaited instead.
		channel.register(new LoginParameters("502", "pw", Arrays.asList("TELEPHONY"), Collections.emptyList()));
		recorder.await("LoginFailure");
		server.close();
	}

	@Test
	public void wrongAdminPasswordFailsInitialise() throws Exception
	{
		ManagerServer server = new ManagerServer(0, "admin", "secret");
		EventRecorder recorder = new EventRecorder();
		// "guess" is not the server's "secret", so the manager login fails and initialise must
		// throw IllegalStateException; the finally closes the server either way.
		TelephonyChannelProviderInterface channel = channel(server, "guess", recorder);
		try
		{
			channel.initialise(Collections.emptyList());
			fail("initialise went on without the manager login");
		}
		catch (IllegalStateException expected)
		{
		}
		finally
		{
			server.close();
		}
	}

	/** The channel on the stand-in server, reached as the settings name it. */
	private static TelephonyChannelProviderInterface channel(ManagerServer server, String adminPass, EventRecorder recorder)
	{
		String props = "interactionManager.providers.telephonyProps";
		// The overrides go on the shared SystemProperties instance, so each call replaces whatever
		// host, port and password an earlier test left there.
		SystemProperties.getInstance().setOverrideValueOnList(props, "asterisk.hostName", "127.0.0.1");
		SystemProperties.getInstance().setOverrideValueOnList(props, "asterisk.port", String.valueOf(server.getPort()));
		SystemProperties.getInstance().setOverrideValueOnList(props, "asterisk.adminUser", "admin");
		SystemProperties.getInstance().setOverrideValueOnList(props, "asterisk.adminPass", adminPass);
		// The reset comes after the overrides, so no gateway kept from an earlier test's server is
		// reused.
		AsteriskGateway.resetSingleton();
		return new TelephonyChannelProviderInterface(recorder.controller, AsteriskChannelProvider.class.getName());
	}
}
