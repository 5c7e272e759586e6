/*
 * Locates the process engine and business process initialiser EJB homes through EJBUtils, and
 * narrows remote process engine references. Callers reach it through the static instance method,
 * which builds one shared object on first use; _setInstance can swap in another IEJBUtil. Each
 * home lookup passes a fixed global JNDI name, a home name and the home class to
 * EJBUtils.getEJBHome, and rewraps a NamingException as EJBUtilException.
 */
package com.norlabex.j2ee.utils;

import com.norlabex.common.j2ee.components.ejb.GTStatelessProcessEngineEJBHome;
import com.norlabex.j2ee.components.ejb.BusinessProcessInitialiserEJBHome;
import com.norlabex.j2ee.components.ejb.GTProcessEngine;
import com.norlabex.j2ee.components.ejb.GTProcessEngineEJBHome;
import com.norlabex.workflow.common.utils.EJBUtils;

import javax.ejb.EJBObject;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class ProcessEngineEJBUtil implements IEJBUtil
{
   private static IEJBUtil theInstance = null;
   /**
    * Runs as part of the constructor, so any NamingException it throws reaches instance() and is
    * rethrown as an EJBUtilException.
    */
   protected Context initialContext = EJBUtils.getInitialContext();
   
   private ProcessEngineEJBUtil() throws NamingException
   {
   }
   
   public static IEJBUtil instance() throws EJBUtilException
   {
      // Plain null check with no locking. The first call builds the object, and a null set by
      // _setInstance makes the next call build a fresh one.
      if(theInstance == null)
      {
         try
         {
            theInstance = new ProcessEngineEJBUtil();
         } 
         catch(NamingException e)
         {
            throw new EJBUtilException("Failed to get initial context from EJBUtils",e);
         }                  
      }
      return theInstance;
   }

   @Override
   public GTProcessEngine narrow(EJBObject obj)
   {
      // PortableRemoteObject.narrow does the RMI-IIOP-aware conversion and throws
      // ClassCastException if obj cannot act as a GTProcessEngine.
      return (GTProcessEngine)PortableRemoteObject.narrow(obj,GTProcessEngine.class);      
   }
   /**
	 * @see com.norlabex.j2ee.utils.IEJBUtil#getProcessEngineHome()
	 */
	@Override
	public GTProcessEngineEJBHome getProcessEngineHome() throws EJBUtilException
	{
	   try
      {
         // Only NamingException is translated here; any other failure from the lookup or the cast
         // reaches the caller unchanged.
         return (GTProcessEngineEJBHome)EJBUtils.getEJBHome("java:global/cRE/GTXEJB/GTProcessEngineEJB!com.norlabex.j2ee.components.ejb.GTProcessEngineEJBHome",
                 "GTProcessEngineEJBHome", GTProcessEngineEJBHome.class);
      } 
      catch(NamingException e)
      {
         throw new EJBUtilException("Failed to lookup ProcessEngine bean",e);
      }
	}

	/**
	 * @see com.norlabex.j2ee.utils.IEJBUtil#getStatelessProcessEngineHome()
	 */
	@Override
	public GTStatelessProcessEngineEJBHome getStatelessProcessEngineHome() throws EJBUtilException
	{
		try
		{
			return (GTStatelessProcessEngineEJBHome) EJBUtils.getEJBHome("java:global/cRE/GTXEJBstateless/GTStatelessProcessEngineEJB!com.norlabex.common.j2ee.components.ejb.GTStatelessProcessEngineEJBHome",
			"GTStatelessProcessEngineEJBHome", GTStatelessProcessEngineEJBHome.class);
		}
		catch (NamingException e)
		{
			throw new EJBUtilException("Failed to lookup StatelessProcessEngine bean",e);
		}
	}

	/**
	 * @see com.norlabex.j2ee.utils.IEJBUtil#getBusinessProcessInitialiserHome()
	 */
	@Override
	public BusinessProcessInitialiserEJBHome getBusinessProcessInitialiserHome() throws EJBUtilException
	{
	   try
      {
         return (BusinessProcessInitialiserEJBHome)EJBUtils.getEJBHome("java:global/cRE/BusinessProcessInitialiserEJB/BusinessProcessInitialiserEJB!com.norlabex.j2ee.components.ejb.BusinessProcessInitialiserEJBHome", 
         		"BusinessProcessInitialiserEJBHome", BusinessProcessInitialiserEJBHome.class);
      } 
      catch(NamingException e)
      {
         throw new EJBUtilException("Failed to lookup BusinessProcessInitialiser bean",e);
      }
	}
	
	/**
	 * Modifies the singleton object used to implement the static instance method.
	 * @param util the util to return on subsequent calls to {@link #instance()}.
	 */
	public static void _setInstance( IEJBUtil util )
	{
		// Replaces the shared object for every later instance() call, so that call returns a
		// different IEJBUtil, such as a stub.
		theInstance = util;		
	}
}
