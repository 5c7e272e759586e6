/*
 * Bridges remote callers to an IV7ToV6Methods implementation, exported as a remote object through
 * PortableRemoteObject. navigateInto runs one fixed sequence: launch the named process, send each
 * input parameter as a string except one named formHolder, register every result name, pass five
 * form IDs, and start execution. It keeps the result list, so getResults must follow navigateInto;
 * getResults fills each entry by position and then signals completion. After clear drops both
 * references, the other methods throw NullPointerException.
 */
package com.norlabex.j2ee.comms;

import com.norlabex.common.comms.v6server.IV6ServerInterface;
import com.norlabex.common.comms.v6server.IV7ToV6Methods;
import com.norlabex.common.comms.v6server.ParameterList;
import com.norlabex.common.comms.v6server.V6FormIdentifiers;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Iterator;

import javax.rmi.PortableRemoteObject;

public class V6ServerInterface extends PortableRemoteObject implements IV6ServerInterface
{
	private IV7ToV6Methods v6JNIMethods;
	public V6ServerInterface(IV7ToV6Methods v6MethodsImpl) throws RemoteException
	{
		this.v6JNIMethods = v6MethodsImpl;
	}

	private void processInputParameters(ParameterList inputParameters) throws IOException
	{
		Iterator iter = inputParameters.getIterator();
		while (iter.hasNext())
		{
			ParameterList.Parameter p = (ParameterList.Parameter) iter.next();
			// Exact, case-sensitive match; the form identifiers are sent separately by
			// setFormHolder, not as a parameter.
			if (p.getName().compareTo("formHolder") == 0)
				continue;
			// Values are sent as their toString(), so a null value throws NullPointerException
			// here and the remaining parameters are not sent.
			v6JNIMethods.setParameter(p.getName(), p.getValue().toString());
		}
	}

	private void setupResultParameters(ParameterList resultParameters) throws IOException
	{
		Iterator iter = resultParameters.getIterator();
		while (iter.hasNext())
		{
			ParameterList.Parameter p = (ParameterList.Parameter) iter.next();
			// Only names are sent; the position in this iteration is the index getResults later
			// uses to read each value back.
			v6JNIMethods.setResult(p.getName());
		}
	}

	private void setFormHolder(V6FormIdentifiers fh) throws IOException
	{
		if (fh != null)
		{
			v6JNIMethods.setDefaultFormIDs(
				fh.getFormHolderFormID(),
				fh.getFormHolderID(),
				fh.getDefaultFormID(),
				fh.getInfoHolderID(),
				fh.getResponseHolderID());
		}
		else
		{
			// With no identifiers, -1 is passed for each of the five IDs.
			v6JNIMethods.setDefaultFormIDs(-1, -1, -1, -1, -1);
		}
	}

	/**
	 * Written by navigateInto and read by getResults, which fills and returns this same list
	 * object, so the caller's list changes in place.
	 */
	private ParameterList m_resultParameters = null;
	public void navigateInto(String processName, ParameterList inputParameters, ParameterList resultParameters, V6FormIdentifiers formIDs) throws IOException
	{
		m_resultParameters = resultParameters;	
		// Everything below is set before beginV6Execution starts the run.
		v6JNIMethods.launchProcess(processName);
		processInputParameters(inputParameters);
		setupResultParameters(m_resultParameters);
		setFormHolder(formIDs);
		v6JNIMethods.beginV6Execution();
	}
	public ParameterList getResults() throws IOException
	{
		// results are read back by position, in the order they were registered
		Iterator iter = m_resultParameters.getIterator();
		int i = 0;
		while (iter.hasNext())
		{
			ParameterList.Parameter p = (ParameterList.Parameter) iter.next();
			p.setValue(v6JNIMethods.getResult(i));
			i++;
		}
		// Called once per getResults, after every value has been read.
		v6JNIMethods.resultsFinished();
		return m_resultParameters;
	}

	public byte[] runProcedure(String objectName, String operationName, byte[] encodedParameters) throws IOException
	{
		return v6JNIMethods.runProcedure(objectName, operationName, encodedParameters);
	}

	public void notifyV7ProcessExit() throws IOException
	{
		v6JNIMethods.notifyV7ProcessExit();
	}
	public void clear() throws RemoteException
	{
		v6JNIMethods = null;
		m_resultParameters = null;
	}
}
