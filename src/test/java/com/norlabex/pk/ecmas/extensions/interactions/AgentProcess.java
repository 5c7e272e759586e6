package com.norlabex.pk.ecmas.extensions.interactions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.initialisation.ProcEngEJBInitVals;
import com.norlabex.common.session.SessionData;
import com.norlabex.j2ee.comms.ChannelProviderController;
import com.norlabex.j2ee.comms.initialisation.BusinessProcessInitialiser;
import com.norlabex.j2ee.components.ejb.GTProcessEngine;
import com.norlabex.pk.comms.workflow.ProcessEngineValues;
import com.norlabex.pk.ecmas.common.IKernelSession;
import com.norlabex.pk.nav.KernelSessionFactory;
import com.norlabex.services.processKernelInvocation.impl.FakeSessionContext;
import com.norlabex.systemProperties.SystemProperties;

/**
 * A kernel session running a release whose initial process is an agent's script: an entry
 * procedure, and an event procedure for each interaction manager event named (or built-in event,
 * named by its path), which first adds the event's name to the process's "seen" field. The process
 * ends once a procedure sets "done", and its result is what it has seen. The channel providers (and
 * the router and PBX controllers) post their events to the controllers, whose universal controller
 * queues them, as the program's does, on the one thread that runs the session.
 */
public class AgentProcess
{
	private static final String EVENTS = "GT.System.InternalObjects.GTInteractionManager.";

	public final IKernelSession session;
	public final ChannelProviderController controller;
	public final IUniversalController universal;
	public final GTProcessEngine engine;
	/** The session's thread; events that reach it after the process has ended are dropped, as by a closed session. */
	private final ExecutorService queue = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
			new ThreadPoolExecutor.DiscardPolicy());
	private final List<String> handled = new ArrayList<String>();
	private final File jar;

	private static void add(JarOutputStream out, String path, String xml) throws Exception
	{
		out.putNextEntry(new JarEntry(path));
		out.write(xml.getBytes("UTF-8"));
		out.closeEntry();
	}

	/** The events are given as name, procedure body, name, procedure body...; a body sees its event as "event". */
	public AgentProcess(String onEntry, String... events) throws Exception
	{
		SessionData.setSessionData(new SessionData());
		Locator.unsetInstance();
		jar = File.createTempFile("agent", ".jar");
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().putValue("ExportedRelease", "AgentRelease");
		manifest.getMainAttributes().putValue("ReleasedModules", "App");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest);
		add(out, "KernelDeployment.xml", "<KernelDeploymentDescriptor initialProcessName=\"Test.App.Agent\"/>");
		StringBuilder references = new StringBuilder();
		StringBuilder procedures = new StringBuilder();
		for (int i = 0; i < events.length; i += 2)
		{
			boolean builtIn = events[i].contains(".");
			String name = events[i].substring(events[i].lastIndexOf('.') + 1);
			String reference = "<EventDefinitionReference name=\"" + (builtIn ? "" : EVENTS) + events[i] + "\"/>";
			references.append(builtIn ? "" : reference);
			procedures.append("<EventProcedure>" + reference + "<Procedure name=\"on" + name + "\" nested=\"true\"/></EventProcedure>");
			add(out, "Test/App/Agent/on" + name + ".xml", "<Procedure name=\"on" + name + "\"><ObjectField name=\"event\"/>"
					+ "seen = seen + ' ' + '" + name + "';\n" + events[i + 1] + "</Procedure>");
		}
		add(out, "Test/App/Agent.xml", "<PackageEntry><ProcessDefinition name=\"Agent\">"
				+ "<InstanceFields><StringField name=\"seen\"/><BooleanField name=\"done\"/></InstanceFields><Result name=\"seen\"/>"
				+ "<TopicNode name=\"Agent\"><TypeDefinitionReference name=\"GT.Runtime.Topics.InteractionManager\"/></TopicNode>"
				+ "<UmbrellaTopicSubscription><Referenceable name=\"Agent\"/>" + references + "</UmbrellaTopicSubscription>"
				+ procedures + "<OnEntryProcedure name=\"onEntry\" nested=\"true\"/><StartNode name=\"Start\"/>"
				+ "<Transition><StartNodeReference/><Condition>done</Condition><EndNodeReference/></Transition>"
				+ "</ProcessDefinition></PackageEntry>");
		add(out, "Test/App/Agent/onEntry.xml", "<OnEntryProcedure name=\"onEntry\">seen = '';\n" + onEntry + "</OnEntryProcedure>");
		out.close();
		SystemProperties.setOverrideValue("kernel.releases.list", jar.getPath());
		new BusinessProcessInitialiser().initialiseFromSystemProperties();
		session = KernelSessionFactory.getDefault().getInstance("agent1");
		ProcEngEJBInitVals.KernelSessInitVals initVals = new ProcEngEJBInitVals.KernelSessInitVals();
		initVals.username = "SystemUser";
		initVals.clientRuntimeParams = new HashMap<>();
		session.init(initVals, "agent1", "AgentRelease", new FakeSessionContext());
		// the engine bean hands topic and built-in events to its kernel session
		engine = (GTProcessEngine) Proxy.newProxyInstance(GTProcessEngine.class.getClassLoader(),
				new Class[] {GTProcessEngine.class}, (proxy, method, args) -> {
					String event;
					if (method.getName().equals("postBuiltInEvent"))
					{
						session.postBuiltInEvent((String) args[0], (Map) args[1]);
						event = (String) args[0];
					}
					else
					{
						assertEquals("postTopicEvent", method.getName());
						session.postTopicEvent((String) args[0], (String) args[1], (Map) args[2]);
						event = (String) args[1];
					}
					synchronized (handled)
					{
						handled.add(event.substring(event.lastIndexOf('.') + 1));
						handled.notifyAll();
					}
					return null;
				});
		universal = (IUniversalController) Proxy.newProxyInstance(IUniversalController.class.getClassLoader(),
				new Class[] {IUniversalController.class}, (proxy, method, args) -> {
					if (method.getName().equals("getSessionID"))
					{
						return "agent1";
					}
					assertTrue(method.getName(), method.getName().matches("handle(PublishEventToTopic|Router|PBX)Event"));
					IEvent event = (IEvent) args[0];
					queue.execute(() -> {
						try
						{
							event.getEventProcessor().processEvent(event);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					});
					return null;
				});
		controller = new ChannelProviderController(universal, engine);
	}

	/** Has the stand-in switch open its control port on a free port when it is next used, and returns the port. */
	public static int openSwitchControlPort() throws IOException
	{
		try (ServerSocket free = new ServerSocket(0))
		{
			SystemProperties.setOverrideValue("standin.switch.port", String.valueOf(free.getLocalPort()));
			return free.getLocalPort();
		}
	}

	/** Starts the process, and waits until its entry procedure has run on the session's thread. */
	public void start() throws Exception
	{
		queue.submit(() -> {
			session.reActivateInitialProcess("Test.App.Agent", new ProcessEngineValues());
			session.start();
		}).get();
	}

	/** Waits until the process has been given the event. */
	public void awaitHandled(String event) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 10000;
		synchronized (handled)
		{
			while (!handled.contains(event))
			{
				if (System.currentTimeMillis() > end)
				{
					fail("no " + event + " in " + handled);
				}
				handled.wait(100);
			}
		}
	}

	/** Waits until the process has ended, and returns what it has seen. */
	public String awaitEnd() throws Exception
	{
		long end = System.currentTimeMillis() + 10000;
		while (queue.submit(() -> session.isActive()).get())
		{
			if (System.currentTimeMillis() > end)
			{
				fail("the process is still running, having been given " + handled);
			}
			Thread.sleep(50);
		}
		String seen = queue.submit(() -> session.getFinalResultValues()[0].toString()).get().trim();
		queue.execute(session::cleanup);
		queue.shutdown();
		queue.awaitTermination(5, TimeUnit.SECONDS);
		BusinessProcess.unloadRelease("AgentRelease");
		BusinessProcess.deleteBusinessProcess();
		Locator.unsetInstance();
		jar.delete();
		return seen;
	}
}
