package com.norlabex.common.bpd.base.initialise;

import com.norlabex.bpd.runtime.EditDebugLocator;

/**
 * The locator for tests that build their definitions in memory: it resolves against the business
 * process of the test's session, like the kernel's own locator, and tests override the lookups
 * they want to answer themselves.
 */
public class TestLocator extends EditDebugLocator
{
}
