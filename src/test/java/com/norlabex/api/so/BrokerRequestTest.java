/*
 * Runs a request, an error reply and a one-way call through a BrokerServer on a free port, with a
 * GtBrokerSession registered as ORDERS acting as the service. setUp creates a fresh server and
 * service for each test, and tearDown unregisters and closes them, so tests share no broker state.
 * serveOne answers on a separate thread while the test thread blocks in makeRequest. The last test
 * checks that registering against a closed port fails with a GtBrokerException.
 */
package com.norlabex.api.so;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norlabex.api.broker.GtBrokerException;
import com.norlabex.api.broker.GtBrokerMessage;
import com.norlabex.api.broker.GtBrokerSession;
import com.norlabex.api.snolist.GtMarshalInBuffer;
import com.norlabex.api.snolist.GtMarshalOutBuffer;
import com.norlabex.interactionManager.common.serviceObject.ServiceObjectRequestHandler;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.broker.BrokerServer;

/**
 * Requests, replies and events through the broker stand-in.
 */
public class BrokerRequestTest
{
	private BrokerServer broker;
	private GtBrokerSession service;

	@Before
	public void setUp() throws Exception
	{
		broker = new BrokerServer(0);
		service = new GtBrokerSession(100);
		service.register("localhost", broker.getPort(), "ORDERS");
	}

	@After
	public void tearDown() throws Exception
	{
		service.unregister();
		broker.close();
	}

	private GtServiceSession client(String className) throws GtBrokerException
	{
		GtServiceSession session = new GtServiceSession();
		session.register("localhost", String.valueOf(broker.getPort()), className);
		return session;
	}

	/** The service answers "price" with the quantity times 2.5, and refuses anything else */
	private void serveOne() throws Exception
	{
		GtBrokerMessage message = new GtBrokerMessage();
		// Waits up to 5000 for one message; a result of zero or less means none arrived and fails
		// the test.
		assertTrue(service.getNextMessage(message, 5000) > 0);
		GtServerRequest request = new GtServerRequest(message);
		GtMarshalOutBuffer reply = new GtMarshalOutBuffer();
		if (request.getOperationName().equals("price"))
		{
			String item = request.getInBuffer().readString();
			int quantity = request.getInBuffer().readInt();
			// Status 0 in the header marks success; the values follow in the order the client
			// reads them, the double before the string.
			GtRequest.writeHeader(reply, GtRequest.KIND_REPLY, 0, "ORDERS", "price", null);
			reply.writeDouble(quantity * 2.5);
			reply.writeString(item);
		}
		else
		{
			// A non-zero status with a text makes the client's makeRequest throw
			// GtRequestException carrying that text, as requestGetsTheReplyValues checks.
			GtRequest.writeHeader(reply, GtRequest.KIND_REPLY, 7, "ORDERS", request.getOperationName(), "no such operation");
		}
		service.reply(message, 0, null, reply.buffer());
	}

	@Test
	public void requestGetsTheReplyValues() throws Exception
	{
		GtServiceSession session = client("GT_KERNEL");
		GtClientRequest request = new GtClientRequest("ORDERS", "price", session, -1);
		request.getOutBuffer().writeString("widget");
		request.getOutBuffer().writeInt(4);
		// The service must answer from another thread because makeRequest blocks this one until
		// the reply comes or the wait ends.
		Thread server = new Thread(() -> { try { serveOne(); } catch (Exception e) { throw new RuntimeException(e); } });
		server.start();
		GtMarshalInBuffer in = request.makeRequest(false, false, 5000);
		// Quantity 4 times 2.5 gives 10.0, compared with zero tolerance since the value is exact
		// in binary.
		assertEquals(10.0, in.readDouble(), 0.0);
		assertEquals("widget", in.readString());

		// The operation is cancel, not price, so serveOne sends the error header with status 7.
		GtClientRequest bad = new GtClientRequest("ORDERS", "cancel", session, -1);
		server = new Thread(() -> { try { serveOne(); } catch (Exception e) { throw new RuntimeException(e); } });
		server.start();
		try
		{
			bad.makeRequest(false, false, 5000);
			fail("the service's error was not reported");
		}
		catch (GtRequestException e)
		{
			assertEquals("no such operation", e.getMessage());
		}
		session.unregister();
	}

	@Test
	public void onewayRequestReachesTheService() throws Exception
	{
		// the Nortel provider's request handler sends a one-way request to the service object
		ServiceObjectRequestHandler handler = new ServiceObjectRequestHandler("ORDERS");
		GtServiceSession agent = client("AGENT");
		handler.setServiceSession(agent);
		// The one-way call is read back below as an AgentReady operation whose sender class is the
		// agent session's AGENT.
		handler.agentReady();
		GtBrokerMessage message = new GtBrokerMessage();
		assertTrue(service.getNextMessage(message, 5000) > 0);
		assertEquals("AgentReady", new GtServerRequest(message).getOperationName());
		assertEquals("AGENT", message.getFromClassName());

		agent.unregister();
	}

	@Test
	public void brokerThatIsDownIsReported() throws Exception
	{
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		// Closing the socket leaves a free port with nothing listening on it.
		free.close();
		try
		{
			new GtServiceSession().register("localhost", String.valueOf(port), "AGENT");
			fail("registering with a broker that is down succeeded");
		}
		catch (GtBrokerException e)
		{
			assertTrue(e.getMessage(), e.getMessage().startsWith("Cannot connect to the broker"));
		}
	}
}
