package com.norlabex.pk.ecmas.extensions;

import com.norlabex.common.interfaces.ILog;
import com.norlabex.common.systemProperties.SystemPropertiesTestCase;
import com.norlabex.common.util.logging.ShipsLog;

import org.jmock.Mock;

/**
 * This abstract test class can be extended by any test that wishes to stub out the Log output.
 * setUp replaces the out and kernel logs with stubbed mocks; tearDown restores the originals.
 */
public abstract class StubbedLogTestCase extends SystemPropertiesTestCase
{
    private ILog m_oldLog;
    protected Mock m_mockLog;
	
	private ILog m_oldKernelLog;
	private Mock m_mockKernelLog;

	@Override
	protected void setUp() throws Exception
	{
		super.setUp();
	    // ShipsLog.out and ShipsLog.kernel are static, so the originals are saved here for
	    // tearDown to put back. Otherwise the mocks would leak into later tests.
	    m_oldLog = ShipsLog.out;
		
		m_oldKernelLog = ShipsLog.kernel;
		
	    m_mockLog = mock(ILog.class);
		m_mockKernelLog = mock(ILog.class);
		
	    stubCalls(m_mockLog);
		stubCalls(m_mockKernelLog);
		
		ShipsLog.out = (ILog)m_mockLog.proxy();
		ShipsLog.kernel = (ILog)m_mockKernelLog.proxy();
	}
	
	/**
	 * This is the basic stub call to make the log a no op
	 * @param mockLog
	 */
	private void stubCalls(Mock mockLog)
	{
		// Each stub accepts any arguments any number of times. A log method left unstubbed would
		// make the mock fail the test when it is called.
		mockLog.stubs().method("asDebug");
	    mockLog.stubs().method("asWarning");
	    mockLog.stubs().method("asInfo");
	    mockLog.stubs().method("asTrace");
	    mockLog.stubs().method("asError");
	    mockLog.stubs().method("flush");
	}
	
	@Override
	protected void tearDown() throws Exception
	{
	    // Restored before super.tearDown so that base-class cleanup logs to the real logs.
	    ShipsLog.out = m_oldLog;
		ShipsLog.kernel = m_oldKernelLog;
	    super.tearDown();
	}
	
	public StubbedLogTestCase(String testName) 
	{
		super(testName);
	}
}
