package com.norlabex.j2ee.components.ejb;

import FESI.Data.ESValue;

import com.norlabex.common.client.soap.ISoapMessage;
import com.norlabex.common.client.soap.ISoapMessageResponse;
import com.norlabex.common.comms.IProcessEngineValues;
import com.norlabex.common.comms.StatelessSessionIDGenerator;
import com.norlabex.common.comms.initialisation.ProcEngEJBInitVals;
import com.norlabex.j2ee.comms.ClientUtils;
import com.norlabex.pk.nav.KernelSession;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;

/**
 * The stateless process engine bean: each call runs one process in a kernel session of its own,
 * initialised for the given user and release under a new stateless session ID. Its home is bound as
 * java:global/cRE/GTXEJBstateless/GTStatelessProcessEngineEJB!com.norlabex.common.j2ee.components.ejb.GTStatelessProcessEngineEJBHome.
 */
public class GTStatelessProcessEngineEJB extends ProcessEngineBean implements SessionBean
{
	private static final long serialVersionUID = 1L;

	/**
	 * Runs the process once its release has loaded; no release named means the user's release, as
	 * for a session controller's batch session.
	 */
	@Override
	public IProcessEngineValues startBatchSession(String processToRun, String params, String username, String password,
			String releaseName) throws RemoteException
	{
		String release = (releaseName == null || releaseName.isEmpty()) ? ClientUtils.getReleaseNameForLogin(username) : releaseName;
		BusinessProcessInitialiserCaller.waitUntilBusinessProcessLoaded(release);
		// the process's parameters (items name=value) are the session's runtime parameters too
		Map runtimeParams = new HashMap();
		for (String item : (params == null ? "" : params).split("\u001c"))
		{
			if (item.indexOf('=') > 0)
			{
				runtimeParams.put(item.substring(0, item.indexOf('=')), item.substring(item.indexOf('=') + 1));
			}
		}
		initialiseKernelSession(username, password, release, runtimeParams);
		return super.startBatchSession(processToRun, params, username, password, release);
	}

	/**
	 * Runs the SOAP (or SAP) process for one message.
	 */
	public ISoapMessageResponse startSoapSession(String processToRun, ISoapMessage soapMessage, String username,
			String password, String releaseName, Map runtimeParams) throws RemoteException
	{
		initialiseKernelSession(username, password, releaseName, runtimeParams);
		kernelSession.setInitialSoapProcess(processToRun);
		return onSoapMessage(soapMessage);
	}

	/**
	 * Runs a process asynchronously started by a session, in the default release.
	 */
	public Map<String, ESValue> startAsynchronousProcess(String processToRun, Map<String, ESValue> fields)
			throws RemoteException
	{
		initialiseKernelSession(null, null, null, new HashMap());
		return executeAsyncProcess(processToRun, null, null, null, fields);
	}

	private void initialiseKernelSession(String username, String password, String releaseName, Map runtimeParams)
	{
		ProcEngEJBInitVals.KernelSessInitVals initVals = new ProcEngEJBInitVals.KernelSessInitVals();
		initVals.username = username;
		initVals.password = password;
		initVals.clientRuntimeParams = runtimeParams;
		setKernelSession(new KernelSession());
		initialise(initVals, StatelessSessionIDGenerator.generateId(), releaseName);
	}

	@Override
	public void ejbActivate() throws EJBException
	{
	}

	@Override
	public void ejbPassivate() throws EJBException
	{
	}
}
