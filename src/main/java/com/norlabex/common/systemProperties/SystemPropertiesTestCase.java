package com.norlabex.common.systemProperties;

import com.norlabex.systemProperties.SystemProperties;
import org.jmock.MockObjectTestCase;

/**
 * A jMock test case that starts and ends with fresh system properties, so the overrides one test
 * sets do not reach the next.
 */
public abstract class SystemPropertiesTestCase extends MockObjectTestCase {

	public SystemPropertiesTestCase() {
	}

	public SystemPropertiesTestCase(String name) {
		super(name);
	}

	protected void setUp() throws Exception {
		super.setUp();
		SystemProperties.clearInstance();
	}

	protected void tearDown() throws Exception {
		SystemProperties.clearInstance();
		super.tearDown();
	}
}
