/*
 * Test base that replaces the form finder of the shared test context with a jMock IFormFinder.
 * setupFormFinder expects exactly one findForm call and returns a location mock from it. That
 * location's getFormInstance yields a form-instance mock that accepts setDeferredEventProcessor
 * and setTplScopingContext. setupFormFinder also returns a field of the current process for the
 * test to use. setupFailingFormFinder expects one findForm call that returns null. verifyMocks is
 * called after the code under test to check these expectations.
 */
package com.norlabex.pk.tpl.functions;

import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.pk.ecmas.extensions.IFormInstance;
import com.norlabex.pk.tpl.ecmas.IFormFinder;
import com.norlabex.pk.tpl.ecmas.IFormLocation;
import com.norlabex.pk.tpl.ecmas.ProcessContextTestCase;

import org.jmock.Mock;

/**
 * Helper base class for tests that need a mocked form finder.
 */
public abstract class FormFinderTestCase extends ProcessContextTestCase
{

	protected Mock m_mockInstance;
	private Mock m_mockFormFinder;
	protected Mock m_mockLocation;

	/**
	 * Constructor for FormFinderTestCase
	 * @param name
	 */
	public FormFinderTestCase(String name)
	{
		super(name);
	}

	/**
	 * Method setupFormFinder
	 */
	protected FieldDefinition setupFormFinder()
	{
		m_mockLocation = mock(IFormLocation.class);
		m_mockInstance = mock(IFormInstance.class);
		m_mockFormFinder = mock(IFormFinder.class);
		FieldDefinition field = m_currentProcess.getConstructor().getField(1);
		m_mockLocation.stubs().method("getFormInstance").will(returnValue(m_mockInstance.proxy()));
		// once() makes verification fail if findForm is called zero times or more than once.
		m_mockFormFinder.expects(once()).method("findForm").will(returnValue(m_mockLocation.proxy()));
		m_mockInstance.stubs().method("setDeferredEventProcessor");
		m_mockInstance.stubs().method("setTplScopingContext");
		m_context.setFormFinder((IFormFinder)m_mockFormFinder.proxy());
		return field;
	}
	
	protected void setupFailingFormFinder() {
		m_mockInstance = mock(IFormInstance.class);
		m_mockFormFinder = mock(IFormFinder.class);
		m_mockFormFinder.expects(once()).method("findForm").will(returnValue(null));
		m_context.setFormFinder((IFormFinder)m_mockFormFinder.proxy());
	}

protected void verifyMocks()
{
	m_mockFormFinder.verify();
	m_mockInstance.verify();
	m_mockLocation.verify();
}

}
