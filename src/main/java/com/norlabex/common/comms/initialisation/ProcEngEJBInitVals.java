package com.norlabex.common.comms.initialisation;

import com.norlabex.common.channel.ISessionState;
import com.norlabex.common.channel.platform.IAgent;
import com.norlabex.common.comms.IClientInterface;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * The values a client hands to the process engine bean when its session starts: one part for the
 * kernel session itself and one part for the bean.
 */
public class ProcEngEJBInitVals implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The values used to initialise the kernel session (user, runtime parameters, time zone).
	 */
	public static class KernelSessInitVals implements Serializable
	{
		private static final long serialVersionUID = 1L;

		public String username;
		public String password;
		public Map clientRuntimeParams = new HashMap();
		public String jsonDistributedSessionValues;
		public String tzId = TimeZone.getDefault().getID();
		public boolean remoteTopicsAvailable = false;

		@Override
		public String toString()
		{
			return "KernelSessInitVals[username=" + username + ", tzId=" + tzId + ", remoteTopicsAvailable="
					+ remoteTopicsAvailable + ", clientRuntimeParams=" + clientRuntimeParams + "]";
		}
	}

	/**
	 * The values used by the bean: the connecting agent, the client's interface and the initial
	 * process with its parameters.
	 */
	public static class EJBInitVals implements Serializable
	{
		private static final long serialVersionUID = 1L;

		public IAgent agent;
		public IClientInterface clientInterface;
		public String initialProcess;
		public String initialParameters;
		public transient ISessionState sessionState;

		@Override
		public String toString()
		{
			return "EJBInitVals[agent=" + agent + ", initialProcess=" + initialProcess + ", initialParameters="
					+ initialParameters + "]";
		}
	}

	private final KernelSessInitVals kernelSessVals = new KernelSessInitVals();

	private final EJBInitVals ejbInitVals = new EJBInitVals();

	public KernelSessInitVals getKernelSessVals()
	{
		return kernelSessVals;
	}

	public EJBInitVals getEjbInitVals()
	{
		return ejbInitVals;
	}

	public void setClientRunTimeParams(Map clientRuntimeParams)
	{
		kernelSessVals.clientRuntimeParams = clientRuntimeParams;
	}

	@Override
	public String toString()
	{
		return "ProcEngEJBInitVals[" + kernelSessVals + ", " + ejbInitVals + "]";
	}
}
