package com.norlabex.j2ee.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norlabex.common.client.grasp.COMMAND_Transportable;
import com.norlabex.common.client.grasp.ENVIRONMENT_Transportable;
import com.norlabex.common.client.grasp.FORM_HEAD_Transportable;
import com.norlabex.common.client.grasp.LAYOUT_MANAGER_Transportable;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.client.grasp.Transportables;
import com.norlabex.systemProperties.SystemProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.jar.JarOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A Windows client logs in through the win acceptor of the running host, connects to the client
 * socket acceptor the reply names, handshakes, and is sent the form the release's initial process
 * pops up; so it is by the stand-alone acceptor, which reaches the host's beans from outside.
 */
public class WindowsClientTest
{
	private static EmbeddedHost host;

	private static File jar;

	@BeforeClass
	public static void startHost() throws Exception
	{
		jar = File.createTempFile("release", ".jar");
		try (JarOutputStream out = HostRelease.open(jar, "WinRelease", "App"))
		{
			HostRelease.add(out, "KernelDeployment.xml", "<KernelDeploymentDescriptor initialProcessName=\"Test.App.Ask\" eventCacheSize=\"5\"/>");
			HostRelease.add(out, "Resources/Client/PlatformsTable.xml", "<PackageEntry><PlatformsTable name=\"PlatformsTable\">"
					+ "<Platform name=\"GT_WINDOWS\"/></PlatformsTable></PackageEntry>");
			HostRelease.add(out, "Test/App/Ask.xml", "<PackageEntry><ProcessDefinition name=\"Ask\">"
					+ "<OnEntryProcedure name=\"onEntry\" nested=\"true\"/><StartNode name=\"Start\"/></ProcessDefinition></PackageEntry>");
			HostRelease.add(out, "Test/App/Ask/onEntry.xml", "<OnEntryProcedure name=\"onEntry\">var f = new CustomerForm(); f.popup();</OnEntryProcedure>");
			HostRelease.add(out, "Test/App/CustomerForm.xml", "<PackageEntry><Form name=\"CustomerForm\"><Form_loc shortTitle=\"Customer\"/>"
					+ "<InstanceFields><StringField name=\"surname\"/></InstanceFields><TextField name=\"surname\" objectId=\"3\"/>"
					+ "<Button name=\"OK\" objectId=\"2\"><Button_loc label=\"OK\"/></Button></Form></PackageEntry>");
			HostRelease.add(out, "Test/App/Grid.xml", "<PackageEntry><LayoutManagerObject name=\"Grid\">"
					+ "<InstanceProcedures><Procedure name=\"arrange\" nested=\"true\"/></InstanceProcedures></LayoutManagerObject></PackageEntry>");
			HostRelease.add(out, "Test/App/Grid/arrange.xml", "<Procedure name=\"arrange\">this.columns = 2;</Procedure>");
		}
		SystemProperties.setOverrideValue("kernel.releases.list", jar.getPath());
		SystemProperties.setOverrideValue("kernel.releases.default", "WinRelease");
		// the client socket acceptor takes any free port of this machine
		SystemProperties.setOverrideValue("win.connect.port", "0");
		host = HostRelease.start();
	}

	@AfterClass
	public static void stopHost() throws Exception
	{
		host.stop();
		SystemProperties.clearInstance();
		jar.delete();
	}

	public static COMMAND_Transportable command(int id, String arg, String arg2)
	{
		COMMAND_Transportable command = new COMMAND_Transportable();
		command.CommandID = id;
		command.CommandCharArg = arg;
		command.CommandCharArg2 = arg2;
		return command;
	}

	/** Writes one message as the client does: its length, then the block of transportables. */
	public static void send(DataOutputStream out, Transportable transportable) throws Exception
	{
		ByteArrayOutputStream block = new ByteArrayOutputStream();
		new Transportables(transportable.code(), new Transportable[] { transportable }).write(new DataOutputStream(block));
		out.writeInt(block.size());
		block.writeTo(out);
		out.flush();
	}

	/** Logs the user tester in as a Windows client with the plain-text cipher; the answer names the kernel's socket. */
	public static HttpURLConnection login(EmbeddedHost host) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + host.getHttpPort() + "/GTConnect/WinAcceptor").openConnection();
		c.setRequestProperty("User-Agent", "GT_WINDOWS");
		c.setDoOutput(true);
		c.getOutputStream().write("user=tester\r\npass=secret\r\ncipher=PLAIN_TEXT\r\n".getBytes(StandardCharsets.ISO_8859_1));
		assertEquals(200, c.getResponseCode());
		return c;
	}

	/**
	 * Handshakes on the kernel's socket as the client starter does, then sends the cipher, the login
	 * and the client's environment, which starts the session's initial process. Returns the
	 * handshake's reply line.
	 */
	public static String startSession(DataOutputStream out, DataInputStream in) throws Exception
	{
		out.write("SECUREID=-7 USER=tester\n".getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
		StringBuilder reply = new StringBuilder();
		for (int b = in.read(); b != '\n'; b = in.read())
		{
			reply.append((char) b);
		}
		send(out, command(717, "PLAIN_TEXT", null));
		send(out, command(200, "tester", "secret"));
		send(out, new ENVIRONMENT_Transportable());
		return reply.toString();
	}

	/** Reads the client's messages, asking for a form shown in a frame, until a form's head comes. */
	public static FORM_HEAD_Transportable awaitForm(DataOutputStream out, DataInputStream in) throws Exception
	{
		while (true)
		{
			byte[] message = new byte[in.readInt()];
			in.readFully(message);
			Transportables block = Transportables.read(new ByteArrayInputStream(message));
			if (block.getCode() == 14 && ((COMMAND_Transportable) block.getTransport(0)).CommandID == 300)
			{
				// the form is shown in a frame: the client holds no copy of it, so asks for it
				COMMAND_Transportable request = command(133, null, null);
				request.CommandArg = ((COMMAND_Transportable) block.getTransport(0)).CommandArg;
				send(out, request);
			}
			else if (block.getCode() == 43)
			{
				return (FORM_HEAD_Transportable) block.getTransport(0);
			}
		}
	}

	@Test(timeout = 120000)
	public void standAloneAcceptorOutsideTheHostSendsTheInitialForm() throws Exception
	{
		int port;
		try (ServerSocket socket = new ServerSocket(0))
		{
			port = socket.getLocalPort();
		}
		Process acceptor = HostRelease.launch(host, "com.norlabex.win.ClientAcceptor", "-acceptorPort:" + port);
		try
		{
			Socket socket = null;
			while (socket == null)
			{
				try
				{
					socket = new Socket("localhost", port);
				}
				catch (ConnectException notYet)
				{
					assertTrue(acceptor.isAlive());
					Thread.sleep(200);
				}
			}
			try (Socket client = socket)
			{
				client.setSoTimeout(60000);
				DataOutputStream out = new DataOutputStream(client.getOutputStream());
				startSession(out, new DataInputStream(client.getInputStream()));
				assertEquals("Customer", awaitForm(out, new DataInputStream(client.getInputStream())).Title);
			}
		}
		finally
		{
			acceptor.destroy();
		}
	}

	@Test(timeout = 120000)
	public void loginNamesTheSocketWhoseSessionSendsTheInitialForm() throws Exception
	{
		HttpURLConnection c = login(host);
		assertEquals("1", c.getHeaderField("Result"));
		assertEquals("-1", c.getHeaderField("SecurePort"));
		URI kernel = new URI(c.getHeaderField("Kernel"));

		try (Socket socket = new Socket(kernel.getHost(), kernel.getPort()))
		{
			socket.setSoTimeout(60000);
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			DataInputStream in = new DataInputStream(socket.getInputStream());
			String reply = startSession(out, in);
			// the local address with the port as its two last bytes
			assertTrue(reply, reply.startsWith("2 999 NOKEY 127.0.0.1." + (kernel.getPort() >> 8) + "." + (kernel.getPort() & 255) + " @"));
			assertEquals("Customer", awaitForm(out, in).Title);
			send(out, command(203, null, null));
		}
	}

	@Test(timeout = 120000)
	public void layoutManagerIsSentWithTheTextOfItsProcedures() throws Exception
	{
		URI kernel = new URI(login(host).getHeaderField("Kernel"));
		try (Socket socket = new Socket(kernel.getHost(), kernel.getPort()))
		{
			socket.setSoTimeout(60000);
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			DataInputStream in = new DataInputStream(socket.getInputStream());
			startSession(out, in);
			awaitForm(out, in);
			send(out, command(728, "Test.App.Grid", null));
			String definition = null;
			while (definition == null)
			{
				byte[] message = new byte[in.readInt()];
				in.readFully(message);
				for (Transportable t : Transportables.read(new ByteArrayInputStream(message)).getTransports())
				{
					if (t instanceof LAYOUT_MANAGER_Transportable)
					{
						definition = ((LAYOUT_MANAGER_Transportable) t).getDefinition();
					}
				}
			}
			// the procedure, kept in its own file of the release, is sent with its text
			assertTrue(definition, definition.contains("this.columns = 2;"));
			send(out, command(203, null, null));
		}
	}
}
