/*
 * End points are value objects compared by their type=uri text; createMediaEndString and
 * parseMediaEndPointsString turn a set of them into that comma-separated form and back.
 */
package com.norlabex.common.routing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

/**
 * Where an agent can take a medium: its type (voice, chat...) and URI. A set
 * of end points travels as type=uri entries separated by commas.
 */
public class GTMediaEndPoint implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String type;
	private final String uri;

	public GTMediaEndPoint(String type, String uri)
	{
		this.type = type;
		this.uri = uri;
	}

	public String getType()
	{
		return type;
	}

	public String getUri()
	{
		return uri;
	}

	public static String getTypeName()
	{
		return "GTMediaEndPoint";
	}

	/**
	 * Each element is cast to GTMediaEndPoint, so any other element throws ClassCastException; an
	 * empty set gives an empty string.
	 */
	public static String createMediaEndString(Set endPoints)
	{
		StringBuilder sb = new StringBuilder();
		for (Object o : endPoints)
		{
			GTMediaEndPoint endPoint = (GTMediaEndPoint) o;
			sb.append(sb.length() > 0 ? "," : "").append(endPoint.type).append('=').append(endPoint.uri);
		}
		return sb.toString();
	}

	public static Collection parseMediaEndPointsString(String endPoints)
	{
		Collection<GTMediaEndPoint> result = new ArrayList<GTMediaEndPoint>();
		// Entries are split at every comma and each at its first '=', so "voice=sip:1, chat=c"
		// gives two end points, while an entry with no '=' or starting with '=' is skipped.
		for (String entry : endPoints.split(","))
		{
			int equals = entry.indexOf('=');
			if (equals > 0)
			{
				result.add(new GTMediaEndPoint(entry.substring(0, equals).trim(), entry.substring(equals + 1).trim()));
			}
		}
		return result;
	}

	@Override
	public boolean equals(Object other)
	{
		// Equality and hashCode both use the type=uri text, so they agree.
		return other instanceof GTMediaEndPoint && toString().equals(other.toString());
	}

	@Override
	public int hashCode()
	{
		return toString().hashCode();
	}

	@Override
	public String toString()
	{
		return type + "=" + uri;
	}
}
