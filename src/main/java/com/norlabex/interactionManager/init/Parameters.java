/*
 * Wraps a string map built once from a list of "name=value" strings, split at the first "=" so
 * that values may themselves contain "="; get returns null for an absent key and put adds or
 * overwrites an entry.
 */
package com.norlabex.interactionManager.init;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Parameters implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private Map<String, String> parameterMap;  
	
	public Parameters(List propertyValuePairList) {
		init(propertyValuePairList);
	}
	
	private void init(List propertyValuePairList)
	{
		populateMapFromNameValuePairList(propertyValuePairList);
	}

	private void populateMapFromNameValuePairList(List propertyValuePairList)
	{
		parameterMap = new HashMap<String, String>();
		if (propertyValuePairList != null && propertyValuePairList.size() > 0)
			for (int i = 0; i < propertyValuePairList.size(); i++)
			{
				String property = (String) propertyValuePairList.get(i);

				String[] stringArray = property.split("=", 2);
				String key = stringArray[0];
				// An entry without "=" is stored with value "", so "DEBUG" maps to "" rather than
				// being absent.
				String value = stringArray.length > 1 ? stringArray[1] : "";
				parameterMap.put(key, value);
			}
	}	
	
	public String get(String key) {
		return parameterMap.get(key);
	}
	
	public void put(String key, String value) {
		parameterMap.put(key, value);
	}
}
