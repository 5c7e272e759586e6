/*
 * Manual run that imports a large CSV file into collection1 through importCSV after overriding the
 * server URL property. It asserts nothing, so it passes unless importCSV throws.
 */
package com.norlabex.pk.ecmas.extensions.indexing.impl;

import com.norlabex.systemProperties.SystemProperties;

import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

public class SolrIndexingProviderTestAlt extends TestCase {
	public void testname() throws Exception {
		SolrIndexingProvider l_solrIP = new SolrIndexingProvider();
		SystemProperties.setOverrideValue("kernel.indexing.serverUrl", "http://localhost:8983/solr");
		
		Map<String, String> l_miscData = new HashMap<String, String>();
		
	    l_miscData.put("listName", "1234");
	    l_miscData.put("uniqueColumn", "firstName_t");
		l_solrIP.importCSV("collection1", "/home/jdoe/development/listManagement/1M.csv", l_miscData);
	}
}
