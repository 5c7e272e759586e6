/*
 * Starts one embedded host for the whole class from a temporary release jar holding two unit-test
 * processes, then drives it four ways: HTTP requests to the test-suite acceptor, a separate
 * debugging-tool process, a raw socket on the debug channel, and a separate stand-alone suite
 * process. The static host, jar and debugPort are set in startHost before any test and released in
 * stopHost, so every test shares the same host, release and property overrides.
 */
package com.norlabex.j2ee.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norlabex.common.comms.debugger.IDebuggerCommandReply;
import com.norlabex.common.kdi.IKdiSession;
import com.norlabex.common.kdi.events.EventSet;
import com.norlabex.common.kdi.events.InterruptedEvent;
import com.norlabex.debug.command.NavigationCommand;
import com.norlabex.systemProperties.SystemProperties;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.FutureTask;
import java.util.jar.JarOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The unit-test acceptor of the running host runs a release's test process, which asserts
 * something true and then something false, and answers with the JUnit XML of its assertions; the
 * stand-alone suite runs it from the command line through the host's beans, and a debugging tool
 * joins a run through the host's debug channel.
 */
public class UnitTestSuiteTest
{
	private static EmbeddedHost host;

	private static File jar;

	private static int debugPort;

	@BeforeClass
	public static void startHost() throws Exception
	{
		jar = File.createTempFile("release", ".jar");
		try (JarOutputStream out = HostRelease.open(jar, "SuiteRelease", "App"))
		{
			// The deployment descriptor names Test.App.Check as the release's initial process.
			HostRelease.add(out, "KernelDeployment.xml", "<KernelDeploymentDescriptor initialProcessName=\"Test.App.Check\" eventCacheSize=\"5\"/>");
			HostRelease.add(out, "Test/App/Check.xml", "<PackageEntry><UnitTestProcess name=\"Check\">"
					+ "<OnEntryProcedure name=\"onEntry\" nested=\"true\"/><StartNode name=\"Start\"/></UnitTestProcess></PackageEntry>");
			// The first assertion holds and the second fails with the message "sum is wrong",
			// which the JUnit and stand-alone tests look for as one failure.
			HostRelease.add(out, "Test/App/Check/onEntry.xml", "<OnEntryProcedure name=\"onEntry\">"
					+ "assertTrue(1 + 1 == 2); assertTrue(1 + 1 == 3, \"sum is wrong\");</OnEntryProcedure>");
			HostRelease.add(out, "Test/App/Debug.xml", "<PackageEntry><UnitTestProcess name=\"Debug\">"
					+ "<OnEntryProcedure name=\"onEntry\" nested=\"true\"/><StartNode name=\"Start\"/></UnitTestProcess></PackageEntry>");
			HostRelease.add(out, "Test/App/Debug/onEntry.xml", "<OnEntryProcedure name=\"onEntry\">var a = 2;\na = a * 3;\n"
					+ "assertTrue(a == 6);</OnEntryProcedure>");
		}
		// Port 0 makes the system choose a free port, and closing the socket at the end of the
		// block leaves that port free for the host's debug channel.
		try (ServerSocket socket = new ServerSocket(0))
		{
			debugPort = socket.getLocalPort();
		}
		// the debug channel opens when the web module starts
		SystemProperties.setOverrideValue("kernel.debugger.port", String.valueOf(debugPort));
		// read by the host's release loader when the web module starts
		SystemProperties.setOverrideValue("kernel.releases.list", jar.getPath());
		// Matches the release name given to HostRelease.open above.
		SystemProperties.setOverrideValue("kernel.releases.default", "SuiteRelease");
		// Started only after the overrides are set, since the host reads them as it starts.
		host = HostRelease.start();
	}

	@AfterClass
	public static void stopHost() throws Exception
	{
		host.stop();
		// Drops the overrides so later test classes in the same JVM do not see them.
		SystemProperties.clearInstance();
		jar.delete();
	}

	@Test(timeout = 120000)
	public void junitOutputCountsTheAssertionsOfTheTestProcess() throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + host.getHttpPort()
				+ "/GTConnect/TestSuiteAcceptor?gtxInitialProcess=Test.App.Check&output=junit").openConnection();
		// Sixty seconds, well inside the test's two-minute timeout, so a stalled run fails on the
		// read rather than on the timeout.
		c.setReadTimeout(60000);
		assertEquals(200, c.getResponseCode());
		String xml;
		try (InputStream in = c.getInputStream())
		{
			xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// one testsuite document per test process as it completes, the suite's runner last
		Matcher suite = Pattern.compile("<testsuite errors=\"(\\d+)\" failures=\"(\\d+)\"[^>]*name=\"Test\"[^>]*>\\s*"
				+ "<testcase classname=\"Test.App.Check\"[^>]*>\\s*<failure message=\"sum is wrong").matcher(xml);
		assertTrue(xml, suite.find());
		// the true assertion passed, the false one failed and ended the process, and nothing erred
		assertEquals("0", suite.group(1));
		assertEquals("1", suite.group(2));
	}

	@Test(timeout = 120000)
	public void infoPageIsServedAsHtml() throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + host.getHttpPort()
				+ "/GTConnect/TestSuiteAcceptor").openConnection();
		assertEquals(200, c.getResponseCode());
		// String.valueOf turns a missing content type into "null", so the check fails with a
		// message instead of a NullPointerException.
		assertTrue(String.valueOf(c.getContentType()), String.valueOf(c.getContentType()).startsWith("text/html"));
	}

	@Test(timeout = 120000)
	public void debuggingToolStopsAtItsBreakpointStepsAndReadsAVariable() throws Exception
	{
		Process tool = HostRelease.launch(null, "standin.debugger.DebugTool", "localhost", String.valueOf(host.getHttpPort()),
				String.valueOf(debugPort), "Test.App.Debug", "Test.App.Debug.onEntry", "2", "a");
		// Reads the tool's output until it exits, before waitFor takes its exit code.
		String output = new String(tool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(output, 0, tool.waitFor());
		// stopped before line 2 ran, then after it
		assertTrue(output, output.contains("breakpoint at Test.App.Debug.onEntry:2\nstepped to Test.App.Debug.onEntry:3\na = 6\n"));
		assertTrue(output, output.contains("<testcase classname=\"Test.App.Debug\" name=\"test\""));
	}

	/** Any object but a debugger command; notes whether it was read. */
	static class NotACommand implements Serializable
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Volatile because the object may be read on a host thread while the test thread checks
		 * the flag.
		 */
		static volatile boolean read;

		/**
		 * Runs only if the receiving stream deserializes this object, which is what the assertion
		 * after the channel closes checks.
		 */
		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
		{
			in.defaultReadObject();
			read = true;
		}
	}

	static class Resume extends NavigationCommand
	{
		private static final long serialVersionUID = 1L;

		@Override
		public IDebuggerCommandReply processDebugRequest(IKdiSession session)
		{
			session.resume();
			return null;
		}
	}

	@Test(timeout = 120000)
	public void debugChannelReadsNoObjectButDebuggerCommands() throws Exception
	{
		final String acceptor = "http://localhost:" + host.getHttpPort() + "/GTConnect/TestSuiteAcceptor";
		HttpURLConnection info = (HttpURLConnection) new URL(acceptor).openConnection();
		// Keeps only the name=value part of the first cookie; its value later ties the debug
		// channel to this HTTP session.
		final String cookie = info.getHeaderField("Set-Cookie").split(";")[0];
		info.getInputStream().close();
		// The debug run does not answer until a tool joins and resumes it, so the request runs on
		// its own thread and its answer is collected with run.get.
		FutureTask<String> run = new FutureTask<String>(() -> {
			HttpURLConnection c = (HttpURLConnection) new URL(acceptor + "?debug=true&output=junit&gtxInitialProcess=Test.App.Debug").openConnection();
			c.setRequestProperty("Cookie", cookie);
			try (InputStream answer = c.getInputStream())
			{
				return new String(answer.readAllBytes(), StandardCharsets.UTF_8);
			}
		});
		new Thread(run).start();
		try (Socket channel = new Socket("localhost", debugPort))
		{
			ObjectOutputStream out = new ObjectOutputStream(channel.getOutputStream());
			out.writeUTF(cookie.substring(cookie.indexOf('=') + 1));
			out.flush();
			// Opened after the flush because this constructor blocks reading the host's stream
			// header.
			ObjectInputStream in = new ObjectInputStream(channel.getInputStream());
			// the session stops when the tool has joined
			while (!(((EventSet) in.readObject()).getEvents().get(0) instanceof InterruptedEvent))
			{
			}
			out.writeObject(new NotACommand());
			out.flush();
			try
			{
				// the channel closes on anything but a command
				while (true)
				{
					// Reads until an IOException shows the host has closed the channel.
					in.readObject();
				}
			}
			catch (IOException closed)
			{
			}
		}
		assertFalse(NotACommand.read);
		// a tool that joins again still has its commands read
		try (Socket channel = new Socket("localhost", debugPort))
		{
			ObjectOutputStream out = new ObjectOutputStream(channel.getOutputStream());
			out.writeUTF(cookie.substring(cookie.indexOf('=') + 1));
			// A plain command on a fresh connection resumes the stopped session, letting the
			// pending HTTP run finish.
			out.writeObject(new Resume());
			out.flush();
			// Blocks until the run's JUnit answer arrives.
			String output = run.get();
			assertTrue(output, output.contains("<testcase classname=\"Test.App.Debug\" name=\"test\""));
		}
	}

	@Test(timeout = 120000)
	public void standAloneSuiteOutsideTheHostPrintsItsCounts() throws Exception
	{
		// the first two arguments are not read
		Process suite = HostRelease.launch(host, "com.norlabex.testSuite.StandAloneUnitTestSuite", "-", "-", "Test.App.Check");
		String output = new String(suite.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(output, 0, suite.waitFor());
		// Executed 2 is the sum of Succeeded 1 and Failed 1.
		assertTrue(output, output.contains("UnitTestProcess: Test.App.Check: TEST FAILED\nAssertions: 0\nAssertions Executed: 2\n"
				+ "Assertions Succeeded: 1\nAssertions Failed: 1\nFailure Details: 1\nReason: sum is wrong"));
	}
}
