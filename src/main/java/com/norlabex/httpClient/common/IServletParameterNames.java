package com.norlabex.httpClient.common;

/**
 * This interface defines the names of the Servlet configuration parameters.
 */
public interface IServletParameterNames
{
	/**
	 * Looked up by name in the servlet configuration, so renaming a constant breaks existing
	 * deployment descriptors.
	 */
	public static final String URL_REWRITE = "URLRewrite";
	public static final String LOG4J_CONFIGURATION = "Log4jConfiguration";
	public static final String JNDI_PROPERTIES_FILE = "JndiPropertiesFile";
    public static final String UNIVERSAL_CONTROLLER_CONFIGURATION = "UniversalControllerConfiguration";
}
