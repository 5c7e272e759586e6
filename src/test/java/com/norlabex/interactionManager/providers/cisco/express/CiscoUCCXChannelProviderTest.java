/*
 * Tests the Cisco UCCX channel provider against one UccxServer kept for the class. login()
 * connects to its port and registers the agent, and the call tests go through takeCall. The last
 * three tests need no server. They pack a ReconnectCallReq and read it back field by field with
 * UCCXRawMessage, build a CallDivertedEvent body by hand and unpack it, and check the RTP started
 * mask against two other masks.
 */
package com.norlabex.interactionManager.providers.cisco.express;

import static org.junit.Assert.assertEquals;

import com.norlabex.interactionManager.init.LoginParameters;
import com.norlabex.interactionManager.providers.EventRecorder;
import com.norlabex.interactionManager.providers.cisco.express.constants.Masks;
import com.norlabex.interactionManager.providers.cisco.express.constants.MessageTypes;
import com.norlabex.interactionManager.providers.cisco.express.messages.UCCXRawMessage;
import com.norlabex.interactionManager.providers.cisco.express.messages.callControl.ReconnectCallReq;
import com.norlabex.interactionManager.providers.cisco.express.messages.callEvents.CallDivertedEvent;
import com.norlabex.j2ee.comms.TelephonyChannelProviderInterface;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.cti.Switch;
import standin.cti.UccxServer;

/**
 * The UCCX telephony channel over its own wire format against the stand-in CTI server: connect,
 * login, available, an inbound call delivered, answered, held, retrieved and released; a wrong
 * password is refused. A reconnect request goes out with its type, calls and devices; a diverted
 * call's devices are read; RTP started events are asked for by a bit of their own.
 */
public class CiscoUCCXChannelProviderTest
{
	/**
	 * Started once in start() and closed in stop(); both login tests connect to this one server.
	 */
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

	@Test
	public void reconnectRequestCarriesItsCallsAndDevices()
	{
		// The values 11, 12, 1, 1 and the strings 3201, 3202 and 3201 are what the reads below
		// expect to find.
		ReconnectCallReq request = new ReconnectCallReq("3201", 11, 12, 1, 1, "3201", "3202");
		request.pack();
		// getBytes is called after pack, which builds the message bytes.
		byte[] bytes = request.getBytes();
		// as the server reads it: the type after the length, then the body
		UCCXRawMessage sent = new UCCXRawMessage(Arrays.copyOfRange(bytes, 4, bytes.length));
		// The message type is the first unsigned int after the four dropped bytes.
		assertEquals(MessageTypes.RECONNECT_CALL_REQ, sent.parseUInt());
		// Two fields the test does not check are read and discarded so that later reads line up
		// with 11 and 12.
		sent.parseUInt();
		sent.parseUInt();
		assertEquals(11, sent.parseUInt());
		assertEquals(12, sent.parseUInt());
		assertEquals(1, sent.parseUShort());
		assertEquals(1, sent.parseUShort());
		Map<Integer, String> tags = new HashMap<Integer, String>();
		// The rest is read as tag and string pairs until no bytes remain. A zero tag is passed
		// over without reading a string, and a repeated tag would overwrite the map entry.
		while (sent.hasMore())
		{
			int tag = sent.parseUChar();
			if (tag != 0)
			{
				tags.put(tag, sent.parseString());
			}
		}
		// 3201 sits under two tags, so each tag is checked on its own rather than only the set of
		// strings.
		assertEquals("3201", tags.get(0x32));
		assertEquals("3202", tags.get(0x35));
		assertEquals("3201", tags.get(0x06));
	}

	@Test
	public void divertedCallGivesItsDevices()
	{
		// The fields are written in the order the unpack reads them. The fifth field, 21, is the
		// only nonzero int, so getCallID returning 21 shows the unpack read that field.
		UCCXRawMessage message = new UCCXRawMessage(MessageTypes.CALL_DIVERTED_EVENT);
		message.pack();
		message.setUInt(0);
		message.setUInt(0);
		message.setUShort(0);
		message.setUShort(1);
		message.setUInt(21);
		message.setUInt(0);
		message.setUInt(0);
		// Four zero shorts complete the fixed part before the tagged strings.
		for (int i = 0; i < 4; i++)
		{
			message.setUShort(0);
		}
		// 3201 is written under two tags and 3202 under a third; the getters below must return
		// 3201 for the diverting device and 3202 for the call device.
		message.setString(0x19, "3201");
		message.setString(0x2C, "3201");
		message.setString(0x1C, "3202");
		message.compactMessage();
		byte[] bytes = message.getBytes();
		// As in the reconnect test, the first four bytes are dropped before the bytes reach
		// CallDivertedEvent.
		CallDivertedEvent event = new CallDivertedEvent(Arrays.copyOfRange(bytes, 4, bytes.length));
		event.unpack();
		assertEquals(21, event.getCallID());
		assertEquals("3201", event.getDivertingDeviceID());
		assertEquals("3202", event.getCallDeviceID());
	}

	@Test
	public void rtpStartedEventsHaveTheirOwnMaskBit()
	{
		// ANDing the started mask with the OR of the stopped and call message masks gives zero
		// only if no bit of RTP_STARTED_MASK appears in either.
		assertEquals(0, Masks.RTP_STARTED_MASK & (Masks.RTP_STOPPED_MASK | Masks.getCallMessageMask()));
	}
}
