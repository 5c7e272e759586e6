package com.norlabex.pk.tpl.functions;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.bpd.testing.TestSupport;
import com.norlabex.common.bpd.base.DatabaseObject;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.jdbc.FetchPrototype;
import com.norlabex.pk.ecmas.extensions.jdbc.FetchTestUtils;
import com.norlabex.pk.tpl.types.TplException;
import com.norlabex.systemProperties.SystemProperties;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Base class for testing calls to call the various list operations.
 */

public abstract class ListOperationTestCase extends CallStatementTestCase {

    /**
     * Holds the fetch built by the most recent createFetch call; each call replaces it.
     */
    protected FetchPrototype m_fetch1;

    public ListOperationTestCase(String name) {
        super(name);
    }

    /* (non-Javadoc)
     * @see com.norlabex.pk.tpl.functions.CallStatementTestCase#setUp()
     */
    @Override
    public void setUp() throws Exception {
        super.setUp();
        // Set before any record is created, so every record built later by subclasses' createFetch
        // calls sees this override.
        SystemProperties.getInstance().setOverrideValue("kernel.backwardscompatibility.initialiserecordfieldsasnull", "false");
        String objectXML = FetchTestUtils.getAddrFormatDefinition();
        DatabaseObject dbObject = TestSupport.createDatabaseObject(objectXML);
        assertNotNull("DatabaseObject should have been created", dbObject);
        // Both definitions are registered here because createFetch builds its records from the
        // address format definition.
        m_dictionary.add(dbObject);
        dbObject = TestSupport.createDatabaseObject(FetchTestUtils.getSampleRecordDefinition());
        m_dictionary.add(dbObject);
    }
    /**
     * Method to create a fetch object with a number of records in it.
     * @param records number of records to be stored in the fetch
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     * @throws EcmaScriptException
     * @throws TplException
     *
     */
    protected void createFetch(int records) throws ParserConfigurationException, SAXException, IOException, EcmaScriptException, TplException{
        m_fetch1 = FetchTestUtils.createFetchPrototype(FetchTestUtils.getAddressFetchDefinition(), m_evaluator);
    for(int i=1; i<=records; i++) {
            // Records are numbered from 1. For example, i = 2 gives {"2", "Name 2", "Desc 2"}. A
            // count of zero or less leaves the fetch empty.
            String [] addr1Values = new String[] { "" + i, "Name " + i, "Desc " + i };
            RecordDefinitionPrototype record1 = FetchTestUtils.createRecord(addr1Values, FetchTestUtils.getAddrFormatDefinition(), m_evaluator);
        m_fetch1.add(record1);
    }

    // Registered in the dictionary so the statements under test can find it there.
    m_dictionary.keepFetch(m_fetch1);

}
}
