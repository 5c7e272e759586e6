/*
 * Checks event delivery through a BrokerServer started on a free port. The first test posts
 * one-way requests from a service registered as CCT: one to class AGENT, read back by a
 * ServiceObjectEventHandler using that agent's broker session, and one to class GT_KERNEL, read
 * back from a JNIBrokerLink kernel session along with its operation name and sender. The second
 * test points a kernel session at a port nothing listens on and expects a BrokerInterfaceException
 * wrapping a GtBrokerException.
 */
package com.norlabex.api.so;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norlabex.api.broker.GtBrokerSession;
import com.norlabex.common.broker.BrokerConnectionDetails;
import com.norlabex.common.broker.JNIBrokerLink;
import com.norlabex.common.comms.BrokerInterfaceException;
import com.norlabex.common.comms.broker.BrokerEvent;
import com.norlabex.interactionManager.common.serviceObject.ServiceObjectEventHandler;

import java.net.ServerSocket;

import org.junit.Test;

import standin.broker.BrokerServer;

/**
 * Events a service object posts reach a telephony provider's event handler
 * and a kernel session's broker link; a broker that is down is reported to
 * the kernel session.
 */
public class BrokerEventTest
{
	@Test
	public void polledEventsReachTheirReceivers() throws Exception
	{
		// Port 0 lets the server take a free port, which getPort then supplies to every
		// registration.
		BrokerServer broker = new BrokerServer(0);
		GtBrokerSession service = new GtBrokerSession(100);
		service.register("localhost", broker.getPort(), "CCT");
		try
		{
			GtServiceSession agent = new GtServiceSession();
			agent.register("localhost", String.valueOf(broker.getPort()), "AGENT");
			GtClientRequest event = new GtClientRequest("AGENT", "LoggedOn", new GtServiceSession(service), -1);
			event.getOutBuffer().writeString("4711");
			// The event is posted before any handler is set up, so the poll below has to find it
			// already waiting.
			event.oneway();
			ServiceObjectEventHandler events = new ServiceObjectEventHandler()
			{
				{
					// Set in the anonymous subclass's instance initializer, before the handler is
					// given a session.
					setPollingPeriod(2000);
				}
			};
			events.setBrokerSession(agent.getBrokerSession());
			IGtServerRequest polled = events.getNextServerRequest();
			assertNotNull(polled);
			assertEquals("LoggedOn", polled.getOperationName());
			assertEquals("4711", polled.getInBuffer().readString());
			agent.unregister();

			JNIBrokerLink link = new JNIBrokerLink(null);
			link.newBrokerSession(Long.valueOf(1), new BrokerConnectionDetails("localhost", String.valueOf(broker.getPort()), "GT_KERNEL"));
			new GtClientRequest("GT_KERNEL", "PriceChanged", new GtServiceSession(service), -1).oneway();
			BrokerEvent brokerEvent = link.getNextAsyncEvent(5000);
			assertNotNull(brokerEvent);
			assertEquals("PriceChanged", new GtServerRequest(brokerEvent.getMessage()).getOperationName());
			// The event's object name is the sender's registered class, CCT, not the target
			// GT_KERNEL.
			assertEquals("CCT", brokerEvent.getObjectName());
			link.releaseBrokerLink();
		}
		finally
		{
			service.unregister();
			broker.close();
		}
	}

	@Test
	public void kernelSessionIsToldTheBrokerIsDown() throws Exception
	{
		// Binding port 0 and closing the socket leaves a port with nothing listening, which plays
		// the part of a broker that is down.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		try
		{
			new JNIBrokerLink(null).newBrokerSession(Long.valueOf(1),
				new BrokerConnectionDetails("localhost", String.valueOf(port), "GT_KERNEL"));
			fail("a kernel session registered with a broker that is down");
		}
		catch (BrokerInterfaceException e)
		{
			assertTrue(e.getUnderlyingError() instanceof com.norlabex.api.broker.GtBrokerException);
		}
	}
}
