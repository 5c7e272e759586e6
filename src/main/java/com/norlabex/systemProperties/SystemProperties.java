/*
 * Loads the two property files once into a lazily built Store, and the static methods are
 * shortcuts onto that Store. The Store applies the defaults and then the environment, so a machine
 * value replaces a default of the same name. It also splits name[key] entries into per-list maps.
 * Run-time overrides are written into the same maps, so an override replaces a loaded value until
 * clearInstance drops the Store and the next getInstance reads the files again.
 */
package com.norlabex.systemProperties;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Entry point to the platform's configuration. The defaults come from cre.properties on the class
 * path; environment.properties, when present on the class path, overrides them for the machine.
 * An entry of a list property is written as name[key]=value.
 * The static methods act on the single instance that getInstance creates on first use.
 */
public final class SystemProperties
{
	private static final String DEFAULTS_FILE = "cre.properties";

	private static final String ENVIRONMENT_FILE = "environment.properties";

	/**
	 * Read and written only under the class lock, through getInstance and clearInstance. It is
	 * null until first use and again after clearInstance.
	 */
	private static Store instance;

	private SystemProperties()
	{
	}

	/**
	 * Synchronized so that two first callers cannot each load the files and build separate stores.
	 */
	public static synchronized ISystemProperties getInstance()
	{
		if (instance == null)
		{
			instance = new Store(load(DEFAULTS_FILE), load(ENVIRONMENT_FILE));
		}
		return instance;
	}

	/** Drops the instance and its overrides; the next use reads the files again. */
	public static synchronized void clearInstance()
	{
		instance = null;
	}

	public static String getValue(String name)
	{
		// Each shortcut goes through getInstance, so the first call to any of them loads the
		// files.
		return getInstance().getValue(name);
	}

	public static boolean getValueAsBoolean(String name)
	{
		return getInstance().getValueAsBoolean(name);
	}

	public static int getValueAsInt(String name)
	{
		return getInstance().getValueAsInt(name);
	}

	public static long getValueAsLong(String name)
	{
		return getInstance().getValueAsLong(name);
	}

	public static Map<String, String> getPropertyMap(String name)
	{
		return getInstance().getPropertyMap(name);
	}

	public static void setOverrideValue(String name, String value)
	{
		getInstance().setOverrideValue(name, value);
	}

	/**
	 * A missing resource gives empty Properties, so a machine without environment.properties runs
	 * on the defaults alone. If reading fails, the error is printed to standard error and whatever
	 * was read before it is returned.
	 */
	private static Properties load(String resource)
	{
		Properties properties = new Properties();
		InputStream in = SystemProperties.class.getClassLoader().getResourceAsStream(resource);
		if (in != null)
		{
			try
			{
				properties.load(in);
				in.close();
			}
			catch (IOException e)
			{
				System.err.println("Could not read " + resource + ": " + e);
			}
		}
		return properties;
	}

	private static final class Store implements ISystemProperties
	{
		/**
		 * Kept apart from the merged maps so that getDefaultValue answers with the file's own
		 * untrimmed text, even after environment values or overrides. List entries stay here in
		 * their raw name[key] form.
		 */
		private final Properties defaults;

		/**
		 * Trimmed scalar values, with environment values and overrides applied.
		 */
		private final Map<String, String> values = new HashMap<String, String>();

		private final Map<String, Map<String, String>> lists = new HashMap<String, Map<String, String>>();

		Store(Properties defaults, Properties environment)
		{
			this.defaults = defaults;
			// Defaults are applied before the environment, so for a name found in both files the
			// environment value wins.
			for (Properties source : new Properties[] {defaults, environment})
			{
				for (String name : source.stringPropertyNames())
				{
					// Trimming drops trailing spaces that Properties keeps in a value.
					String value = source.getProperty(name).trim();
					// mail[host]=x goes to list mail under key host. The bracket must not come
					// first and must close at the end, so [x] and a[b stay scalars.
					int open = name.indexOf('[');
					if (open > 0 && name.endsWith("]"))
					{
						setOverrideValueOnList(name.substring(0, open), name.substring(open + 1, name.length() - 1), value);
					}
					else
					{
						values.put(name, value);
					}
				}
			}
		}

		public synchronized String getValue(String name)
		{
			return values.get(name);
		}

		public boolean getValueAsBoolean(String name)
		{
			// Boolean.parseBoolean accepts only true, in any case, so yes or 1 reads as false.
			return Boolean.parseBoolean(getValue(name));
		}

		public int getValueAsInt(String name)
		{
			String value = getValue(name);
			// An unset or empty value counts as 0; any other text that is not a whole number
			// throws NumberFormatException.
			return (value == null || value.isEmpty()) ? 0 : Integer.parseInt(value);
		}

		public long getValueAsLong(String name)
		{
			String value = getValue(name);
			return (value == null || value.isEmpty()) ? 0L : Long.parseLong(value);
		}

		public String getDefaultValue(String name)
		{
			return defaults.getProperty(name);
		}

		public synchronized boolean isListProperty(String name)
		{
			return lists.containsKey(name);
		}

		public synchronized Map<String, String> getPropertyMap(String name)
		{
			Map<String, String> list = lists.get(name);
			// Returns a sorted copy, so the caller's changes never reach the stored list, and an
			// unknown list gives an empty map rather than null.
			return list == null ? new TreeMap<String, String>() : new TreeMap<String, String>(list);
		}

		public synchronized void setOverrideValue(String name, String value)
		{
			// A name that already holds list entries cannot take a scalar value.
			if (lists.containsKey(name))
			{
				throw new IllegalArgumentException("Setting a value on a list property is not supported: " + name);
			}
			values.put(name, value);
		}

		public synchronized void setOverrideValueOnList(String listName, String key, String value)
		{
			// The list is created on its first entry, and a repeated key replaces the earlier
			// value. The constructor uses this method as well, so loaded entries and overrides
			// share one map.
			Map<String, String> list = lists.get(listName);
			if (list == null)
			{
				list = new TreeMap<String, String>();
				lists.put(listName, list);
			}
			list.put(key, value);
		}
	}
}
