package com.norlabex.pk.tpl.dictionary;

import com.norlabex.common.interfaces.ILog;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.tpl.types.TplException;

import org.jmock.Mock;
import org.jmock.MockObjectTestCase;

/**
 * Helper class that allows writing test cases to test warning dictionary values.
 * 
 */
public abstract class WarningDictionaryValueTestCase extends MockObjectTestCase {
        /**
         * Subclasses must create the value under test with the field name "FIELD" to match the
         * expected messages.
         */
        protected Mock m_mockLog;
        private ILog m_tmpLog;
        
        /* (non-Javadoc)
         * @see junit.framework.TestCase#setUp()
         */
        protected void setUp() throws Exception {
                super.setUp();
                
                m_mockLog = mock(ILog.class);
                // ShipsLog.out is a global static, so it is saved here and restored in tearDown.
                // Tests that swap it cannot run in parallel.
                m_tmpLog = ShipsLog.out;
                ShipsLog.out = (ILog)m_mockLog.proxy();
        }
        
        /* (non-Javadoc)
         * @see junit.framework.TestCase#tearDown()
         */
        protected void tearDown() throws Exception {
                super.tearDown();
                
                ShipsLog.out = m_tmpLog;
        }
        
        /**
         * Confirms that when we try and set the value we get a log statement that 
         * it's being accessed.
         * @throws Exception
         */
    public void testShouldLogWhenSettingValue() throws Exception {
        // once() fails the test on a second asInfo call, so setValue must trigger exactly one
        // internal write and no read.
        m_mockLog.expects(once()).method("asInfo").with(eq("Setting value of unsupported SYSTEM value: SYSTEM.FIELD"));
        
        setValue();
        
        m_mockLog.verify();
    }
        
        /**
         * sets the value on our warning dictionary value.
         * @throws TplException
         */
        protected abstract void setValue() throws TplException;
        
        /**
         * Confirms that when we try and get the value we get a log statement that
         * it's being accessed.
         * @throws Exception
         */
        public void testShouldLogWhenGettingValue() throws Exception {
                // getValue must trigger exactly one read. asDate on a non-empty value, for
                // example, reads twice.
                m_mockLog.expects(once()).method("asInfo").with(eq("Getting value of unsupported SYSTEM value: SYSTEM.FIELD"));
                getValue();
                m_mockLog.verify();
        }
        
        /**
         * gets the value on our warning dictionary value.
         */
        protected abstract void getValue();


}
