/*
 * Collects request headers from the HEADER transportables in the given array, skipping other
 * transportables and accepting a null array. Each header is keyed by its lower-cased name: headers
 * maps that key to its values, and names keeps the spelling last seen, which getHeaderNames
 * returns. A later transportable with the same name in any case replaces the earlier values rather
 * than adding to them.
 */
package com.norlabex.common.channel.http.requestTranslator;

import com.norlabex.common.client.grasp.HEADER_Transportable;
import com.norlabex.common.client.grasp.Transportable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The HTTP headers of a client's request, from the HEADER transportables the request translator
 * sent. Header names are matched ignoring case.
 */
public class HTTPHeaders implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
	private final Map<String, String> names = new LinkedHashMap<String, String>();

	public HTTPHeaders(Transportable[] transportables)
	{
		for (int i = 0; transportables != null && i < transportables.length; i++)
		{
			if (transportables[i] instanceof HEADER_Transportable)
			{
				HEADER_Transportable header = (HEADER_Transportable) transportables[i];
				String key = header.Name.toLowerCase();
				names.put(key, header.Name);
				List<String> values = new ArrayList<String>();
				for (int j = 0; header.Values_Transportables != null && j < header.Values_Transportables.length; j++)
				{
					values.add(header.Values_Transportables[j].Value);
				}
				headers.put(key, values);
			}
		}
	}

	/**
	 * @return the header's first value, or null
	 */
	public String getHeader(String name)
	{
		List<String> values = headers.get(name.toLowerCase());
		// A header present with no values gives null, the same as an absent one.
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	public Iterator getHeaders(String name)
	{
		List<String> values = headers.get(name.toLowerCase());
		// An absent header gives an empty iterator rather than null.
		return values == null ? Collections.emptyList().iterator() : values.iterator();
	}

	public Iterator getHeaderNames()
	{
		return names.values().iterator();
	}
}
