package com.norlabex.pk.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.comms.IDebuggerInterface;
import com.norlabex.common.comms.debugger.IDebuggerCommand;
import com.norlabex.common.comms.debugger.IDebuggerCommandReply;
import com.norlabex.common.comms.initialisation.ProcEngEJBInitVals;
import com.norlabex.common.interfaces.ILog;
import com.norlabex.common.kdi.events.EventSet;
import com.norlabex.common.kdi.events.InterruptedEvent;
import com.norlabex.common.kdi.locations.NavigationLocation;
import com.norlabex.common.kdi.requests.BreakpointRequest;
import com.norlabex.common.session.SessionData;
import com.norlabex.common.util.logging.BaseLog;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.j2ee.comms.initialisation.BusinessProcessInitialiser;
import com.norlabex.j2ee.utils.LogLevel;
import com.norlabex.pk.comms.workflow.ProcessEngineValues;
import com.norlabex.pk.ecmas.common.IKernelSession;
import com.norlabex.services.processKernelInvocation.impl.FakeSessionContext;
import com.norlabex.systemProperties.SystemProperties;
import com.soltedex.aspects.AspectManager;

import FESI.Data.ESValue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.After;
import org.junit.Test;

/**
 * A kernel session runs the initial process of a release the test makes: the child reference
 * instantiates the process, runs its entry procedure and its start node, and hands the process's
 * result fields to the session when the process ends.
 */
public class KernelSessionRunTest
{
	private File jar;

	private static void add(JarOutputStream out, String path, String xml) throws Exception
	{
		out.putNextEntry(new JarEntry(path));
		out.write(xml.getBytes("UTF-8"));
		out.closeEntry();
	}

	/** Runs Test.App.Calc, whose entry procedure is the given script, and returns its results. */
	private ESValue[] run(String onEntry) throws Exception
	{
		return run(onEntry, null);
	}

	private ESValue[] run(String onEntry, IDebuggerInterface debugger) throws Exception
	{
		SessionData.setSessionData(new SessionData());
		Locator.unsetInstance();
		jar = File.createTempFile("release", ".jar");
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().putValue("ExportedRelease", "RunRelease");
		manifest.getMainAttributes().putValue("CreationDate", "2024-01-01");
		manifest.getMainAttributes().putValue("ReleasedModules", "App");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest);
		add(out, "KernelDeployment.xml", "<KernelDeploymentDescriptor initialProcessName=\"Test.App.Calc\" eventCacheSize=\"5\"/>");
		add(out, "Test/App/Calc.xml", "<PackageEntry><ProcessDefinition name=\"Calc\">"
				+ "<InstanceFields><StringField name=\"answer\"/></InstanceFields><Result name=\"answer\"/>"
				+ "<OnEntryProcedure name=\"onEntry\" nested=\"true\"/><StartNode name=\"Start\"/><TopicScope/>"
				+ "</ProcessDefinition></PackageEntry>");
		add(out, "Test/App/Calc/onEntry.xml", "<OnEntryProcedure name=\"onEntry\">" + onEntry + "</OnEntryProcedure>");
		out.close();
		SystemProperties.setOverrideValue("kernel.releases.list", jar.getPath());
		new BusinessProcessInitialiser().initialiseFromSystemProperties();

		// The session is set up as the in-process invoker sets it up.
		IKernelSession session = KernelSessionFactory.getDefault().getInstance("run1");
		ProcEngEJBInitVals.KernelSessInitVals initVals = new ProcEngEJBInitVals.KernelSessInitVals();
		initVals.username = "SystemUser";
		initVals.clientRuntimeParams = new HashMap<>();
		session.init(initVals, "run1", "RunRelease", new FakeSessionContext());
		if (debugger != null)
		{
			KernelSession kernel = (KernelSession) session;
			kernel.setDebuggerInterface(debugger);
			kernel.setAllowsDebugging(true);
			kernel.getDebuggerSession().addBreakpointRequest(
					new BreakpointRequest(new NavigationLocation("Test.App.Calc", "StartNode[Calc]")));
		}
		session.reActivateInitialProcess("Test.App.Calc", new ProcessEngineValues());
		session.setBatch(true);
		session.start();
		assertFalse(session.isActive());
		return session.getFinalResultValues();
	}

	@After
	public void tearDown()
	{
		BusinessProcess.unloadRelease("RunRelease");
		BusinessProcess.deleteBusinessProcess();
		Locator.unsetInstance();
		SystemProperties.clearInstance();
		jar.delete();
	}

	@Test
	public void processRunsToItsEndAndReturnsItsResults() throws Exception
	{
		ESValue[] results = run("answer = \"\" + (6 * 7);");
		assertEquals(1, results.length);
		assertEquals("42", results[0].toString());
	}

	@Test
	public void unhandledScriptErrorEndsTheProcessWithTheFieldsSoFar() throws Exception
	{
		ESValue[] results = run("answer = \"before\"; noSuchFunction(); answer = \"after\";");
		assertEquals("before", results[0].toString());
	}

	@Test
	public void debuggerStopsAtABreakpointAndReportsTheStack() throws Exception
	{
		final List<EventSet> notifications = new ArrayList<EventSet>();
		IDebuggerInterface debugger = new IDebuggerInterface()
		{
			public IDebuggerCommand getNextDebuggerEvent()
			{
				// the debugger's answer to the stop: carry on
				return kdiSession -> {
					kdiSession.resume();
					return null;
				};
			}

			public void debuggerEventProcessed(IDebuggerCommand command, IDebuggerCommandReply reply)
			{
			}

			public void attachCreatedSession()
			{
			}

			public void sendDebuggerNotification(EventSet notification)
			{
				notifications.add(notification);
			}

			public void stopDebuggerThread()
			{
			}

			public void clear()
			{
			}
		};
		ESValue[] results = run("answer = \"done\";", debugger);
		assertEquals("done", results[0].toString());

		InterruptedEvent stop = null;
		for (EventSet set : notifications)
		{
			if (!set.getEvents().isEmpty() && set.getEvents().get(0) instanceof InterruptedEvent)
			{
				stop = (InterruptedEvent) set.getEvents().get(0);
			}
		}
		assertEquals(new NavigationLocation("Test.App.Calc", "StartNode[Calc]"), stop.getLocation());
		List stack = stop.getProcessStack();
		assertEquals(2, stack.size());
		assertTrue(stack.get(0).toString().endsWith("Calc(Test.App.Calc)"));
		assertEquals("StartNode[Calc]", stack.get(1));
	}

	@Test
	public void loggingAspectAddedFromAScriptRunsAroundAProcedure() throws Exception
	{
		SystemProperties.setOverrideValue("Kernel.aspects.enabled", "true");
		final List<String> entries = new ArrayList<String>();
		ILog log = ShipsLog.out;
		ShipsLog.out = new BaseLog()
		{
			public void makeEntry(LogLevel level, String msg)
			{
				entries.add(msg);
			}

			public void makeEntry(LogLevel level, String key, Object[] args, String pattern)
			{
			}

			public String getLogPath()
			{
				return null;
			}
		};
		ShipsLog.out.setThreshold("DEBUG");
		try
		{
			ESValue[] results = run("GTAspectManager.addAspect('**.GTList.add', 'com.soltedex.aspects.LoggingAspect', 'Enter,Leave');"
					+ " var l = new GTList(); l.add('x'); answer = '' + l.size();");
			assertEquals("1", results[0].toString());
		}
		finally
		{
			ShipsLog.out = log;
			AspectManager.defaultAspectManager.removeAllAspects();
		}
		List<String> aspectEntries = new ArrayList<String>();
		for (String entry : entries)
		{
			if (entry.startsWith("LoggingAspect")) aspectEntries.add(entry.replaceAll("[0-9]+ms", "Nms"));
		}
		assertEquals(2, aspectEntries.size());
		assertTrue(aspectEntries.get(0), aspectEntries.get(0).matches("LoggingAspect: Enter \\[.*GTList.add\\] has been invoked."));
		assertTrue(aspectEntries.get(1), aspectEntries.get(1).matches("LoggingAspect: Leave \\[.*GTList.add\\] has taken Nms to execute."));
	}
}
