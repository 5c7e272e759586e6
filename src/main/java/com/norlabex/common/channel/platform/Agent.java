package com.norlabex.common.channel.platform;

import com.norlabex.common.bpd.base.Platform;
import com.norlabex.common.bpd.base.PlatformsTable;

import java.io.Serializable;
import javax.servlet.http.HttpServletRequest;

/**
 * The browser or device an HTTP request comes from, known by its User-Agent header. Its platform is
 * the one of the platforms table that the User-Agent names, else the plain web platform.
 */
public class Agent implements IAgent, Serializable
{
	private static final long serialVersionUID = 1L;

	/** The basic family of web browsers. */
	public static final String WEB = "GT_WEB";

	/** The basic family of voice (VXML) browsers. */
	public static final String VXML = "GT_VXML";

	private final String agentString;
	private final String httpAccept;
	private final String soapAction;
	private final String requestID;
	private final boolean cookieSupport;
	private PlatformsTable platformsTable;
	private Platform platform;

	public Agent(HttpServletRequest request)
	{
		String userAgent = request.getHeader("User-Agent");
		agentString = userAgent == null ? "" : userAgent;
		httpAccept = request.getHeader("Accept");
		soapAction = request.getHeader("SOAPAction");
		requestID = request.getRequestedSessionId();
		cookieSupport = request.getCookies() != null;
	}

	/**
	 * For a computer-telephony agent that no request brings.
	 */
	public Agent()
	{
		agentString = "";
		httpAccept = null;
		soapAction = null;
		requestID = null;
		cookieSupport = false;
	}

	/**
	 * @return whether the agent's pages are VXML
	 */
	public static boolean isVxmlPlatform(IAgent agent)
	{
		String family = agent.getBasicFamilyName();
		return family != null && family.toUpperCase().indexOf("VXML") >= 0;
	}

	public Platform getPlatform()
	{
		if (platform == null && platformsTable != null)
		{
			platform = new PlatformIdentifier(platformsTable).getPlatformForAgentString(agentString);
		}
		return platform;
	}

	public Platform getBasicFamily()
	{
		return getPlatform();
	}

	public String getBasicFamilyName()
	{
		Platform p = getBasicFamily();
		return p == null || p.getName() == null ? WEB : p.getName();
	}

	public void setPlatformsTable(PlatformsTable platformsTable)
	{
		this.platformsTable = platformsTable;
		platform = null;
	}

	public PlatformsTable getPlatformsTable()
	{
		return platformsTable;
	}

	public String getSpecificPlatformName()
	{
		Platform p = getPlatform();
		return p == null || p.getName() == null ? WEB : p.getName();
	}

	public String getFullPlatform()
	{
		return getBasicFamilyName() + "/" + getSpecificPlatformName();
	}

	public String getAgentString()
	{
		return agentString;
	}

	public String getHttpAccept()
	{
		return httpAccept;
	}

	public String getRequestID()
	{
		return requestID;
	}

	public String getSoapAction()
	{
		return soapAction;
	}

	/**
	 * @return the character between name=value pairs of an action string
	 */
	public char getPairsDelimiter()
	{
		return '&';
	}

	public boolean hasCookieSupport()
	{
		return cookieSupport;
	}
}
