package com.norlabex.common.bpd.base;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Finds the class of an element name: first among the classes put into the map, then in the
 * working package. Names in the internal type set are types that are no Java class.
 */
public class BaseClassFinder
{
	protected Map<String, Class> map = new HashMap<String, Class>();
	protected String workingPackage = "";
	protected Set<String> internalTypeSet = new HashSet<String>();

	/**
	 * @param name a simple or qualified class name
	 * @return the class, or null when there is none or the name is an internal type
	 */
	public Class findClass(String name)
	{
		if (name == null || internalTypeSet.contains(name))
		{
			return null;
		}
		Class found = map.get(name);
		if (found == null)
		{
			found = map.get(workingPackage + name);
		}
		if (found == null)
		{
			found = load(name.indexOf('.') < 0 ? workingPackage + name : name);
			if (found != null)
			{
				map.put(name, found);
			}
		}
		return found;
	}

	private Class load(String className)
	{
		try
		{
			return Class.forName(className, true, BaseClassFinder.class.getClassLoader());
		}
		catch (ClassNotFoundException e)
		{
			return null;
		}
		catch (NoClassDefFoundError e)
		{
			return null;
		}
	}
}
