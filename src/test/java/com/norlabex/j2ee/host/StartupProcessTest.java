package com.norlabex.j2ee.host;

import static org.junit.Assert.assertTrue;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.systemProperties.SystemProperties;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarOutputStream;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Test;

/**
 * The start-up processes named in kernel.startup.processes.list run when the host starts, in
 * their release once the release loader has loaded it: each writes its line to the log.
 */
public class StartupProcessTest
{
	private final List<String> lines = new CopyOnWriteArrayList<String>();

	/** Takes the lines of the general log. */
	private final AppenderSkeleton appender = new AppenderSkeleton()
	{
		@Override
		protected void append(LoggingEvent event)
		{
			lines.add(event.getRenderedMessage());
		}

		public boolean requiresLayout()
		{
			return false;
		}

		public void close()
		{
		}
	};

	private EmbeddedHost host;

	private File jar;

	private File bulk;

	@After
	public void stopHost() throws Exception
	{
		Logger.getLogger("com.norlabex.log.out").removeAppender(appender);
		if (host != null)
		{
			host.stop();
		}
		SystemProperties.clearInstance();
		jar.delete();
		bulk.delete();
	}

	@Test(timeout = 120000)
	public void startupProcessesRunInTheirReleaseAtStart() throws Exception
	{
		jar = File.createTempFile("release", ".jar");
		try (JarOutputStream out = HostRelease.open(jar, "StartupRelease", "Boot"))
		{
			for (String name : new String[] {"First", "Second"})
			{
				HostRelease.add(out, "Test/Boot/" + name + ".xml", "<PackageEntry><ProcessDefinition name=\"" + name + "\">"
						+ "<OnEntryProcedure name=\"onEntry\" nested=\"true\"/><StartNode name=\"Start\"/></ProcessDefinition></PackageEntry>");
				HostRelease.add(out, "Test/Boot/" + name + "/onEntry.xml", "<OnEntryProcedure name=\"onEntry\">"
						+ "GTSystem.logInfo(\"start-up " + name + " ran\");</OnEntryProcedure>");
			}
		}
		// a release listed first that takes seconds to load, so the start-up processes' release
		// loads well after the launcher starts
		bulk = File.createTempFile("bulk", ".jar");
		try (JarOutputStream out = HostRelease.open(bulk, "BulkRelease", "Bulk"))
		{
			for (int i = 0; i < 1000; i++)
			{
				HostRelease.add(out, "Test/Bulk/P" + i + ".xml", "<ProcessDefinition name=\"P" + i + "\"><StartNode name=\"Start\"/></ProcessDefinition>");
			}
		}
		SystemProperties.setOverrideValue("kernel.releases.list", bulk.getPath() + "," + jar.getPath());
		SystemProperties.setOverrideValue("kernel.startup.processes.list", "Test.Boot.First, Test.Boot.Second");
		SystemProperties.setOverrideValue("kernel.startup.processes.release.name", "StartupRelease");
		// the general log is set up before its lines are taken
		ShipsLog.out.asInfo("Starting the host with start-up processes");
		Logger.getLogger("com.norlabex.log.out").addAppender(appender);
		host = HostRelease.start();
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end && !lines.stream().anyMatch(line -> line.endsWith("start-up Second ran")))
		{
			Thread.sleep(200);
		}
		assertTrue(lines.stream().anyMatch(line -> line.endsWith("start-up First ran")));
		assertTrue(lines.stream().anyMatch(line -> line.endsWith("start-up Second ran")));
	}
}
