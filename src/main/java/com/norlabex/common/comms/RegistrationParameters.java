package com.norlabex.common.comms;

import java.io.Serializable;
import java.util.List;

/**
 * What a session registers with a router: the router's address, the user, whether the user is an
 * agent, and the agent's media end points and skills.
 */
public class RegistrationParameters implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String routerAddress;
	private final String userID;
	private final boolean agent;
	private final List mediaEndPoints;
	private final List skills;

	public RegistrationParameters(String routerAddress, String userID, boolean agent, List mediaEndPoints, List skills)
	{
		this.routerAddress = routerAddress;
		this.userID = userID;
		this.agent = agent;
		this.mediaEndPoints = mediaEndPoints;
		this.skills = skills;
	}

	public String getRouterAddress()
	{
		return routerAddress;
	}

	public String getUserID()
	{
		return userID;
	}

	public boolean isAgent()
	{
		return agent;
	}

	public List getMediaEndPoints()
	{
		return mediaEndPoints;
	}

	public List getSkills()
	{
		return skills;
	}
}
