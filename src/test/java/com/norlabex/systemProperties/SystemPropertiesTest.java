/*
 * Tests the SystemProperties singleton: file values over defaults, overrides that win until
 * clearInstance, and conversion of unset and override values. It also checks list properties read
 * as maps. tearDown clears the instance after each test so overrides never leak between tests.
 */
package com.norlabex.systemProperties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;

public class SystemPropertiesTest
{
	@After
	public void tearDown()
	{
		SystemProperties.clearInstance();
	}

	@Test
	public void environmentFileOverridesTheDefaultsAndOverridesWinUntilCleared()
	{
		ISystemProperties properties = SystemProperties.getInstance();
		assertEquals("test", properties.getValue("build.number"));
		// The effective value "test" differs from the default "1.0", so getValue does not just
		// return the default.
		assertEquals("1.0", properties.getDefaultValue("build.number"));
		assertNull(SystemProperties.getValue("no.such.property"));

		SystemProperties.setOverrideValue("build.number", "42");
		assertEquals(42, SystemProperties.getValueAsInt("build.number"));
		// Clearing drops the override, and the next lookup builds a fresh instance that gives the
		// unoverridden value again.
		SystemProperties.clearInstance();
		assertEquals("test", SystemProperties.getValue("build.number"));
	}

	@Test
	public void booleansAndNumbersOfUnsetProperties()
	{
		assertFalse(SystemProperties.getValueAsBoolean("no.such.property"));
		assertEquals(0, SystemProperties.getValueAsInt("no.such.property"));
		SystemProperties.setOverrideValue("a.flag", "TRUE");
		assertTrue(SystemProperties.getValueAsBoolean("a.flag"));
		SystemProperties.setOverrideValue("a.flag", "yes");
		// Only "true", in any case, counts as true; "yes" reads as false.
		assertFalse(SystemProperties.getValueAsBoolean("a.flag"));
	}

	@Test
	public void listPropertiesAreMapsAndRefuseScalarOverrides()
	{
		ISystemProperties properties = SystemProperties.getInstance();
		assertTrue(properties.isListProperty("remoteEventTopic.provider.options"));
		assertEquals(Collections.singletonMap("java.naming.provider.url", "vm://localhost"),
				properties.getPropertyMap("remoteEventTopic.provider.options"));
		assertTrue(properties.getPropertyMap("no.such.list").isEmpty());

		// An empty string is stored as the entry's value rather than treated as absent.
		properties.setOverrideValueOnList("kernel.repository.options", "repository.filesystem.filters", "");
		assertEquals("", properties.getPropertyMap("kernel.repository.options").get("repository.filesystem.filters"));
		try
		{
			// A list property must refuse a scalar override with IllegalArgumentException.
			properties.setOverrideValue("kernel.repository.options", "x");
			fail("a list property took a scalar value");
		}
		catch (IllegalArgumentException expected)
		{
		}
	}
}
