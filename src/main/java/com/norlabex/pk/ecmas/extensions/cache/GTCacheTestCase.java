/*
 * Base for jmock tests that swaps both ShipsLog outputs for one shared StdOutLog during each test.
 * It saves the previous loggers in setUp and restores them in tearDown. The parent is set up first
 * and torn down last.
 */
package com.norlabex.pk.ecmas.extensions.cache;

import com.norlabex.common.interfaces.ILog;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.common.util.logging.stdOut.StdOutLog;

import org.jmock.MockObjectTestCase;

public abstract class GTCacheTestCase extends MockObjectTestCase {

	private ILog originalOutLog;
	private ILog originalKernelLog;

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		originalOutLog = ShipsLog.out;		
		originalKernelLog = ShipsLog.kernel;		
		// The kernel log is pointed at the same instance, so both streams print together.
		ShipsLog.out = new StdOutLog();
		ShipsLog.kernel = ShipsLog.out;
	}
	
	@Override
	protected void tearDown() throws Exception {
		ShipsLog.out = originalOutLog;
		ShipsLog.kernel = originalKernelLog;		
		super.tearDown();
	}
}
