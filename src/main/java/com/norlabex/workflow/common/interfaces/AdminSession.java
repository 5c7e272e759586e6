package com.norlabex.workflow.common.interfaces;

import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.EJBObject;

/**
 * Administration of the workflow server's definitions.
 */
public interface AdminSession extends EJBObject
{
	/**
	 * @return the names of the loaded workflows
	 */
	public List getLoadedWorkflowNames() throws RemoteException;

	/**
	 * @return the loaded workflows, as {@link GTW_DEFINITION}s
	 */
	public List getLoadedWorkflows() throws RemoteException;

	/**
	 * @param key the workflow's name and timestamp joined by a comma
	 * @param xml the workflow definition
	 */
	public boolean updateWorkflowDefinition(String key, String xml) throws RemoteException;
}
