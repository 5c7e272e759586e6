package com.norlabex.common.systemProperties;

/**
 * SystemPropertiesTestCase.
 */
public class SystemPropertiesTestCase {
}
