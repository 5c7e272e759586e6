package com.norlabex.workflow.common.interfaces;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * The home of the workflow client API bean.
 */
public interface ClientAPIHome extends EJBHome
{
	public ClientAPI create() throws CreateException, RemoteException;
}
