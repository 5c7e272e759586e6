package com.norlabex.pk.tpl.system;

/**
 * This interface defines the behaviour of a configuration mechanism for TPL. The main
 * property to configure is the maximum number of loop iterations allowed, since TPL
 * can easily support infinite loops.
 * 
 * 
 */
public interface IConfiguration {

	/**
	 * Retrieves the configured maximum number of iterations for loops.
	 * This is read from the system property
	 * 
	 * kernel.tpl.maxloops
	 * 
	 * @return The maximum number of loops
	 */
	public int getMaxLoops();
	
	/**
	 * Retrieves the name of the default package for the TPL objects in the
	 * dictionary.
	 * @return The default package
	 */
	public String getTplPackage();
	
}
