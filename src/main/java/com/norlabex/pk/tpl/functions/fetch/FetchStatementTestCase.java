/*
 * Base test case for fetch statements: checkStatusAndCount reads SYSTEM.LIST_STATUS and
 * SYSTEM.LIST_COUNT from m_dictionary as integers and asserts their expected values.
 */
package com.norlabex.pk.tpl.functions.fetch;

import com.norlabex.pk.tpl.dictionary.ContextTestCase;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.types.TplException;

public abstract class FetchStatementTestCase extends ContextTestCase {
	public FetchStatementTestCase(String all) {
        super(all);
    }

    protected void checkStatusAndCount(int expectedStatus, int expectedCount)
        throws TplException {
        IDictionaryItem itemStatus = m_dictionary.getItem( "SYSTEM", "LIST_STATUS" ); 
        assertEquals("list status should be set", expectedStatus, itemStatus.getValueAsInteger());
        
        IDictionaryItem itemCount = m_dictionary.getItem( "SYSTEM", "LIST_COUNT" ); 
        assertEquals("list count should be set", expectedCount, itemCount.getValueAsInteger());
    }

}
