/*
 * One embedded host serves the whole class: startHost writes a release jar of three processes,
 * makes a self-signed PKCS12 key with keytool, writes container settings for an HTTPS port and
 * starts the host, which reads these files and overrides when it starts. Each test builds a batch
 * URL as a starter would and reads the reply through BatchStarterConnector. Greet echoes a
 * parameter and a runtime parameter, Id reports its session ID, and Note records its greeting in a
 * setting. stopHost stops the host before deleting the files.
 */
package com.norlabex.j2ee.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norlabex.services.batchStarter.BatchProperties;
import com.norlabex.services.batchStarter.BatchStarterConnector;
import com.norlabex.services.batchStarter.SecureURLCreator;
import com.norlabex.services.batchStarter.StatefulURLCreator;
import com.norlabex.services.batchStarter.StatelessURLCreator;
import com.norlabex.systemProperties.SystemProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A batch request to the batch acceptor of the running host, built as the command-line batch
 * starter builds it: the named process runs with the request's parameters, and the reply lists
 * its result fields as lines name=value. The secure starter's request reaches the host's HTTPS
 * port, the stateless starter's the stateless acceptor. With the session ID generator running,
 * sessions take their IDs from it.
 */
public class BatchSessionTest
{
	private static EmbeddedHost host;

	private static File jar;

	/**
	 * Holds the host's key and also serves the secure test as its trust store, since the
	 * certificate is self-signed.
	 */
	private static File keystore;

	private static File settings;

	/**
	 * Picked before the host starts, for both the container settings and the secure test's URL.
	 */
	private static int httpsPort;

	@BeforeClass
	public static void startHost() throws Exception
	{
		jar = File.createTempFile("release", ".jar");
		try (JarOutputStream out = HostRelease.open(jar, "BatchRelease", "Job"))
		{
			HostRelease.add(out, "KernelDeployment.xml", "<KernelDeploymentDescriptor initialProcessName=\"Test.Job.Greet\" eventCacheSize=\"5\"/>");
			// Greet takes who as its parameter and declares greeting, then channel, as results;
			// the tests expect the reply lines in that order.
			HostRelease.add(out, "Test/Job/Greet.xml", "<PackageEntry><ProcessDefinition name=\"Greet\">"
					+ "<InstanceFields><StringField name=\"who\"/><StringField name=\"greeting\"/><StringField name=\"channel\"/></InstanceFields>"
					+ "<Parameter name=\"who\"/><Result name=\"greeting\"/><Result name=\"channel\"/>"
					+ "<OnEntryProcedure name=\"onEntry\" nested=\"true\"/><StartNode name=\"Start\"/></ProcessDefinition></PackageEntry>");
			// channel comes from the session's client runtime parameter of that name, which only
			// the first test sends, so the secure test expects the text null.
			HostRelease.add(out, "Test/Job/Greet/onEntry.xml", "<OnEntryProcedure name=\"onEntry\">"
					+ "greeting = \"Hello \" + who; channel = GTSystem.getClientRuntimeParam(\"channel\");</OnEntryProcedure>");
			HostRelease.add(out, "Test/Job/Id.xml", "<PackageEntry><ProcessDefinition name=\"Id\">"
					+ "<InstanceFields><StringField name=\"id\"/></InstanceFields><Result name=\"id\"/>"
					+ "<OnEntryProcedure name=\"onEntry\" nested=\"true\"/><StartNode name=\"Start\"/></ProcessDefinition></PackageEntry>");
			HostRelease.add(out, "Test/Job/Id/onEntry.xml", "<OnEntryProcedure name=\"onEntry\">id = GTSystem.getSessionID();</OnEntryProcedure>");
			// the stateless acceptor answers nothing: the process leaves its greeting in a setting
			HostRelease.add(out, "Test/Job/Note.xml", "<PackageEntry><ProcessDefinition name=\"Note\">"
					+ "<InstanceFields><StringField name=\"who\"/></InstanceFields><Parameter name=\"who\"/>"
					+ "<OnEntryProcedure name=\"onEntry\" nested=\"true\"/><StartNode name=\"Start\"/></ProcessDefinition></PackageEntry>");
			// The setting records who from the process field and again from the runtime parameter
			// of the same name, separated by a space.
			HostRelease.add(out, "Test/Job/Note/onEntry.xml", "<OnEntryProcedure name=\"onEntry\">"
					+ "GTSystem.setSystemProperty(\"test.note\", \"Hello \" + who + \" \" + GTSystem.getClientRuntimeParam(\"who\"));</OnEntryProcedure>");
		}
		// read by the host's release loader when the web module starts
		SystemProperties.setOverrideValue("kernel.releases.list", jar.getPath());
		SystemProperties.setOverrideValue("kernel.releases.default", "BatchRelease");
		// an HTTPS port too, with a key made as the README says and named, as there, relative to the
		// folder the host starts in
		keystore = File.createTempFile("host", ".p12", new File("target"));
		// createTempFile only reserves a unique name in target; the empty file is removed so
		// keytool creates the keystore there itself.
		keystore.delete();
		// The subject alternative name dns:localhost matches the host the secure test connects to,
		// which HTTPS host name checking needs; store and key passwords are the same, as the
		// settings give only one.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "host",
				"-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "san=dns:localhost", "-storetype", "PKCS12",
				"-keystore", keystore.getPath(), "-storepass", "secret", "-keypass", "secret").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		try (ServerSocket socket = new ServerSocket(0))
		{
			httpsPort = socket.getLocalPort();
		}
		settings = File.createTempFile("tomee", ".properties");
		Files.write(settings.toPath(), Arrays.asList("ssl=true", "sslProtocol=TLS", "https=" + httpsPort,
				"keystoreFile=" + keystore.getPath(), "keystorePass=secret", "keystoreType=PKCS12"));
		// Read when the host starts, so it must be set first; stopHost clears it.
		System.setProperty("tomee.embedded.configuration", settings.getPath());
		host = HostRelease.start();
	}

	@AfterClass
	public static void stopHost() throws Exception
	{
		host.stop();
		System.clearProperty("tomee.embedded.configuration");
		SystemProperties.clearInstance();
		jar.delete();
		keystore.delete();
		settings.delete();
	}

	@Test(timeout = 120000)
	public void batchRequestRunsTheProcessAndAnswersItsResults() throws Exception
	{
		StatefulURLCreator url = new StatefulURLCreator("localhost", String.valueOf(host.getHttpPort()), "Test.Job.Greet");
		// the JVM properties gtxBatchX=v of a starter; initialParams holds the process's parameters
		Properties properties = new Properties();
		properties.setProperty("gtxBatchinitialParams", "who=Ann");
		// Any other gtxBatch name reaches the process as a client runtime parameter; Greet's
		// script reads channel back as nightly.
		properties.setProperty("gtxBatchchannel", "nightly");
		url.appendParameters(new BatchProperties(properties).getProperties());
		List<String> results = new BatchStarterConnector(url.constructURL()).getResults();
		assertEquals(Arrays.asList("greeting=Hello Ann", "channel=nightly"), results);
	}

	@Test(timeout = 120000)
	public void secureRequestRunsTheProcessOverTheHostsHttpsPort() throws Exception
	{
		KeyStore trusted = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore))
		{
			trusted.load(in, "secret".toCharArray());
		}
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(trusted);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, trust.getTrustManagers(), null);
		// The default socket factory is JVM-wide, so it is saved here and put back in finally,
		// leaving other HTTPS connections unaffected.
		SSLSocketFactory previous = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		try
		{
			SecureURLCreator url = new SecureURLCreator("localhost", String.valueOf(httpsPort), "Test.Job.Greet");
			// The value who=Bob is percent-encoded so its equals sign does not end the
			// initialParams parameter.
			url.appendParameter("initialParams=who%3DBob");
			assertEquals("https", url.constructURL().getProtocol());
			// No channel parameter is sent, so the script's lookup yields null and its text is
			// null.
			assertEquals(Arrays.asList("greeting=Hello Bob", "channel=null"), new BatchStarterConnector(url.constructURL()).getResults());
		}
		finally
		{
			HttpsURLConnection.setDefaultSSLSocketFactory(previous);
		}
	}

	/**
	 * Reads the merged output until a line starts with the prefix; if the stream ends first, the
	 * null line fails the assertion with all lines seen as its message, and a silent process
	 * blocks until the test's timeout.
	 */
	private static void awaitLine(Process process, String start) throws Exception
	{
		BufferedReader lines = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		StringBuilder seen = new StringBuilder();
		for (String line = lines.readLine(); line == null || !line.startsWith(start); line = lines.readLine())
		{
			assertTrue(seen.toString(), line != null);
			seen.append(line).append('\n');
		}
	}

	@Test(timeout = 120000)
	public void sessionsTakeTheirIDsFromTheRunningGenerator() throws Exception
	{
		int port;
		try (ServerSocket socket = new ServerSocket(0))
		{
			port = socket.getLocalPort();
		}
		// the served ORB's COS naming service, and the generator registered in it
		Process names = HostRelease.launch(null, "com.sun.corba.ee.impl.naming.cosnaming.TransientNameServer", "-ORBInitialPort", String.valueOf(port));
		Process generator = null;
		try
		{
			// The generator registers itself in the naming service, so it is launched only after
			// that service prints its ready line.
			awaitLine(names, "Ready.");
			generator = HostRelease.launch(null, "com.norlabex.services.sessionIDGenerator.SessionIDGenerator",
					"-directoryHost", "localhost", "-directoryPort", String.valueOf(port));
			// Waiting for the started line, which names the naming service's port, keeps the batch
			// request from being sent before the generator is up.
			awaitLine(generator, "GTSessionIDGeneratorService started on host:localhost and port: " + port);
			// These overrides point the kernel's naming lookups at the naming service over IIOP
			// and turn the generator on for new sessions.
			SystemProperties.setOverrideValue("kernel.j2ee.container", "sunone");
			SystemProperties.setOverrideValue("kernel.rmi.initial.context.factory", "org.glassfish.jndi.cosnaming.CNCtxFactory");
			SystemProperties.setOverrideValue("kernel.rmi.provider.url", "iiop://localhost:" + port);
			SystemProperties.setOverrideValue("session.id.generator.enabled", "true");
			StatefulURLCreator url = new StatefulURLCreator("localhost", String.valueOf(host.getHttpPort()), "Test.Job.Id");
			List<String> results = new BatchStarterConnector(url.constructURL()).getResults();
			// the generator's first number, after its host and port, then a random part
			assertTrue(results.toString(), results.get(0).matches("id=localhost:" + port + ":-9223372036854775808:[0-9a-v]+"));
		}
		finally
		{
			// Switched off again whatever the result, so later tests in this host do not depend on
			// the processes stopped below.
			SystemProperties.setOverrideValue("session.id.generator.enabled", "false");
			names.destroy();
			if (generator != null)
			{
				generator.destroy();
			}
		}
	}

	@Test(timeout = 120000)
	public void statelessRequestRunsTheProcessWithItsParameters() throws Exception
	{
		StatelessURLCreator url = new StatelessURLCreator("localhost", String.valueOf(host.getHttpPort()), "Test.Job.Note");
		Properties properties = new Properties();
		properties.setProperty("gtxBatchinitialParams", "who=Ann");
		url.appendParameters(new BatchProperties(properties).getProperties());
		// The reply is still read, so the request has completed before the setting is checked.
		new BatchStarterConnector(url.constructURL()).getResults();
		// the parameters reach the process's fields and the session's runtime parameters
		assertEquals("Hello Ann Ann", SystemProperties.getValue("test.note"));
	}
}
