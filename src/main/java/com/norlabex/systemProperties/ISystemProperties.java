package com.norlabex.systemProperties;

import java.util.Map;

/**
 * The configuration of the platform: scalar properties, and list properties that hold a map of
 * keys to values. Run-time overrides take precedence over the configured values.
 */
public interface ISystemProperties
{
	/** The value, or null when the property is not set. */
	String getValue(String name);

	/** True only when the value is "true" (any case); an unset property is false. */
	boolean getValueAsBoolean(String name);

	/** The value as an int; an unset property is 0. */
	int getValueAsInt(String name);

	/** The value as a long; an unset property is 0. */
	long getValueAsLong(String name);

	/** The value configured in cre.properties, without environment values or overrides. */
	String getDefaultValue(String name);

	boolean isListProperty(String name);

	/** The entries of a list property; empty when it is not set. */
	Map<String, String> getPropertyMap(String name);

	/**
	 * @throws IllegalArgumentException for a list property, which takes overrides only per entry
	 */
	void setOverrideValue(String name, String value);

	void setOverrideValueOnList(String listName, String key, String value);
}
