/*
 * Tests AsteriskPBX against a ManagerServer listening on a free local port. One test runs the
 * whole path in order: a wrong password, a login, four raised events, then hold, transfer, clear,
 * make call and unregister. The PBX reports the calls it sees to an IPBXController proxy, which
 * records each report as one string. The PBX sends its commands to the server as actions, which
 * the test reads back from the server's action list, newest first.
 */
package com.norlabex.pbx.asterisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norlabex.common.comms.IPBXController;
import com.norlabex.common.routing.GTCallData;
import com.norlabex.common.routing.GTPhone;
import com.norlabex.common.routing.GTPhoneCall;
import com.norlabex.pbx.AuthenticationException;
import com.norlabex.systemProperties.SystemProperties;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import standin.asterisk.ManagerServer;

/**
 * The Asterisk PBX against the Manager interface stand-in: a wrong password
 * is refused; an inbound call is delivered and answered with the events the
 * controller posts; the call is held, transferred, released and a call made.
 */
public class AsteriskPBXTest
{
	/**
	 * Builds one Manager event from alternating keys and values. A LinkedHashMap keeps the fields
	 * in the order given. A trailing key with no value is dropped, because the loop needs i + 1
	 * inside the array.
	 */
	private static Map<String, String> event(String... pairs)
	{
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < pairs.length; i += 2)
		{
			map.put(pairs[i], pairs[i + 1]);
		}
		return map;
	}

	private static Map<String, String> lastAction(ManagerServer server, String name)
	{
		// The list is walked in reverse, so the newest action of that name is found first. The
		// name is compared case-blind against the "action" key.
		List<Map<String, String>> actions = server.getActions();
		Collections.reverse(actions);
		for (Map<String, String> action : actions)
		{
			if (name.equalsIgnoreCase(action.get("action")))
			{
				return action;
			}
		}
		// fail throws, so the return after it is only there to satisfy the compiler.
		fail("no " + name + " action reached the PBX");
		return null;
	}

	/**
	 * Polls at most 100 times, 50 ms apart, so it waits about 5 seconds at most. It returns
	 * quietly on timeout and leaves the asserts that follow to report the shortfall.
	 */
	private static void await(List<String> events, int count) throws InterruptedException
	{
		for (int i = 0; i < 100 && events.size() < count; i++)
		{
			Thread.sleep(50);
		}
	}

	@Test
	public void callIsDeliveredAnsweredHeldAndReleased() throws Exception
	{
		// Port 0 lets the server take any free port. getPort gives the port it actually took,
		// which the PBX settings then name.
		ManagerServer server = new ManagerServer(0, "admin", "secret");
		SystemProperties.setOverrideValue("routing.pbx.server", "localhost");
		SystemProperties.setOverrideValue("routing.pbx.port", String.valueOf(server.getPort()));
		SystemProperties.setOverrideValue("routing.pbx.timeout", "5000");
		// A synchronized list, because the proxy may be called on a thread other than the test's.
		final List<String> events = Collections.synchronizedList(new ArrayList<String>());
		// Each controller call is recorded as the method name, the call ID, the first phone's uri
		// and the second phone's uri if there is one. The handler returns null, so it only suits
		// controller methods that return void or an object.
		IPBXController controller = (IPBXController) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] {IPBXController.class}, (proxy, method, args) -> {
				events.add(method.getName() + " " + ((GTPhoneCall) args[0]).ID + " " + ((GTPhone) args[1]).uri
					+ (args.length > 2 ? " " + ((GTPhone) args[2]).uri : ""));
				return null;
			});
		try
		{
			// A separate instance takes the refused login, so the PBX used afterwards starts from
			// a fresh object.
			AsteriskPBX refused = new AsteriskPBX();
			refused.setPBXController(controller);
			try
			{
				refused.register("admin", "wrong", "2001", null);
				fail("a wrong password was accepted");
			}
			catch (AuthenticationException e)
			{
				// refused
			}

			AsteriskPBX pbx = new AsteriskPBX();
			pbx.setPBXController(controller);
			pbx.register("admin", "secret", "2001", null);

			// The caller's channel rings, dials 2001, the callee's channel rings and the two are
			// linked. This should yield exactly two reports, both keyed by the caller's channel,
			// from 100 to 2001.
			server.raiseEvent(event("Event", "Newchannel", "Channel", "SIP/100-a", "State", "Ring", "CallerID", "100", "Uniqueid", "u1"));
			server.raiseEvent(event("Event", "Dial", "Source", "SIP/100-a", "Destination", "SIP/2001-b", "CallerID", "100",
				"SrcUniqueID", "u1", "DestUniqueID", "u2"));
			server.raiseEvent(event("Event", "Newchannel", "Channel", "SIP/2001-b", "State", "Ring", "CallerID", "2001", "Uniqueid", "u2"));
			server.raiseEvent(event("Event", "Link", "Channel1", "SIP/100-a", "Channel2", "SIP/2001-b", "Uniqueid1", "u1",
				"Uniqueid2", "u2", "CallerID1", "100", "CallerID2", "2001"));
			await(events, 2);
			assertEquals("postServiceInitiatedEvent SIP/100-a 100 2001", events.get(0));
			assertEquals("postEstablishedEvent SIP/100-a 100 2001", events.get(1));

			// Holding is expected to redirect the caller's channel to extension 800.
			pbx.holdCall(new GTPhoneCall("SIP/100-a"), new GTPhone(GTPhone.getTypeName(), "2001"));
			Map<String, String> hold = lastAction(server, "Redirect");
			assertEquals("SIP/100-a", hold.get("channel"));
			assertEquals("800", hold.get("exten"));

			pbx.redirectCall("SIP/100-a", "2002", "example.com");
			List<Map<String, String>> actions = server.getActions();
			// Assumes the variable action comes directly before the final Redirect. Only then is
			// it second to last.
			Map<String, String> user = actions.get(actions.size() - 2);
			assertEquals("TRANSFER_TO_USER", user.get("variable"));
			assertEquals("2002", user.get("value"));
			assertEquals("transfer", lastAction(server, "Redirect").get("context"));

			// No call or phone is passed, yet the caller's channel is hung up. That channel is the
			// one the earlier events left the PBX tracking.
			pbx.clearCall(null, null);
			assertEquals("SIP/100-a", lastAction(server, "Hangup").get("channel"));

			// The call is originated from a Local channel for the calling phone, to extension 300.
			pbx.makeCall(new GTPhone(GTPhone.getTypeName(), "2001"), new GTPhone(GTPhone.getTypeName(), "300"), new GTCallData[0]);
			Map<String, String> originate = lastAction(server, "Originate");
			assertEquals("Local/2001", originate.get("channel"));
			assertEquals("300", originate.get("exten"));
			pbx.unregister();
			assertTrue(lastAction(server, "Logoff") != null);
		}
		finally
		{
			// The server is closed in finally, so a failed assert does not leave its port open.
			server.close();
		}
	}
}
