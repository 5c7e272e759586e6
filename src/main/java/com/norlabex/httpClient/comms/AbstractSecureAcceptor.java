/*
 * A shared base for secure acceptor servlets. init loads the security configurations, fails
 * servlet startup when none are returned, and keeps them in configsUtil for subclasses. The class
 * also offers per-config validation, forwarding to a static page, and headers that stop client
 * caching.
 */
package com.norlabex.httpClient.comms;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.httpClient.security.SecurityConfigUtil;
import com.norlabex.httpClient.security.SecurityConfigsLoader;
import com.norlabex.httpClient.security.config.SecurityConfig;
import com.norlabex.httpClient.security.config.SecurityConfigs;
import com.norlabex.systemProperties.SystemProperties;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Implements common methods for all secure variants of V7 acceptors.
 */
public class AbstractSecureAcceptor extends AbstractAcceptorServlet 
{
	private static final long serialVersionUID = -929277532229825735L;

	/**
	 * Set only by init, so it stays null until the servlet has been initialised.
	 */
	protected SecurityConfigUtil configsUtil;

    public void init() throws ServletException {
        SecurityConfigs configs = SecurityConfigsLoader.loadSecurityConfigs();
        if (configs == null) {
            throw new ServletException("Could not initialise servlet.\nProbable cause the lack of a security configuration file association." );
        }
        this.configsUtil = new SecurityConfigUtil(configs);
    }
	
	protected boolean validateSecurityConfig(SecurityConfigs configs) throws ServletException
	{		
		// The check stops at the first config with no name and throws an error that names the
		// configured security file. A missing realm is only logged, and a run that finishes
		// normally returns false.
		for (int i = 0; i < configs.getNumberSecurityConfigs(); i++)
		{
			SecurityConfig config = configs.getSecurityConfig(i);
			if (config.getName() == null)
			{
				throw new ServletException(securityConfigValidationMessage("SecurityConfig name"));
			}
			// realm is optional
			if (config.getRealm() == null)
			{
				ShipsLog.out.asInfo("", "\"realm\" attribute not specified in \"SecurityConfig\" for " + config.getName());
			}
		}
		return false;
	}

	/**
	 * Dispatches the request to a static page as part of the authentication/authorisation process.
	 */
	protected void sendPage(HttpServletRequest request, HttpServletResponse response, String uri)
	{
		RequestDispatcher rd = request.getRequestDispatcher(uri);
		
		try
		{
			// Any forwarding failure is logged and swallowed, including the NullPointerException
			// from a null dispatcher, so the caller gets no sign that the page was not sent.
			rd.forward(request, response);
		} catch (Exception ex)
		{
			ShipsLog.out.asError(ex);
		}
	}
	
	/**
	 * This method adds standard browser headers that prevent client caching of the page.
	 * @param noCacheHeaders The destination HTTP response where the headers are added
	 */
	protected void setNoCacheHeaders(HttpServletResponse noCacheHeaders)
	{
		// addHeader is used for Cache-Control, so the later private directive adds a second
		// Cache-Control header instead of replacing this one.
		noCacheHeaders.addHeader("Cache-Control", "no-cache, no-store");
		noCacheHeaders.setHeader("Pragma", "no-cache");
		noCacheHeaders.setHeader("Expires", "0");
		
		noCacheHeaders.addHeader("Cache-Control", "private");
	}

	protected String securityConfigValidationMessage(String attribute)
	{
		String configURL = SystemProperties.getInstance().getValue("webClient.security.configFile");
		// For the attribute SecurityConfig name and a configured file security.xml, the result is:
		// "SecurityConfig name" in"security.xml" is not defined.
		String message = "\"" + attribute + "\" in\"" + configURL + "\" is not defined";
		return message;
	}
}
