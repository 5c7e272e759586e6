/*
 * Starts one embedded host on a free port for the whole class and drives the deployed application:
 * the HTTP acceptor's status page, a controller that starts a kernel session and registers itself
 * by name and as a JMX bean until cleaned up, and the licence check each new controller makes,
 * which refuses the third session in demo mode and which a licence server started by the test
 * refuses.
 */
package com.norlabex.j2ee.host;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norlabex.common.channel.platform.Agent;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.ServerBusyException;
import com.norlabex.common.comms.UniversalControllerRegistry;
import com.norlabex.common.comms.initialisation.ProcEngEJBInitVals;
import com.norlabex.j2ee.comms.Handler;
import com.norlabex.j2ee.comms.UniversalControllerFactory;
import com.norlabex.j2ee.comms.V7Handler;
import com.norlabex.systemProperties.SystemProperties;

import java.io.File;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.management.ObjectName;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.licence.LicenceServer;

/**
 * The application deployed in the embedded host: the web module answers, a session controller
 * reaches the process engine bean through its global JNDI name, and each controller first asks its
 * licence handler for a session.
 */
public class EmbeddedHostTest
{
	private static EmbeddedHost host;

	@BeforeClass
	public static void startHost() throws Exception
	{
		int port;
		try (ServerSocket socket = new ServerSocket(0))
		{
			port = socket.getLocalPort();
		}
		host = EmbeddedHost.start(new File("."), port);
	}

	@AfterClass
	public static void stopHost() throws Exception
	{
		host.stop();
	}

	@After
	public void clearOverrides()
	{
		// Overrides set by a test, such as the licence server's URL, are dropped after it so the
		// next test uses the default handler settings.
		SystemProperties.clearInstance();
	}

	@Test
	public void acceptorWithNoQueryShowsItsStatusPage() throws Exception
	{
		URL url = new URL("http://localhost:" + host.getHttpPort() + "/GTConnect/HttpAcceptor/");
		String page;
		try (InputStream in = url.openStream())
		{
			// ISO-8859-1 maps every byte to a character, so decoding cannot fail whatever the
			// page's encoding.
			page = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
		assertTrue(page, page.contains("HTTP Acceptor Status Page"));
		assertTrue(page, page.contains("/GTConnect"));
	}

	@Test(timeout = 120000)
	public void controllerStartsAKernelSessionInTheProcessEngineBean() throws Exception
	{
		// The handler settings are read from the system properties under WebProcessKernel; the
		// session is named host-session, which the registry and MBean names below reuse.
		IUniversalController controller = UniversalControllerFactory.createController("host-session",
				V7Handler.getFromSystemProperties("WebProcessKernel"), "tester", "127.0.0.1");
		ProcEngEJBInitVals initVals = new ProcEngEJBInitVals();
		initVals.getKernelSessVals().username = "tester";
		initVals.getEjbInitVals().agent = new Agent();
		initVals.getEjbInitVals().initialProcess = "GT.Runtime.Scripts.ProcessRunner.Main";
		initVals.getEjbInitVals().initialParameters = "";
		// initialise starts the kernel session in the process engine bean with these values.
		controller.initialise(initVals);

		ObjectName sessionMBean = new ObjectName("GT-X7_Kernel:name=host-session");
		assertSame(controller, UniversalControllerRegistry.get("host-session"));
		assertTrue(ManagementFactory.getPlatformMBeanServer().isRegistered(sessionMBean));

		// cleanUp ends the session and must unregister its MBean.
		controller.cleanUp();
		assertFalse(ManagementFactory.getPlatformMBeanServer().isRegistered(sessionMBean));
	}

	@Test
	public void demoModeRefusesTheThirdSession() throws Exception
	{
		Handler handler = V7Handler.getFromSystemProperties("WebProcessKernel");
		// The first two sessions are granted; the third, on the same handler, must be refused.
		UniversalControllerFactory.createController("demo-1", handler, "tester", "127.0.0.1");
		UniversalControllerFactory.createController("demo-2", handler, "tester", "127.0.0.1");
		try
		{
			UniversalControllerFactory.createController("demo-3", handler, "tester", "127.0.0.1");
			fail("a third session in demo mode");
		}
		catch (ServerBusyException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("demo mode"));
		}
	}

	@Test
	public void theLicenceServerStandInRefusesEverySession() throws Exception
	{
		LicenceServer server = new LicenceServer(0, 0);
		try
		{
			// Pointing the licence server URL here makes the new controller ask this server, which
			// refuses; the @After method removes the override.
			SystemProperties.setOverrideValue("licenseserver.url", server.getUrl());
			UniversalControllerFactory.createController("licensed-1",
					V7Handler.getFromSystemProperties("WebProcessKernel"), "tester", "127.0.0.1");
			fail("a session the licence server did not grant");
		}
		catch (ServerBusyException e)
		{
			// refused
		}
		finally
		{
			// Stopped whether or not the controller was refused.
			server.stop();
		}
	}
}
