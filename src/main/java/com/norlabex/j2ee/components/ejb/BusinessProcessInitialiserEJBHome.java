package com.norlabex.j2ee.components.ejb;

import javax.ejb.EJBHome;

/**
 * Home interface of the business process initialiser bean, named by
 * IEJBUtil.getBusinessProcessInitialiserHome.
 */
public interface BusinessProcessInitialiserEJBHome extends EJBHome
{
}
