/*
 * Abstract jMock test base for the Solr indexing provider. Each test sets expectations on a
 * writable or a read-only server mock supplied by a subclass, calls one provider method, and
 * asserts the Boolean or list it returns. setUp builds a fresh provider and query-response mock
 * for every test. The same five fixture fields are used to build input maps, canned documents and
 * expected query strings, so every constraint can check each field by name and value.
 */
package com.norlabex.pk.ecmas.extensions.indexing.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.HttpSolrServer;
import org.apache.solr.client.solrj.request.QueryRequest;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.SolrInputField;
import org.apache.solr.common.util.NamedList;
import org.jmock.Mock;
import org.jmock.cglib.MockObjectTestCase;
import org.jmock.core.Constraint;

/**
 * Contains the test cases for the Solr indexing provider.
 */
public abstract class SolrIndexingProviderTestCase extends MockObjectTestCase
{
	/**
	 * These field names are shared by the input map, the returned SolrDocument and the
	 * query-string checks, so a rename changes all three sides together.
	 */
	private static final String BOOLEAN_FIELD = "booleanField";
	private static final String DATE_FIELD = "dateField";
	private static final String ID_FIELD = "id";
	private static final String INTEGER_FIELD = "integerField";
	private static final String STRING_FIELD = "stringField";
	
	private static final Boolean BOOLEAN_FIELD_VALUE = Boolean.TRUE;
	/**
	 * Created once when the class loads, so every test in the run uses the same Date object; the
	 * identity checks in checkSolrInputDocumentFields depend on it being passed through unchanged.
	 */
	private static final Date DATE_FIELD_VALUE = new Date();
	private static final Integer ID_FIELD_VALUE = 1;
	private static final Integer INTEGER_FIELD_VALUE = 42; 
	private static final String STRING_FIELD_VALUE = "stringFieldValue";
	
	protected static final String INDEX_NAME = "IndexName";
	
	/**
	 * Subclasses return the mocks: the writable one receives add, commit, deleteByQuery and
	 * request, and the read-only one receives only query, in testSearch.
	 */
	protected abstract Mock getWriteableSolrServerMock();
	protected abstract Mock getROSolrServerMock();

	
	private Mock mockQueryResponse;
	
	protected SolrIndexingProvider provider;
	
	@Override
	protected void setUp() throws Exception
	{
		super.setUp();
		
		mockQueryResponse = mock(QueryResponse.class);
		
		this.provider = new SolrIndexingProvider();
	}

	@Override
	protected void tearDown() throws Exception
	{
		super.tearDown();
	}

	public void testIndex_SingleEntry()
	{
		// add must receive a SolrInputDocument carrying all five fixture values, followed by
		// exactly one commit.
		getWriteableSolrServerMock().expects(once()).method("add").with(solrDocumentEq());
		getWriteableSolrServerMock().expects(once()).method("commit");
		
		assertTrue(this.provider.index(INDEX_NAME, createIndexFieldsMap()));
	}
	
	public void testIndex_SingleEntry_ExceptionThrown()
	{
		// atLeastOnce lets the provider call add more than once before giving up; no commit
		// expectation is set here.
		getWriteableSolrServerMock().expects(atLeastOnce()).method("add").will(throwException(new SolrServerException("An exception occurred")));
		
		assertFalse(this.provider.index(INDEX_NAME, createIndexFieldsMap()));
	}
	
	public void testInvalidXMLInField_isFixed() 
	{
		HashMap testMap = createIndexFieldsMap();
		// Only the ampersand is escaped: "[&#x1F]" must come back as "[&#38;#x1F]", so the
		// character reference is no longer read as one.
		String illegalString = "Illegal XML Char: [&#x1F]";
		testMap.put(STRING_FIELD, illegalString);
		SolrInputDocument convertedDoc = provider.convertToSolrInputDocumentSafe(testMap);
		SolrInputField siField = convertedDoc.getField(STRING_FIELD);
		String convertedValue = (String) siField.getValue();
		assertEquals("Illegal XML Char: [&#38;#x1F]", convertedValue);
	}
	
	public void testIndex_MultipleEntries()
	{
		// The list overload must hand the whole document list to a single add call, not add
		// documents one at a time.
		getWriteableSolrServerMock().expects(once()).method("add").with(solrDocumentListEq());
		getWriteableSolrServerMock().expects(once()).method("commit");
		
		assertTrue(this.provider.index(INDEX_NAME, createIndexFieldsMapList()));
	}
	
	public void testIndex_MultipleEntries_ExceptionThrown()
	{
		getWriteableSolrServerMock().expects(once()).method("add").will(throwException(new SolrServerException("An exception occurred")));
		
		assertFalse(this.provider.index(INDEX_NAME, createIndexFieldsMapList()));
	}
	
	public void testSearch()
	{
		// Queries must go to the read-only mock; solrQueryEq checks the rows limit and each field
		// clause before the canned response is returned.
		getROSolrServerMock().expects(once()).method("query").with(solrQueryEq()).will(returnValue(this.mockQueryResponse.proxy()));
		this.mockQueryResponse.expects(once()).method("getResults").will(returnValue(createSolrDocumentList()));
		
		// INTEGER_FIELD_VALUE, 42, doubles as maximumResults, which solrQueryEq compares with
		// SolrQuery.getRows; the start record is 0.
		List<Map<String, Object>> results = this.provider.searchByExample(INDEX_NAME, createIndexFieldsMap(), INTEGER_FIELD_VALUE, 0);
		assertNotNull("Search results should not be null", results);
		assertEquals("1 search result should have been returned", 1, results.size());
		
		Map<String, Object> result = results.get(0);
		// Result maps must hold the SolrDocument's values under the same names, so fields are
		// copied without being renamed or converted.
		assertEquals(BOOLEAN_FIELD_VALUE, result.get(BOOLEAN_FIELD));
		assertEquals(DATE_FIELD_VALUE, result.get(DATE_FIELD));
		assertEquals(ID_FIELD_VALUE, result.get(ID_FIELD));
		assertEquals(INTEGER_FIELD_VALUE, result.get(INTEGER_FIELD));
		assertEquals(STRING_FIELD_VALUE, result.get(STRING_FIELD));
	}
	
	public void testRemove()
	{
		// deleteByQuery receives a String, which the String branch of solrQueryEq checks for every
		// field clause without a rows check.
		getWriteableSolrServerMock().expects(once()).method("deleteByQuery").with(solrQueryEq());
		getWriteableSolrServerMock().expects(once()).method("commit");
		
		assertTrue(this.provider.removeByExample(INDEX_NAME, createIndexFieldsMap()));
	}
	
	public void testRemove_ExceptionThrown()
	{
		getWriteableSolrServerMock().expects(once()).method("deleteByQuery").will(throwException(new SolrServerException("An exception occurred")));
		
		assertFalse(this.provider.removeByExample(INDEX_NAME, createIndexFieldsMap()));
	}
	
	public void testClear()
	{
		// Clearing deletes with the match-all query *:* and then commits.
		getWriteableSolrServerMock().expects(once()).method("deleteByQuery").with(eq("*:*"));
		getWriteableSolrServerMock().expects(once()).method("commit");
		
		assertTrue(this.provider.clear(INDEX_NAME));
	}
	
	public void testClear_ExceptionThrown()
	{
		getWriteableSolrServerMock().expects(once()).method("deleteByQuery").with(eq("*:*")).will(throwException(new SolrServerException("An exception occurred")));
		
		assertFalse(this.provider.clear(INDEX_NAME));
	}
	
	public void testRebuild()
	{
		// rebuild must send a QueryRequest to /dataimport with command=full-import, then commit;
		// any other request type fails the constraint.
		getWriteableSolrServerMock().expects(once()).method("request").with(new Constraint(){
			public StringBuffer describeTo(StringBuffer buffer)
			{
				return buffer.append("Request not populated as expected");
			}

			public boolean eval(Object object)
			{
				if (object instanceof QueryRequest)
				{
					QueryRequest queryRequest = (QueryRequest) object;
					String requestPath = queryRequest.getPath();
					String command = queryRequest.getParams().get("command");
					return "/dataimport".equals(requestPath) && "full-import".equals(command);
				}
				else
				{
					return false;
				}
			}}).will(returnValue(new NamedList()));
		
		getWriteableSolrServerMock().expects(once()).method("commit");
		
		assertTrue(this.provider.rebuild(INDEX_NAME));
	}
	
	public void testUpdate()
	{
		// Same shape as testRebuild, except that update must ask for delta-import.
		getWriteableSolrServerMock().expects(once()).method("request").with(new Constraint(){
			public StringBuffer describeTo(StringBuffer buffer)
			{
				return buffer.append("Request not populated as expected");
			}

			public boolean eval(Object object)
			{
				if (object instanceof QueryRequest)
				{
					QueryRequest queryRequest = (QueryRequest) object;
					String requestPath = queryRequest.getPath();
					String command = queryRequest.getParams().get("command");
					return "/dataimport".equals(requestPath) && "delta-import".equals(command);
				}
				else
				{
					return false;
				}
			}}).will(returnValue(new NamedList()));
		
		getWriteableSolrServerMock().expects(once()).method("commit");
		
		assertTrue(this.provider.update(INDEX_NAME));
	}
	
	public void testCreateRangeQuery()
	{
		// Bounds are rendered inside square brackets, so 1 and 10 give [1 TO 10].
		String rangeQuery = this.provider.createRangeQuery(1, 10);
		assertEquals("[1 TO 10]", rangeQuery);
	}
	
    public void testCreateSubsetQuery()
    {
        List<Object> list = new ArrayList<Object>();
        list.add(1);
        list.add(2);
        list.add(10);
        // Values are joined with OR inside parentheses, so 1, 2 and 10 give (1 OR 2 OR 10).
        String rangeQuery = this.provider.createSubsetQuery(list);
        assertEquals("(1 OR 2 OR 10)", rangeQuery);
    }
	
	/**
	 * A new HashMap on each call, so a test can overwrite a field without affecting other tests.
	 */
	private HashMap<String, Object> createIndexFieldsMap()
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(BOOLEAN_FIELD, BOOLEAN_FIELD_VALUE);
		map.put(DATE_FIELD, DATE_FIELD_VALUE);
		map.put(ID_FIELD, ID_FIELD_VALUE);
		map.put(INTEGER_FIELD, INTEGER_FIELD_VALUE);
		map.put(STRING_FIELD, STRING_FIELD_VALUE);
		return map;
	}
	
	private ArrayList<Map<String, Object>> createIndexFieldsMapList()
	{
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		list.add(createIndexFieldsMap());
		return list;
	}
	
	/**
	 * Canned search result: one document with the same five values, so testSearch can compare the
	 * mapped result field by field.
	 */
	private SolrDocumentList createSolrDocumentList()
	{
		SolrDocument document = new SolrDocument();
		document.addField(BOOLEAN_FIELD, BOOLEAN_FIELD_VALUE);
		document.addField(DATE_FIELD, DATE_FIELD_VALUE);
		document.addField(ID_FIELD, ID_FIELD_VALUE);
		document.addField(INTEGER_FIELD, INTEGER_FIELD_VALUE);
		document.addField(STRING_FIELD, STRING_FIELD_VALUE);
		
		SolrDocumentList list = new SolrDocumentList();
		list.add(document);
		return list;
	}

	/**
	 * Matches only a single SolrInputDocument, so a list passed to add is rejected; this keeps the
	 * single-entry and multiple-entry tests apart.
	 */
	private Constraint solrDocumentEq()
	{
		return new Constraint(){
			public StringBuffer describeTo(StringBuffer buffer)
			{
				return buffer.append("SolrInputDocument not populated as expected");
			}

			public boolean eval(Object object)
			{
				if (object instanceof SolrInputDocument)
				{
					SolrInputDocument solrInputDocument = (SolrInputDocument) object;
					return checkSolrInputDocumentFields(solrInputDocument);
				}
				else
				{
					return false;
				}
			}};
	}
	
	private Constraint solrDocumentListEq()
	{
		return new Constraint(){
			public StringBuffer describeTo(StringBuffer buffer)
			{
				return buffer.append("SolrDocumentList not populated as expected");
			}
			@SuppressWarnings("unchecked")
			public boolean eval(Object object)
			{
				if (object instanceof List)
				{
					List<SolrInputDocument> list = (List<SolrInputDocument>) object;
					// Only the first element is checked, which matches the one-element list from
					// createIndexFieldsMapList.
					SolrInputDocument solrInputDocument = list.get(0);
					return checkSolrInputDocumentFields(solrInputDocument);
				}
				else
				{
					return false;
				}
			}};
	}
	
	/**
	 * Accepts either a SolrQuery, as sent by searches, or a plain String, as received by
	 * deleteByQuery; any other type fails.
	 */
	private Constraint solrQueryEq()
	{
		return new Constraint()
		{
			
			public StringBuffer describeTo(StringBuffer buffer)
			{
				return buffer.append("SolrQuery not populated as expected");
			}

			public boolean eval(Object object)
			{
				String queryString = null;
				if (object instanceof SolrQuery)
				{
					SolrQuery solrQuery = (SolrQuery) object;
					
					// Rows must equal 42, the maximumResults passed by testSearch; Integer.equals
					// also rejects null rows.
					if (!INTEGER_FIELD_VALUE.equals(solrQuery.getRows()))
					{
						return false;
					}
					
					queryString = solrQuery.getQuery();
				}
				else if (object instanceof String)
				{
					queryString = (String) object;
				}
				
				if (queryString != null)
				{
					// Each field must appear as name:value. The date must be quoted and formatted
					// in UTC as an ISO date-time with a trailing Z. contains leaves clause order
					// and joining operators unchecked.
					return queryString.contains(BOOLEAN_FIELD+":"+BOOLEAN_FIELD_VALUE) &&
						queryString.contains(DATE_FIELD+":\""+DateFormatUtils.formatUTC(DATE_FIELD_VALUE, DateFormatUtils.ISO_DATETIME_FORMAT.getPattern()) + "Z" + "\"") &&
						queryString.contains(ID_FIELD+":"+ID_FIELD_VALUE) && 
						queryString.contains(INTEGER_FIELD+":"+INTEGER_FIELD_VALUE) &&
						queryString.contains(STRING_FIELD+":"+STRING_FIELD_VALUE);
				}
				else
				{
					return false;
				}
			}};
	}
	
	/**
	 * Compares with ==, so each field must hold the very same object that was put in the map, not
	 * an equal copy.
	 */
	private boolean checkSolrInputDocumentFields(SolrInputDocument solrInputDocument)
	{
		return solrInputDocument.getField(BOOLEAN_FIELD).getValue() == BOOLEAN_FIELD_VALUE &&
			solrInputDocument.getField(DATE_FIELD).getValue() == DATE_FIELD_VALUE &&
			solrInputDocument.getField(ID_FIELD).getValue() == ID_FIELD_VALUE  &&
			solrInputDocument.getField(INTEGER_FIELD).getValue() == INTEGER_FIELD_VALUE &&
			solrInputDocument.getField(STRING_FIELD).getValue() == STRING_FIELD_VALUE;
	}
	
	/**
	 * HttpSolrServer has no no-argument constructor, so this subclass supplies one, letting mock
	 * build a class-based proxy through mockHttpSolrServer.
	 */
	private static class TestHttpSolrServer extends HttpSolrServer 
	{
		private static final long serialVersionUID = 1383372456060383761L;

		public TestHttpSolrServer() 
		{
			super("http://localhost:8983/solr");
		}
	}
	
	protected Mock mockHttpSolrServer()
	{
		return mock(TestHttpSolrServer.class);
	}
}
