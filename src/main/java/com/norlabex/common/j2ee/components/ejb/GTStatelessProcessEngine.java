package com.norlabex.common.j2ee.components.ejb;

import FESI.Data.ESValue;

import com.norlabex.common.client.soap.ISoapMessage;
import com.norlabex.common.client.soap.ISoapMessageResponse;
import com.norlabex.common.comms.IProcessEngineValues;

import java.rmi.RemoteException;
import java.util.Map;

import javax.ejb.EJBObject;

/**
 * Remote interface of the stateless process engine bean: each call runs one process in a kernel
 * session of its own.
 */
public interface GTStatelessProcessEngine extends EJBObject
{
	IProcessEngineValues startBatchSession(String processToRun, String params, String username, String password,
			String releaseName) throws RemoteException;

	ISoapMessageResponse startSoapSession(String processToRun, ISoapMessage soapMessage, String username,
			String password, String releaseName, Map runtimeParams) throws RemoteException;

	Map<String, ESValue> startAsynchronousProcess(String processToRun, Map<String, ESValue> fields)
			throws RemoteException;
}
