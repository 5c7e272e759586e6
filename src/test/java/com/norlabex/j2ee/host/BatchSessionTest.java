package com.norlabex.j2ee.host;

import static org.junit.Assert.assertEquals;

import com.norlabex.services.batchStarter.BatchProperties;
import com.norlabex.services.batchStarter.BatchStarterConnector;
import com.norlabex.services.batchStarter.StatefulURLCreator;
import com.norlabex.services.batchStarter.StatelessURLCreator;
import com.norlabex.systemProperties.SystemProperties;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A batch request to the batch acceptor of the running host, built as the command-line batch
 * starter builds it: the named process runs with the request's parameters, and the reply lists
 * its result fields as lines name=value.
 */
public class BatchSessionTest
{
	private static EmbeddedHost host;

	private static File jar;

	@BeforeClass
	public static void startHost() throws Exception
	{
		jar = File.createTempFile("release", ".jar");
		try (JarOutputStream out = HostRelease.open(jar, "BatchRelease", "Job"))
		{
			HostRelease.add(out, "KernelDeployment.xml", "<KernelDeploymentDescriptor initialProcessName=\"Test.Job.Greet\" eventCacheSize=\"5\"/>");
			HostRelease.add(out, "Test/Job/Greet.xml", "<PackageEntry><ProcessDefinition name=\"Greet\">"
					+ "<InstanceFields><StringField name=\"who\"/><StringField name=\"greeting\"/><StringField name=\"channel\"/></InstanceFields>"
					+ "<Parameter name=\"who\"/><Result name=\"greeting\"/><Result name=\"channel\"/>"
					+ "<OnEntryProcedure name=\"onEntry\" nested=\"true\"/><StartNode name=\"Start\"/></ProcessDefinition></PackageEntry>");
			HostRelease.add(out, "Test/Job/Greet/onEntry.xml", "<OnEntryProcedure name=\"onEntry\">"
					+ "greeting = \"Hello \" + who; channel = GTSystem.getClientRuntimeParam(\"channel\");</OnEntryProcedure>");
			// the stateless acceptor answers nothing: the process leaves its greeting in a setting
			HostRelease.add(out, "Test/Job/Note.xml", "<PackageEntry><ProcessDefinition name=\"Note\">"
					+ "<InstanceFields><StringField name=\"who\"/></InstanceFields><Parameter name=\"who\"/>"
					+ "<OnEntryProcedure name=\"onEntry\" nested=\"true\"/><StartNode name=\"Start\"/></ProcessDefinition></PackageEntry>");
			HostRelease.add(out, "Test/Job/Note/onEntry.xml", "<OnEntryProcedure name=\"onEntry\">"
					+ "GTSystem.setSystemProperty(\"test.note\", \"Hello \" + who + \" \" + GTSystem.getClientRuntimeParam(\"who\"));</OnEntryProcedure>");
		}
		// read by the host's release loader when the web module starts
		SystemProperties.setOverrideValue("kernel.releases.list", jar.getPath());
		SystemProperties.setOverrideValue("kernel.releases.default", "BatchRelease");
		host = HostRelease.start();
	}

	@AfterClass
	public static void stopHost() throws Exception
	{
		host.stop();
		SystemProperties.clearInstance();
		jar.delete();
	}

	@Test(timeout = 120000)
	public void batchRequestRunsTheProcessAndAnswersItsResults() throws Exception
	{
		StatefulURLCreator url = new StatefulURLCreator("localhost", String.valueOf(host.getHttpPort()), "Test.Job.Greet");
		// the JVM properties gtxBatchX=v of a starter; initialParams holds the process's parameters
		Properties properties = new Properties();
		properties.setProperty("gtxBatchinitialParams", "who=Ann");
		properties.setProperty("gtxBatchchannel", "nightly");
		url.appendParameters(new BatchProperties(properties).getProperties());
		List<String> results = new BatchStarterConnector(url.constructURL()).getResults();
		assertEquals(Arrays.asList("greeting=Hello Ann", "channel=nightly"), results);
	}

	@Test(timeout = 120000)
	public void statelessRequestRunsTheProcessWithItsParameters() throws Exception
	{
		StatelessURLCreator url = new StatelessURLCreator("localhost", String.valueOf(host.getHttpPort()), "Test.Job.Note");
		Properties properties = new Properties();
		properties.setProperty("gtxBatchinitialParams", "who=Ann");
		url.appendParameters(new BatchProperties(properties).getProperties());
		new BatchStarterConnector(url.constructURL()).getResults();
		// the parameters reach the process's fields and the session's runtime parameters
		assertEquals("Hello Ann Ann", SystemProperties.getValue("test.note"));
	}
}
