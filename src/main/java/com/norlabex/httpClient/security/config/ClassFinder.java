/*
 * Registers the classes of this configuration package by name, so the shared BaseClassFinder
 * machinery can resolve names to Java types. A single, lazily created instance is shared through
 * two getters. Whichever getter runs first decides whether the 25 package classes are loaded into
 * the map; later calls to either getter return that same instance unchanged.
 */
package com.norlabex.httpClient.security.config;

import com.norlabex.common.bpd.base.BaseClassFinder;

public class ClassFinder extends BaseClassFinder
{

 
    /**
     * Shared instance, null until the first call to either getter.
     */
    private static ClassFinder classFinderInstance = null;
       
    public static ClassFinder getInstance()
    {
        if( classFinderInstance == null )
        {
            classFinderInstance = new ClassFinder(true);
        }
    
        return classFinderInstance;
    }

    /**
     * Returns the existing instance if there is one, even one built populated by getInstance; only
     * a first call here yields an empty map.
     */
    public static ClassFinder getUnpopulatedInstance()
    {
        if( classFinderInstance == null )
        {
        	classFinderInstance = new ClassFinder(false);
        }
    
        return classFinderInstance;
    }

    /**
     * Uses the fully qualified name as both the key and the class name.
     */
    private void put(String name)
    {
    	put(name, name);
    }
    
    /**
     * Stores the loaded class under name. If the class cannot be found, the stack trace is printed
     * and no entry is added, so later lookups for that name find nothing rather than failing here.
     */
    private void put(String name, String className)
    {
    	try
        {
    		Class clazz = Class.forName(className);
    		
    		map.put(name, clazz);
     
        }
    	catch(ClassNotFoundException e)
        {
            e.printStackTrace();
        }
    }
    
    protected ClassFinder(boolean populateCache)
    {
        workingPackage = "com.norlabex.httpClient.security.config.";

    	    	
    	if( populateCache )
    	{   
    		put("com.norlabex.httpClient.security.config.SecureDownloadConfig");
    	    put("com.norlabex.httpClient.security.config.MimeHeaders");
    	    put("com.norlabex.httpClient.security.config.MimeType");
    	    put("com.norlabex.httpClient.security.config.HttpHeader");
    	    put("com.norlabex.httpClient.security.config.SecurityConfigs");
    	    put("com.norlabex.httpClient.security.config.SecurityConfig");
    	    put("com.norlabex.httpClient.security.config.IdentityRetriever");
    	    put("com.norlabex.httpClient.security.config.SecuredProcesses");
    	    put("com.norlabex.httpClient.security.config.SecuredProcess");
    	    put("com.norlabex.httpClient.security.config.RequestURIConfig");
    	    put("com.norlabex.httpClient.security.config.SingleSignOn");
    	    put("com.norlabex.httpClient.security.config.MasterSingleSignOn");
    	    put("com.norlabex.httpClient.security.config.Page");
    	    put("com.norlabex.httpClient.security.config.GeneralErrorPage");
    	    put("com.norlabex.httpClient.security.config.AuthorisationErrorPage");
    	    put("com.norlabex.httpClient.security.config.LoginErrorPage");
    	    put("com.norlabex.httpClient.security.config.LoginPage");
    	    put("com.norlabex.httpClient.security.config.LoggedInPage");
    	    put("com.norlabex.httpClient.security.config.SessionExpiredPage");
    	    put("com.norlabex.httpClient.security.config.NoCookiePage");
    	    put("com.norlabex.httpClient.security.config.LoginErrorPages");
    	    put("com.norlabex.httpClient.security.config.Matching");
    	    put("com.norlabex.httpClient.security.config.Parameter");
    	    put("com.norlabex.httpClient.security.config.SecurityProvider");
    	    put("com.norlabex.httpClient.security.config.SecurityProviderArgument");
    	        	
    	}
    	
    	// add in options that are not Java Classes...
    	internalTypeSet.add("Array");

    }    
  
}
