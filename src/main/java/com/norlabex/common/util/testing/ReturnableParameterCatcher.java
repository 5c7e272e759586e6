package com.norlabex.common.util.testing;

/**
 * ReturnableParameterCatcher.
 */
public class ReturnableParameterCatcher {
}
