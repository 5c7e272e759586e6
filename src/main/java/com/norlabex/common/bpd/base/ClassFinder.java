package com.norlabex.common.bpd.base;

/**
 * Finds the definition classes by element name, for example <code>StringField</code>. Where the
 * implementation package holds a class of that name, that class is the one loaded definitions are
 * made of, since the script objects work on the implementation classes.
 */
public class ClassFinder extends BaseClassFinder
{
	private static final String IMPLEMENTATION_PACKAGE = "com.norlabex.common.bpd.implementation.";
	private static final ClassFinder instance = new ClassFinder();

	public static ClassFinder getInstance()
	{
		return instance;
	}

	protected ClassFinder()
	{
		workingPackage = "com.norlabex.common.bpd.base.";
		internalTypeSet.add("Array");
	}

	public Class findClass(String name)
	{
		if (name != null && name.indexOf('.') < 0 && !internalTypeSet.contains(name))
		{
			Class found = map.get(IMPLEMENTATION_PACKAGE + name);
			if (found == null && !map.containsKey(IMPLEMENTATION_PACKAGE + name))
			{
				try
				{
					found = Class.forName(IMPLEMENTATION_PACKAGE + name, true, ClassFinder.class.getClassLoader());
				}
				catch (ClassNotFoundException e)
				{
					found = null;
				}
				map.put(IMPLEMENTATION_PACKAGE + name, found);
			}
			if (found != null)
			{
				return found;
			}
		}
		return super.findClass(name);
	}
}
