/*
 * Runs a scripted process in a kernel session against an Asterisk manager server in this VM, and
 * checks both what the process's procedures see and which actions reach the switch. startServer
 * points the PBX settings at that server. run builds a release jar from inline XML, loads it and
 * wires the session to a PBXController whose engine and universal controller are reflective
 * proxies. It then raises switch events and drains the queued PBX events on the test thread until
 * the session goes inactive. tearDown closes the server and clears the release, locator and
 * property overrides, so the next test loads everything afresh.
 */
package com.norlabex.pk.ecmas.extensions.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.After;
import org.junit.Test;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.initialisation.ProcEngEJBInitVals;
import com.norlabex.common.session.SessionData;
import com.norlabex.j2ee.comms.PBXController;
import com.norlabex.j2ee.comms.PBXInterface;
import com.norlabex.j2ee.comms.initialisation.BusinessProcessInitialiser;
import com.norlabex.j2ee.components.ejb.GTProcessEngine;
import com.norlabex.pbx.asterisk.AsteriskPBX;
import com.norlabex.pk.comms.workflow.ProcessEngineValues;
import com.norlabex.pk.ecmas.common.IKernelSession;
import com.norlabex.pk.ecmas.extensions.interactions.AgentProcess;
import com.norlabex.pk.nav.KernelSessionFactory;
import com.norlabex.services.processKernelInvocation.impl.FakeSessionContext;
import com.norlabex.systemProperties.SystemProperties;

import standin.ControlPort;
import standin.asterisk.ManagerServer;
import standin.rmi.InVmPortableRemoteObject;

/**
 * A process drives the PBX through GTPBX against the Asterisk Manager-interface stand-in: its entry
 * procedure registers, a refusal reaches its CommandException handler, and a connected call reaches its
 * GTPBX.Established event procedure, which holds, redirects and clears it; an inbound call placed
 * from outside on the stand-in's control port reaches its Established, Held and CallCleared events
 * as the process holds and clears it.
 */
public class GTPBXScriptTest
{
	/**
	 * Set by startServer; tearDown closes it without a null check, so every test calls
	 * startServer, directly or through run.
	 */
	private ManagerServer server;
	/**
	 * Only run creates the jar; the inbound test never does, which is why tearDown checks for null
	 * before deleting.
	 */
	private File jar;

	@After
	public void tearDown() throws Exception
	{
		server.close();
		if (jar != null)
		{
			jar.delete();
		}
		// Unloads the release named in run's manifest and drops the global process, locator and
		// overrides, so the next initialiseFromSystemProperties starts with nothing loaded.
		BusinessProcess.unloadRelease("PhoneRelease");
		BusinessProcess.deleteBusinessProcess();
		Locator.unsetInstance();
		SystemProperties.clearInstance();
	}

	/**
	 * Port 0 lets the server take any free port; the port it actually bound is read back into
	 * routing.pbx.port so AsteriskPBX connects to this server. putIfAbsent keeps any remote-object
	 * class already configured.
	 */
	private void startServer() throws Exception
	{
		// the PBX interface the controller exports to the engine stays in this VM, as in the host
		System.getProperties().putIfAbsent("javax.rmi.CORBA.PortableRemoteObjectClass", InVmPortableRemoteObject.class.getName());
		// The login the entry procedure sends is checked against these credentials; run("wrong")
		// relies on the mismatch to provoke the refusal.
		server = new ManagerServer(0, "admin", "secret");
		SystemProperties.setOverrideValue("routing.pbx.class", AsteriskPBX.class.getName());
		SystemProperties.setOverrideValue("routing.pbx.server", "localhost");
		SystemProperties.setOverrideValue("routing.pbx.port", String.valueOf(server.getPort()));
	}

	/** Runs the process, whose entry procedure registers with the given password, to its end while the switch raises its events. */
	private String run(String password, String... raised) throws Exception
	{
		startServer();
		jar = File.createTempFile("phone", ".jar");
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		// ExportedRelease must equal the release name given to session.init and to unloadRelease
		// in tearDown.
		manifest.getMainAttributes().putValue("ExportedRelease", "PhoneRelease");
		manifest.getMainAttributes().putValue("ReleasedModules", "App");
		// Path and contents alternate, and the loop below steps by 2. The Start-to-end transition
		// waits on done, which only onEstablished sets; seen is the single Result read back after
		// the run.
		String[] files = {"KernelDeployment.xml", "<KernelDeploymentDescriptor initialProcessName=\"Test.App.Phone\"/>",
			"Test/App/Phone.xml", "<PackageEntry><ProcessDefinition name=\"Phone\">"
				+ "<InstanceFields><StringField name=\"seen\"/><BooleanField name=\"done\"/></InstanceFields><Result name=\"seen\"/>"
				+ "<InstanceProcedures><Procedure name=\"onRefused\" nested=\"true\"/></InstanceProcedures>"
				+ "<ExceptionHandler procedure=\"onRefused\"><ExceptionDefinitionReference name=\"CommandException\"/></ExceptionHandler>"
				+ "<EventProcedure><EventDefinitionReference name=\"GT.Runtime.InternalObjects.GTPBX.Established\"/>"
				+ "<Procedure name=\"onEstablished\" nested=\"true\"/></EventProcedure><OnEntryProcedure name=\"onEntry\" nested=\"true\"/>"
				+ "<StartNode name=\"Start\"/><Transition><StartNodeReference/><Condition>done</Condition><EndNodeReference/></Transition>"
				+ "</ProcessDefinition></PackageEntry>",
			"Test/App/Phone/onEntry.xml", "<OnEntryProcedure name=\"onEntry\">GTPBX.register('admin', '" + password + "', '2001', null);</OnEntryProcedure>",
			"Test/App/Phone/onRefused.xml", "<Procedure name=\"onRefused\"><ObjectField name=\"error\"/>seen = error.getErrorMessage();</Procedure>",
			"Test/App/Phone/onEstablished.xml", "<Procedure name=\"onEstablished\"><ObjectField name=\"event\"/>"
				+ "seen = event.call.ID + ' ' + event.originatingPhone.uri + ' ' + event.answeringPhone.uri;\n"
				+ "GTPBX.holdCall(event.call, event.answeringPhone);\nGTPBX.redirectCall(event.call.ID, '2002');\n"
				+ "GTPBX.clearCall(event.call, event.answeringPhone);\ndone = true;</Procedure>"};
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest))
		{
			for (int i = 0; i < files.length; i += 2)
			{
				out.putNextEntry(new JarEntry(files[i]));
				out.write(files[i + 1].getBytes("UTF-8"));
			}
		}
		// A fresh SessionData and an unset locator come before loading, so no definitions from an
		// earlier run are found.
		SessionData.setSessionData(new SessionData());
		Locator.unsetInstance();
		// Pointing kernel.releases.list at the temp jar makes the initialiser load exactly this
		// release.
		SystemProperties.setOverrideValue("kernel.releases.list", jar.getPath());
		new BusinessProcessInitialiser().initialiseFromSystemProperties();
		// The same session id is used for getInstance and init.
		IKernelSession session = KernelSessionFactory.getDefault().getInstance("pbx1");
		ProcEngEJBInitVals.KernelSessInitVals initVals = new ProcEngEJBInitVals.KernelSessInitVals();
		initVals.username = "SystemUser";
		initVals.clientRuntimeParams = new HashMap<>();
		session.init(initVals, "pbx1", "PhoneRelease", new FakeSessionContext());
		// the engine bean hands built-in events to its kernel session; the universal controller queues PBX events
		GTProcessEngine engine = (GTProcessEngine) Proxy.newProxyInstance(GTProcessEngine.class.getClassLoader(),
				new Class[] {GTProcessEngine.class}, (proxy, method, args) -> {
					// Only postBuiltInEvent may reach the engine proxy; any other method fails the
					// assertion inside the call. The event name and its map are passed straight to
					// the kernel session.
					assertEquals("postBuiltInEvent", method.getName());
					session.postBuiltInEvent((String) args[0], (Map) args[1]);
					return null;
				});
		// handlePBXEvent pushes each PBX event onto this queue and the loop below pops it, so
		// every event is processed on the test thread rather than on the controller's thread.
		BlockingQueue<IEvent> queued = new LinkedBlockingQueue<IEvent>();
		IUniversalController universal = (IUniversalController) Proxy.newProxyInstance(IUniversalController.class.getClassLoader(),
				new Class[] {IUniversalController.class}, (proxy, method, args) -> {
					assertEquals("handlePBXEvent", method.getName());
					queued.add((IEvent) args[0]);
					return null;
				});
		// Events flow switch, controller, handlePBXEvent, queue; built-in events flow controller,
		// postBuiltInEvent, session.
		session.setPBXInterface(new PBXInterface(new PBXController(universal, engine)));
		// start runs the entry procedure, so registration with the switch has happened before any
		// event is raised below.
		session.reActivateInitialProcess("Test.App.Phone", new ProcessEngineValues());
		session.start();
		// Each raised string is "Name: value" pairs separated by ", ", so values may contain
		// neither separator. For example "Event: Newchannel, Channel: SIP/100-a" becomes
		// {Event=Newchannel, Channel=SIP/100-a}, and the LinkedHashMap keeps the header order.
		for (String headers : raised)
		{
			Map<String, String> event = new LinkedHashMap<String, String>();
			for (String header : headers.split(", "))
			{
				event.put(header.split(": ")[0], header.split(": ")[1]);
			}
			server.raiseEvent(event);
		}
		// the controller's thread runs each queued event, until the process ends
		while (session.isActive())
		{
			// Waits up to 10 seconds per event. Null means nothing arrived while the process was
			// still active, and the message lists what the switch was sent, to show where it
			// stopped.
			IEvent event = queued.poll(10, TimeUnit.SECONDS);
			assertNotNull("the process did not end; the PBX was sent " + server.getActions(), event);
			event.getEventProcessor().processEvent(event);
		}
		// Index 0 is seen, the process's only Result; the session is cleaned up before the value
		// is returned.
		String seen = session.getFinalResultValues()[0].toString();
		session.cleanup();
		return seen;
	}

	@Test
	public void processTakesTheEstablishedCallAndHoldsRedirectsAndClearsIt() throws Exception
	{
		// onEstablished builds seen as call ID, originating URI and answering URI, so the
		// Newchannel, Dial, Newchannel and Link sequence must yield call SIP/100-a from 100
		// answered by 2001.
		assertEquals("SIP/100-a 100 2001", run("secret",
				"Event: Newchannel, Channel: SIP/100-a, State: Ring, CallerID: 100, Uniqueid: u1",
				"Event: Dial, Source: SIP/100-a, Destination: SIP/2001-b, CallerID: 100, SrcUniqueID: u1, DestUniqueID: u2",
				"Event: Newchannel, Channel: SIP/2001-b, State: Ring, CallerID: 2001, Uniqueid: u2",
				"Event: Link, Channel1: SIP/100-a, Channel2: SIP/2001-b, Uniqueid1: u1, Uniqueid2: u2, CallerID1: 100, CallerID2: 2001"));
		// Actions without a channel key are skipped, as the login is. Each kept action becomes
		// "action channel exten-or-value", trimmed and ended by "; ". A Hangup has neither exten
		// nor value, so it reduces to "Hangup SIP/100-a". The expected order follows holdCall,
		// redirectCall and clearCall as the procedure calls them.
		StringBuilder sent = new StringBuilder();
		for (Map<String, String> action : server.getActions())
		{
			if (action.containsKey("channel"))
			{
				sent.append((action.get("action") + " " + action.get("channel") + " " + action.getOrDefault("exten", action.getOrDefault("value", ""))).trim()).append("; ");
			}
		}
		assertEquals("Redirect SIP/100-a 800; SetVar SIP/100-a 2002; Redirect SIP/100-a s; Hangup SIP/100-a; ", sent.toString());
	}

	@Test
	public void inboundCallPlacedFromOutsideIsEstablishedHeldAndCleared() throws Exception
	{
		// This test goes through AgentProcess rather than run, so jar stays null. The control port
		// also binds any free port.
		startServer();
		int control = server.openControlPort(0).getPort();
		String events = "GT.Runtime.InternalObjects.GTPBX.";
		// The entry script is followed by event name and script pairs. Each script appends to
		// seen, and the expected string interleaves each event's short name with what its script
		// appends; CallCleared sets done, which ends the process.
		AgentProcess phone = new AgentProcess("GTPBX.register('admin', 'secret', '2001', null);",
				events + "ServiceInitiated", "seen = seen + ' ' + event.originatingPhone.uri;",
				events + "Established", "seen = seen + ' ' + event.call.ID; GTPBX.holdCall(event.call, event.answeringPhone);",
				events + "Held", "seen = seen + ' ' + event.heldPhone.uri; GTPBX.clearCall(event.call, event.holdingPhone);",
				events + "CallCleared", "seen = seen + ' ' + event.clearedPhone.uri; done = true;");
		// The PBX interface is set before start, so the entry procedure's register call has a PBX
		// to reach.
		phone.session.setPBXInterface(new PBXInterface(new PBXController(phone.universal, phone.engine)));
		phone.start();
		// The control port command "call <from> <to>" places an inbound call, and the reply names
		// the new channel, whose ID the Established script appends.
		assertEquals("call SIP/0161000111-1", ControlPort.send(control, "call 0161000111 2001"));
		assertEquals("ServiceInitiated 0161000111 Established SIP/0161000111-1 Held 0161000111 CallCleared 0161000111", phone.awaitEnd());
	}

	@Test
	public void refusedPasswordReachesTheCommandExceptionHandler() throws Exception
	{
		// With a wrong password the CommandException handler stores the error's message in seen,
		// which run returns as the result.
		assertEquals("net.sf.asterisk.manager.AuthenticationFailedException: Authentication failed", run("wrong"));
	}
}
