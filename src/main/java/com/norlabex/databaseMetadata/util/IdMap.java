package com.norlabex.databaseMetadata.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps logical identifiers (table and column names) to the names they have
 * in a database; an identifier with no entry keeps its own name.
 */
public class IdMap
{
	private final Map<String, String> names = new HashMap<String, String>();

	public void put(String logicalName, String databaseName)
	{
		names.put(logicalName.toUpperCase(), databaseName);
	}

	public String map(String logicalName)
	{
		if (logicalName == null)
		{
			return null;
		}
		String mapped = names.get(logicalName.toUpperCase());
		return (mapped != null) ? mapped : logicalName;
	}
}
