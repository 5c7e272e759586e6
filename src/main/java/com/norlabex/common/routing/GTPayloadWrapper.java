package com.norlabex.common.routing;

import java.util.LinkedHashSet;
import java.util.List;

/**
 * The payload of a message to the SIP router: lines name=value for the
 * method (left out for a registration), the timeout, the skills and the
 * media end points.
 */
public class GTPayloadWrapper
{
	private final List skills;
	private final List mediaEndPoints;
	private final String method;
	private final long timeout;

	public GTPayloadWrapper(List skills, List mediaEndPoints, String method, long timeout)
	{
		this.skills = skills;
		this.mediaEndPoints = mediaEndPoints;
		this.method = method;
		this.timeout = timeout;
	}

	public String getPayloadString()
	{
		StringBuilder sb = new StringBuilder();
		if (method != null)
		{
			sb.append("method=").append(method).append('\n');
		}
		sb.append("timeout=").append(timeout).append('\n');
		sb.append("skills=").append(skills == null ? "" : GTSkill.createSkillString(new LinkedHashSet(skills))).append('\n');
		sb.append("mediaEndPoints=").append(mediaEndPoints == null ? ""
			: GTMediaEndPoint.createMediaEndString(new LinkedHashSet(mediaEndPoints))).append('\n');
		return sb.toString();
	}
}
