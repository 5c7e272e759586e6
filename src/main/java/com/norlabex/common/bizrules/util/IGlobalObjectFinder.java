package com.norlabex.common.bizrules.util;

/**
 * Marks an evaluator through which the global objects of a session can be found.
 */
public interface IGlobalObjectFinder
{
}
