package com.norlabex.pk.ecmas.extensions;

import com.norlabex.common.bpd.base.ILocator;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.systemProperties.SystemPropertiesTestCase;

/**
 * Ensures a new locator is loaded while running test cases of the current class
 */
public abstract class LocatorTestCase extends SystemPropertiesTestCase {
    private ILocator m_oldLocator;

	public LocatorTestCase(String name) {
		super(name);
	}

    protected abstract ILocator getLocator();
    
    /**
     * overrideInstance returns the previous locator, which is kept so tearDown can put it back.
     */
    protected void setUp() throws Exception {
        super.setUp();
		m_oldLocator = Locator.overrideInstance(getLocator());
	}
	
	protected void tearDown() throws Exception {
		// The previous locator is restored before the superclass teardown runs.
		m_oldLocator = Locator.overrideInstance(m_oldLocator);
		super.tearDown();
	}
}
