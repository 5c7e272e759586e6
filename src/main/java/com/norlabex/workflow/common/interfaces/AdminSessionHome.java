package com.norlabex.workflow.common.interfaces;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * The home of the workflow administration bean.
 */
public interface AdminSessionHome extends EJBHome
{
	public AdminSession create() throws CreateException, RemoteException;
}
