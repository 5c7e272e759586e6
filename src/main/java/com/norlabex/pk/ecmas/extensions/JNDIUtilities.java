package com.norlabex.pk.ecmas.extensions;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * All state is static. jndiContext is the default context for every caller, and getJNDIContext or
 * createContext replaces it.
 */
public class JNDIUtilities {

	// Create a JNDI API InitialContext object
	static InitialContext jndiContext = null;
	static Object obj = null;

	/**
	 * <p>Lookup an object using the context that is passed in.</p>
	 *
	 * @param staffHome the name of the object on the naming service
	 * @param ct the context to use for the lookup
	 * @return an object referenced by the name
	 */
	public static Object jndiLookup(String staffHome, Context ct) throws NamingException{
		Object obj = null;
		try {
			obj = ct.lookup(staffHome);
		} catch (NamingException e) {
			throw e;

		}//end catch
		return obj;
	} // end jndiLookup

	/**
	 * <p>Lookup an object using the default JNDI context. </p>
	 *
	 * @param staffHome the name of the object on the naming service
	 * @return an object referenced by the name, or null if no default context is set
	 */
	public static Object jndiLookup(String staffHome) throws NamingException{
		// Returns null rather than throwing when no default context has been created yet.
		Object obj = null;
		if (jndiContext != null){
			try {
				obj = jndiContext.lookup(staffHome);
			} catch (NamingException e) {
				throw e;

			}//end catch
		}else{
			// OK no default context
			return null;
		}
		return obj;
	} // end jndiLookup

	/**
	 * <p>Get a new initial context using the JNDI bindings for the
	 * enclosing containing service.</p>
	 *
	 * @return initial context
	 */
	public static InitialContext getJNDIContext() throws NamingException{
		// Replaces the shared default context, so later single-argument lookups use the new one;
		// the old context is not closed.
		jndiContext = null;
		try {
		   jndiContext = new InitialContext();
		} catch (NamingException e) {
			throw e;

		}
		return jndiContext;
	}//end getJNDIContext

	/**
	 * <p>Get a new initial context using the supplied factory classname and URL.</p>
	 *
	 * @return initial context
	 */
	public static InitialContext getJNDIContext(String jndiInitialContextfactory, String jndiProvider) throws NamingException{
		// Also becomes the default context. A NamingException leaves jndiContext null, because it
		// is cleared before the attempt.
		jndiContext = null;
		try {
     	  Hashtable env = new Hashtable();
          env.put(Context.INITIAL_CONTEXT_FACTORY, jndiInitialContextfactory);
          env.put(Context.PROVIDER_URL, jndiProvider);
		  jndiContext = new InitialContext(env);
		} catch (NamingException e) {
			throw e;

		}
		return jndiContext;
	}//end getJNDIContext

	/**
	 * <p>Create the default initial context using the supplied factory classname and URL.</p>
	 */
	public static void createContext(String jndiInitialContextfactory, String jndiProvider) throws NamingException{
		// Unlike getJNDIContext, a failure here keeps the previous default context, since
		// jndiContext is assigned only on success.
		try {
     	  Hashtable env = new Hashtable();
          env.put(Context.INITIAL_CONTEXT_FACTORY, jndiInitialContextfactory);
          env.put(Context.PROVIDER_URL, jndiProvider);
		  jndiContext = new InitialContext(env);
		} catch (NamingException e) {
			throw e;

		}
		return;
	}//end createContext

	/**
	 * The reference is kept after closing, so single-argument lookups still use the closed
	 * context.
	 */
	public static void closeContext() throws NamingException{
		try {
		   if (jndiContext != null){
		  	   jndiContext.close();
		   }
		} catch (NamingException e) {
			throw e;

		}
		return;
	}
	
}
