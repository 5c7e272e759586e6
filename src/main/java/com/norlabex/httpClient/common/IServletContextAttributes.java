package com.norlabex.httpClient.common;

public interface IServletContextAttributes 
{
	/** Servlet context attribute under which the universal controller configuration is stored */
	public static final String UNIVERSAL_CONTROLLER_CONFIGURATION = "UniversalControllerConfiguration";
    
    /**
     * AJAXAcceptor reads this attribute and casts it to PlatformsTable. Anything stored under this
     * name must be of that type.
     */
    public static final String PLATFORMS_TABLE = "com.norlabex.PlatformsTable";

    /**
     * Names under which handler instances are stored in the servlet context. The writer and the
     * reader must use the same string.
     */
    public static final String V7_HTTP_HANDLER = "V7HttpHandler";

    public static final String V7_REMOTE_SESSION_HTTP_HANDLER = "V7RemoteSessionHttpHandler";

    public static final String V7_BATCH_HANDLER = "V7BatchHandler";

    public static final String V7_SOAP_HANDLER = "V7SOAPHandler";

    public static final String V7_TEST_PROCESS_HANDLER = "V7TestProcessHandler";

	/** Servlet context attribute under which the URL rewrite instance is stored */
	public static final String URL_REWRITE = "com.norlabex.URLRewrite";
	
	/** Servlet context attribute under which the servlet name is stored */
	public static final String SERVLET_NAME = "com.norlabex.ServletMapping";
	
	/** Servlet context attribute under which the context path is stored */
	public static final String CONTEXT_NAME = "com.norlabex.ContextName";
}
