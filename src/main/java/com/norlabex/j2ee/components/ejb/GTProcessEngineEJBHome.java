package com.norlabex.j2ee.components.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface of the stateful process engine bean, bound as
 * java:global/cRE/GTXEJB/GTProcessEngineEJB!com.norlabex.j2ee.components.ejb.GTProcessEngineEJBHome.
 */
public interface GTProcessEngineEJBHome extends EJBHome
{
	GTProcessEngine create() throws CreateException, RemoteException;
}
