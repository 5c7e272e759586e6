package com.norlabex.j2ee.utils;

import com.norlabex.common.j2ee.components.ejb.GTStatelessProcessEngineEJBHome;
import com.norlabex.j2ee.components.ejb.BusinessProcessInitialiserEJBHome;
import com.norlabex.j2ee.components.ejb.GTProcessEngine;
import com.norlabex.j2ee.components.ejb.GTProcessEngineEJBHome;

import javax.ejb.EJBObject;

/**
 * Locates the process engine EJB homes. ProcessEngineEJBUtil._setInstance lets another
 * implementation replace the default one.
 */
public interface IEJBUtil
{
   /**
    * @param obj an object to narrow
    * @return narrowed EJBObject
    */
   GTProcessEngine narrow(EJBObject obj);

   /**
    * Return the Home Interface of a ProcessEngine bean or std. subclass.
    * @return the ProcessEngineEJBHome interface
    * @exception EJBUtilException
    */
   GTProcessEngineEJBHome getProcessEngineHome() throws EJBUtilException;

   /**
    * Return the Home Interface of the stateless ProcessEngine bean. Lookup failures arrive as
    * EJBUtilException.
    */
   GTStatelessProcessEngineEJBHome getStatelessProcessEngineHome() throws EJBUtilException;
   /**
    * Return the Home Interface of a BusinessProcessInitialiser bean or std. subclass.
    * @return the BusinessProcessInitialiserEJBHome interface
    * @exception EJBUtilException
    */
   BusinessProcessInitialiserEJBHome getBusinessProcessInitialiserHome() throws EJBUtilException;
}
