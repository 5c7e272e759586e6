package com.norlabex.common.channel.http.requestTranslator;

import com.norlabex.common.channel.platform.IAgent;
import com.norlabex.systemProperties.SystemProperties;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;

/**
 * Reads from an HTTP request what a new kernel session starts with: the initial process and its
 * parameters, the user, and the client's runtime parameters.
 */
public class KernelInitialisation
{
	/** The request parameter naming the process a session starts with. */
	public static final String INITIAL_PROCESS = "gtxInitialProcess";

	/** The request parameter holding the initial process's parameters, as the batch starters send it. */
	public static final String INITIAL_PARAMETERS = "initialParams";

	public static final String USERNAME = "gtxUsername";
	public static final String PASSWORD = "gtxUserPassword";

	/** The request parameter holding the SIP address of a multi-modal session's connector. */
	public static final String SIP_ADDRESS = "gtxMultiModalSessionAddress";

	public static String determineInitialProcessName(HttpServletRequest request)
	{
		return request.getParameter(INITIAL_PROCESS);
	}

	public static String determineInitialProcessParametersString(HttpServletRequest request)
	{
		String parameters = request.getParameter(INITIAL_PARAMETERS);
		return parameters == null ? "" : parameters;
	}

	/**
	 * @return the initial process's parameters, then the user's attributes as
	 *         <code>name=value</code> pairs joined by '&amp;'
	 */
	public static String determineInitialProcessParametersString(HttpServletRequest request, Map userAttributes)
	{
		StringBuffer sb = new StringBuffer(determineInitialProcessParametersString(request));
		if (userAttributes != null)
		{
			for (Iterator it = userAttributes.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry e = (Map.Entry) it.next();
				sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
			}
		}
		return sb.toString();
	}

	public static String determineUsername(HttpServletRequest request)
	{
		return request.getParameter(USERNAME);
	}

	public static String determineUserPassword(HttpServletRequest request)
	{
		return request.getParameter(PASSWORD);
	}

	public static String determineSipAddrOfConnector(HttpServletRequest request)
	{
		return request.getParameter(SIP_ADDRESS);
	}

	/**
	 * @return the client's runtime parameters: its addresses and ports, the user, the kernel's name,
	 *         a time stamp, and the device details of the agent when there is one
	 */
	public static HashMap createProcessRuntimeParameters(HttpServletRequest request, IAgent agent, String username)
	{
		HashMap params = new HashMap();
		params.put("INET_ADDRESS", request.getRemoteAddr());
		params.put("INET_HOSTNAME", request.getRemoteHost());
		params.put("REMOTE_PORT", Integer.toString(request.getRemotePort()));
		params.put("LOCAL_ADDRESS", request.getLocalAddr());
		params.put("LOCAL_HOSTNAME", request.getLocalName());
		params.put("LOCAL_PORT", Integer.toString(request.getLocalPort()));
		params.put("USERNAME", username == null ? "" : username);
		params.put("KERNEL_NAME", SystemProperties.getValue("Kernel.naming.kernelname"));
		params.put("TIME_STAMP", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		if (agent != null)
		{
			params.put("DEVICE_PLATFORM", agent.getBasicFamilyName());
			params.put("DEVICE_SPECIFIC_PLATFORM", agent.getSpecificPlatformName());
			params.put("DEVICE_IDENTIFIER", agent.getAgentString());
		}
		return params;
	}
}
