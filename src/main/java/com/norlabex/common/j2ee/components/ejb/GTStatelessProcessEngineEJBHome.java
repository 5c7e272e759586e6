package com.norlabex.common.j2ee.components.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface of the stateless process engine bean, bound as
 * java:global/cRE/GTXEJBstateless/GTStatelessProcessEngineEJB!com.norlabex.common.j2ee.components.ejb.GTStatelessProcessEngineEJBHome.
 */
public interface GTStatelessProcessEngineEJBHome extends EJBHome
{
	GTStatelessProcessEngine create() throws CreateException, RemoteException;
}
