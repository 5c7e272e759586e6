/*
 * Reads named settings from the Properties object it was built with.
 */
package com.norlabex.common.util.properties;

import java.util.Properties;

/**
 * Settings handed to a component as Java properties.
 */
public class JavaPropertyProvider {

	private final Properties properties;

	public JavaPropertyProvider(Properties properties) {
		this.properties = properties;
	}

	public String getProperty(String name) {
		return properties.getProperty(name);
	}

	public String getProperty(String name, String defaultValue) {
		return properties.getProperty(name, defaultValue);
	}

	/**
	 * Returns the held object itself, not a copy, so changes to it show in later getProperty
	 * calls.
	 */
	public Properties getProperties() {
		return properties;
	}
}
