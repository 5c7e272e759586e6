package com.norlabex.workflow.common.utils;

import com.norlabex.workflow.common.interfaces.AdminSessionHome;
import com.norlabex.workflow.common.interfaces.ClientAPIHome;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * JNDI helpers: the initial context of the container and the lookup and narrowing of EJB homes.
 */
public class EJBUtils
{
	private EJBUtils()
	{
	}

	/**
	 * @return the initial context of the container this code runs in
	 * @throws NamingException if no initial context can be created
	 */
	public static Context getInitialContext() throws NamingException
	{
		return new InitialContext();
	}

	/**
	 * Looks up an EJB home under its JNDI name and narrows it to the home class. When nothing is
	 * bound under the JNDI name, the short name is tried.
	 *
	 * @param jndiName the full JNDI name of the home
	 * @param name the short name of the home
	 * @param homeClass the home interface
	 * @return the narrowed home
	 * @throws NamingException if neither name is bound
	 */
	public static Object getEJBHome(String jndiName, String name, Class homeClass) throws NamingException
	{
		Context context = getInitialContext();
		Object home;
		try
		{
			home = context.lookup(jndiName);
		}
		catch (NameNotFoundException e)
		{
			home = context.lookup(name);
		}
		return PortableRemoteObject.narrow(home, homeClass);
	}

	/**
	 * @return the home of the workflow server's client API bean
	 */
	public static ClientAPIHome getClientAPIHome() throws NamingException
	{
		return (ClientAPIHome) getEJBHome("ClientAPIHome", "ClientAPI", ClientAPIHome.class);
	}

	/**
	 * @param environment the JNDI environment (provider URL, naming factory); empty for the container's
	 * @return the home of the workflow server's client API bean
	 */
	public static ClientAPIHome getClientAPIHome(java.util.Properties environment) throws NamingException
	{
		if (environment == null || environment.isEmpty())
		{
			return getClientAPIHome();
		}
		Context context = new InitialContext(environment);
		Object home;
		try
		{
			home = context.lookup("ClientAPIHome");
		}
		finally
		{
			// A context given a principal holds the identity the home's calls run as; closing it
			// would log that identity out before the caller uses the home.
			if (environment.get(Context.SECURITY_PRINCIPAL) == null)
			{
				context.close();
			}
		}
		return (ClientAPIHome) PortableRemoteObject.narrow(home, ClientAPIHome.class);
	}

	/**
	 * @return the home of the workflow server's administration session bean
	 */
	public static AdminSessionHome getAdminSessionHome() throws NamingException
	{
		return (AdminSessionHome) getEJBHome("AdminSessionHome", "AdminSession", AdminSessionHome.class);
	}
}
