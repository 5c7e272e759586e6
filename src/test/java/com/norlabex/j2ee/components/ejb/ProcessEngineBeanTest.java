package com.norlabex.j2ee.components.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.norlabex.common.comms.StringProcessEngineValuesHolder;
import com.norlabex.pk.ecmas.common.IKernelSession;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * A pooled process engine bean keeps its kernel session between calls, so a run that fails still
 * leaves the session reset, with its JDBC connections closed.
 */
public class ProcessEngineBeanTest
{
	private final List<String> calls = new ArrayList<String>();

	private final ProcessEngineBean bean = new ProcessEngineBean();

	/** A kernel session that records the calls made on it; its process fails to start. */
	private IKernelSession failingSession()
	{
		return (IKernelSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {IKernelSession.class},
				(proxy, method, args) -> {
					calls.add(method.getName());
					if (method.getName().equals("start")) throw new IllegalStateException("process failed");
					Class<?> type = method.getReturnType();
					return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
				});
	}

	/** The calls made on the session after its failed start. */
	private List<String> callsAfterStart()
	{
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
		assertEquals(Arrays.asList("reset", "closeJdbcConnections", "setDefaultProcessingTypeState"), callsAfterStart());
	}
}
