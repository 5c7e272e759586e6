package com.norlabex.common.util;

/**
 * BaseMockObject.
 */
public class BaseMockObject {
}
