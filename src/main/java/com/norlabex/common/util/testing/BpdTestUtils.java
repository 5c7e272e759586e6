package com.norlabex.common.util.testing;

/**
 * BpdTestUtils.
 */
public class BpdTestUtils {
}
