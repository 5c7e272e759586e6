package com.norlabex.j2ee.host;

import static org.junit.Assert.assertEquals;

import com.norlabex.pk.nav.KernelProperties;
import com.norlabex.services.batchStarter.BatchProperties;
import com.norlabex.services.batchStarter.BatchStarterConnector;
import com.norlabex.services.batchStarter.StatefulURLCreator;
import com.norlabex.systemProperties.SystemProperties;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A change announced to the hot-update acceptor of the running host reaches the loaded release
 * through the hot-update session: once a process is announced deleted, a new batch request no
 * longer runs it; once a process rewritten in the release jar is announced changed, a new batch
 * request runs its new definition and script.
 */
public class HotUpdateTest
{
	private static EmbeddedHost host;

	private static File jar;

	@BeforeClass
	public static void startHost() throws Exception
	{
		jar = File.createTempFile("release", ".jar");
		writeRelease("<Result name=\"greeting\"/>", "greeting = \"Hi \" + who;");
		// read by the host's release loader when the web module starts
		SystemProperties.setOverrideValue("kernel.releases.list", jar.getPath());
		SystemProperties.setOverrideValue("kernel.releases.default", "HotRelease");
		SystemProperties.setOverrideValue("kernel.repository.hotupdates", "true");
		// the kernel keeps the flag once read
		KernelProperties.reset();
		host = HostRelease.start();
	}

	/** The release: Greet, and Hi with the given results and entry script. */
	private static void writeRelease(String hiResults, String hiEntry) throws Exception
	{
		try (JarOutputStream out = HostRelease.open(jar, "HotRelease", "Job"))
		{
			HostRelease.add(out, "KernelDeployment.xml", "<KernelDeploymentDescriptor initialProcessName=\"Test.Job.Greet\" eventCacheSize=\"5\"/>");
			String fields = "<InstanceFields><StringField name=\"who\"/><StringField name=\"greeting\"/><StringField name=\"mood\"/></InstanceFields><Parameter name=\"who\"/>";
			String entry = "<OnEntryProcedure name=\"onEntry\" nested=\"true\"/><StartNode name=\"Start\"/></ProcessDefinition></PackageEntry>";
			HostRelease.add(out, "Test/Job/Greet.xml", "<PackageEntry><ProcessDefinition name=\"Greet\">" + fields + "<Result name=\"greeting\"/>" + entry);
			HostRelease.add(out, "Test/Job/Greet/onEntry.xml", "<OnEntryProcedure name=\"onEntry\">greeting = \"Hello \" + who;</OnEntryProcedure>");
			HostRelease.add(out, "Test/Job/Hi.xml", "<PackageEntry><ProcessDefinition name=\"Hi\">" + fields + hiResults + entry);
			HostRelease.add(out, "Test/Job/Hi/onEntry.xml", "<OnEntryProcedure name=\"onEntry\">" + hiEntry + "</OnEntryProcedure>");
		}
	}

	@AfterClass
	public static void stopHost() throws Exception
	{
		host.stop();
		SystemProperties.clearInstance();
		KernelProperties.reset();
		jar.delete();
	}

	private static List<String> greet() throws Exception
	{
		return run("Test.Job.Greet");
	}

	private static List<String> run(String process) throws Exception
	{
		StatefulURLCreator url = new StatefulURLCreator("localhost", String.valueOf(host.getHttpPort()), process);
		Properties properties = new Properties();
		properties.setProperty("gtxBatchinitialParams", "who=Ann");
		url.appendParameters(new BatchProperties(properties).getProperties());
		return new BatchStarterConnector(url.constructURL()).getResults();
	}

	@Test(timeout = 120000)
	public void processAnnouncedDeletedIsNoLongerRun() throws Exception
	{
		assertEquals(Arrays.asList("greeting=Hello Ann"), greet());

		announce("/Test/Job/Greet.xml", 1);
		// the acceptor answers first; the hot-update session takes the change from its queue
		List<String> results = greet();
		for (int i = 0; i < 100 && !results.isEmpty(); i++)
		{
			Thread.sleep(200);
			results = greet();
		}
		assertEquals(Collections.emptyList(), results);
	}

	@Test(timeout = 120000)
	public void processRewrittenInItsJarAndAnnouncedChangedRunsItsNewText() throws Exception
	{
		assertEquals(Arrays.asList("greeting=Hi Ann"), run("Test.Job.Hi"));

		writeRelease("<Result name=\"greeting\"/><Result name=\"mood\"/>", "greeting = \"Hey \" + who; mood = \"glad\";");
		announce("/Test/Job/Hi.xml", 0);
		announce("/Test/Job/Hi/onEntry.xml", 0);
		List<String> changed = Arrays.asList("greeting=Hey Ann", "mood=glad");
		List<String> results = run("Test.Job.Hi");
		for (int i = 0; i < 100 && !results.equals(changed); i++)
		{
			Thread.sleep(200);
			results = run("Test.Job.Hi");
		}
		assertEquals(changed, results);
	}

	private static void announce(String uri, int change) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + host.getHttpPort()
				+ "/GTConnect/HotUpdateAcceptor?uri=" + uri + "&change=" + change).openConnection();
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream())
		{
			in.readAllBytes();
		}
	}
}
