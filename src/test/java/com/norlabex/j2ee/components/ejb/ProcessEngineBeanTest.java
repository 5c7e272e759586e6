/*
 * Checks how the process engine bean handles its kernel session when a run fails. Two tests give
 * it a proxy session that records, in order, each method called on it and throws from start, then
 * compare the calls made after start with the expected cleanup. The third runs an unknown process
 * against a real session built from a release jar and expects a RemoteException.
 */
package com.norlabex.j2ee.components.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.comms.StringProcessEngineValuesHolder;
import com.norlabex.common.comms.initialisation.ProcEngEJBInitVals;
import com.norlabex.common.session.SessionData;
import com.norlabex.j2ee.comms.initialisation.BusinessProcessInitialiser;
import com.norlabex.j2ee.host.HostRelease;
import com.norlabex.pk.ecmas.common.IKernelSession;
import com.norlabex.pk.nav.KernelSessionFactory;
import com.norlabex.services.processKernelInvocation.impl.FakeSessionContext;
import com.norlabex.systemProperties.SystemProperties;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.jar.JarOutputStream;

import org.junit.Test;

/**
 * A pooled process engine bean keeps its kernel session between calls, so a run that fails still
 * leaves the session reset, with its JDBC connections closed.
 */
public class ProcessEngineBeanTest
{
	/**
	 * JUnit 4 makes a new test instance for each test, so every test starts with an empty record.
	 */
	private final List<String> calls = new ArrayList<String>();

	private final ProcessEngineBean bean = new ProcessEngineBean();

	/** A kernel session that records the calls made on it; its process loads but fails to start. */
	private IKernelSession failingSession()
	{
		return (IKernelSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {IKernelSession.class},
				(proxy, method, args) -> {
					calls.add(method.getName());
					// reActivate methods answer true, as for a process that loads, so the failure
					// comes from start.
					if (method.getName().startsWith("reActivate")) return true;
					if (method.getName().equals("start")) throw new IllegalStateException("process failed");
					Class<?> type = method.getReturnType();
					// Other methods answer their return type's default, such as 0 or false from a
					// fresh one-element array, or null; a null for a primitive return would make
					// the proxy throw NullPointerException.
					return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
				});
	}

	/** The calls made on the session after its failed start. */
	private List<String> callsAfterStart()
	{
		// If start was never called, indexOf gives -1 and the whole record is compared.
		return calls.subList(calls.indexOf("start") + 1, calls.size());
	}

	@Test
	public void processThatFailsToStartStillResetsTheSessionAndClosesItsConnections() throws Exception
	{
		bean.setKernelSession(failingSession());
		try
		{
			bean.executeProcess("Orders.Main", null, "tester", "", new StringProcessEngineValuesHolder(), "release");
			fail("the process's failure was swallowed");
		}
		catch (IllegalStateException e)
		{
			// reaches the caller
		}
		// Order matters: reset comes before closing the JDBC connections, and no call follows
		// them.
		assertEquals(Arrays.asList("reset", "closeJdbcConnections"), callsAfterStart());
	}

	@Test
	public void asyncProcessThatFailsToStartStillClosesItsConnectionsAndRestoresTheDefaultState() throws Exception
	{
		bean.setKernelSession(failingSession());
		try
		{
			bean.executeAsyncProcess("Orders.Main", null, null, null, null);
			fail("the process's failure was swallowed");
		}
		catch (IllegalStateException e)
		{
			// reaches the caller
		}
		// The asynchronous path adds setDefaultProcessingTypeState after the same two calls.
		assertEquals(Arrays.asList("reset", "closeJdbcConnections", "setDefaultProcessingTypeState"), callsAfterStart());
	}

	@Test
	public void processThatCannotBeLoadedFailsInsteadOfAnsweringAsIfItRan() throws Exception
	{
		File jar = File.createTempFile("release", ".jar");
		try (JarOutputStream out = HostRelease.open(jar, "BeanRelease", "App"))
		{
			// Only a deployment descriptor is written, so no process definition exists in the
			// release.
			HostRelease.add(out, "KernelDeployment.xml", "<KernelDeploymentDescriptor initialProcessName=\"Test.App.Main\"/>");
		}
		// Session data, the locator and the release list are static; each is set fresh here and
		// reset in finally.
		SessionData.setSessionData(new SessionData());
		Locator.unsetInstance();
		SystemProperties.setOverrideValue("kernel.releases.list", jar.getPath());
		try
		{
			new BusinessProcessInitialiser().initialiseFromSystemProperties();
			IKernelSession session = KernelSessionFactory.getDefault().getInstance("bean1");
			ProcEngEJBInitVals.KernelSessInitVals initVals = new ProcEngEJBInitVals.KernelSessInitVals();
			initVals.clientRuntimeParams = new HashMap<>();
			session.init(initVals, "bean1", "BeanRelease", new FakeSessionContext());
			bean.setKernelSession(session);
			bean.executeProcess("Test.App.NoSuchProcess", null, "tester", "", new StringProcessEngineValuesHolder(), "BeanRelease");
			fail("a process that could not be loaded answered as if it had run");
		}
		catch (RemoteException e)
		{
			assertEquals("Failed to load process : Test.App.NoSuchProcess", e.getMessage());
		}
		finally
		{
			BusinessProcess.unloadRelease("BeanRelease");
			BusinessProcess.deleteBusinessProcess();
			Locator.unsetInstance();
			SystemProperties.clearInstance();
			jar.delete();
		}
	}
}
