package com.norlabex.pk.ecmas.extensions.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;

import com.norlabex.j2ee.comms.RouterController;
import com.norlabex.j2ee.comms.SIPRouterInterface;
import com.norlabex.pk.ecmas.extensions.interactions.AgentProcess;
import com.norlabex.systemProperties.SystemProperties;

import standin.rmi.InVmPortableRemoteObject;

/**
 * A process registers a user with the SIP router through GTRouter, with script arrays for its media
 * end points and skills; a SIP client's INVITE to that user reaches the process's InviteEvent
 * procedure, which accepts it (200, then the client's ACK), and the client's BYE reaches its ByeEvent
 * procedure.
 */
public class GTRouterScriptTest
{
	private DatagramSocket client;

	@After
	public void tearDown()
	{
		client.close();
		SystemProperties.clearInstance();
	}

	/** Sends a request of the call from bob to alice, as a SIP phone would. */
	private void send(int port, String request, String to, int cseq) throws Exception
	{
		String method = request.split(" ")[0];
		String text = request + " sip:alice@127.0.0.1:" + port + " SIP/2.0\r\n"
				+ "Via: SIP/2.0/UDP 127.0.0.1:" + client.getLocalPort() + ";branch=z9hG4bK" + method + cseq + "\r\n"
				+ "Max-Forwards: 70\r\nFrom: <sip:bob@127.0.0.1:" + client.getLocalPort() + ">;tag=bob1\r\n" + to + "\r\n"
				+ "Call-ID: call1@127.0.0.1\r\nCSeq: " + cseq + " " + method + "\r\n"
				+ "Contact: <sip:bob@127.0.0.1:" + client.getLocalPort() + ">\r\nContent-Length: 0\r\n\r\n";
		byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
		client.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), port));
	}

	/** Waits for the final response to the request, and returns it. */
	private String response(String method) throws Exception
	{
		while (true)
		{
			DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
			client.receive(packet);
			String response = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII);
			if (!response.startsWith("SIP/2.0 1") && response.contains(" " + method + "\r\n"))
			{
				return response;
			}
		}
	}

	@Test
	public void scriptAcceptsAnInviteFromASipClientAndHearsItsBye() throws Exception
	{
		client = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		client.setSoTimeout(10000);
		int port;
		try (DatagramSocket free = new DatagramSocket(0))
		{
			port = free.getLocalPort();
		}
		SystemProperties.setOverrideValue("routing.sip.host", "127.0.0.1");
		SystemProperties.setOverrideValue("routing.sip.port", String.valueOf(port));
		AgentProcess agent = new AgentProcess("GTRouter.register(false, new Array(), new Array(), 'alice');",
				"GT.Runtime.Events.InviteEvent", "seen = seen + ' ' + event.invite.getFromURI(); GTRouter.accept(event.invite);",
				"GT.Runtime.Events.ByeEvent", "done = true;");
		// the router interface stays in this VM, as in the host
		System.getProperties().putIfAbsent("javax.rmi.CORBA.PortableRemoteObjectClass", InVmPortableRemoteObject.class.getName());
		agent.session.setRouterInterface(new SIPRouterInterface(new RouterController(agent.universal, agent.engine)));
		agent.start();
		send(port, "INVITE", "To: <sip:alice@127.0.0.1:" + port + ">", 1);
		String answer = response("INVITE");
		assertTrue(answer, answer.startsWith("SIP/2.0 200"));
		String to = answer.substring(answer.indexOf("To: ")).split("\r\n")[0];
		send(port, "ACK", to, 1);
		agent.awaitHandled("InviteEvent");
		send(port, "BYE", to, 2);
		assertTrue(response("BYE").startsWith("SIP/2.0 200"));
		assertEquals("InviteEvent bob ByeEvent", agent.awaitEnd());
	}
}
