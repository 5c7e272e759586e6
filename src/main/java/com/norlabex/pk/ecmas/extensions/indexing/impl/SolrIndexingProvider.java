/*
 * Runs index, search, count, delete, CSV-import and data-import operations against Solr cores,
 * each chosen by an index name. Each Solr call is wrapped in an anonymous ServerExecute subclass
 * whose execute method finds the server pair for the index, times the call and logs it. Writes go
 * through WriteableServerExecute, which also holds the pair's lock for the whole call, and reads
 * go through ReadOnlyServerExecute. Server pairs sit in a static cache and are created on first
 * use: HTTP clients when INDEXING_SERVER_URL is set, an embedded core otherwise. connectToIndex
 * and addServer can also register pairs. Operations catch exceptions from the Solr calls, log them
 * and report failure through return values (FALSE, -1, null or a failure map).
 */
package com.norlabex.pk.ecmas.extensions.indexing.impl;

import com.norlabex.common.util.XML;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.extensions.indexing.IndexingProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrResponse;
import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.embedded.EmbeddedSolrServer;
import org.apache.solr.client.solrj.impl.HttpSolrServer;
import org.apache.solr.client.solrj.request.AbstractUpdateRequest;
import org.apache.solr.client.solrj.request.ContentStreamUpdateRequest;
import org.apache.solr.client.solrj.request.QueryRequest;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrException;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.params.ModifiableSolrParams;
import org.apache.solr.common.util.NamedList;
import org.apache.solr.core.CoreContainer;
import org.apache.solr.core.CoreDescriptor;
import org.apache.solr.core.SolrCore;

public class SolrIndexingProvider implements IndexingProvider {

	/**
	 * Pairs the server used for queries with the one used for updates; both may be the same
	 * object. The lock hooks do nothing here, so writes to HTTP-backed indexes get no local
	 * serialisation.
	 */
	private static class SolrServers {

		private final SolrServer readOnlyServer;
		private final SolrServer writeableServer;

		public SolrServers(SolrServer readOnlyServer, SolrServer writeableServer) {
			this.readOnlyServer = readOnlyServer;
			this.writeableServer = writeableServer;
		}

		public SolrServer getReadOnlyServer() {
			return readOnlyServer;
		}

		public SolrServer getWriteableServer() {
			return writeableServer;
		}

		/**
		 * Called by WriteableServerExecute before each write and matched by releaseLock in a
		 * finally block; EmbeddedSolrServers overrides both.
		 */
		public void acquireLock() {
		}

		public void releaseLock() {
		}

	}

	/**
	 * Server pair for an embedded core, where a ReentrantLock makes writes to the same index run
	 * one at a time within this JVM. Each index has its own pair, so writes to different indexes
	 * do not block each other.
	 */
	private static class EmbeddedSolrServers extends SolrServers {

		private Lock syncWritingLock = new ReentrantLock();

		public EmbeddedSolrServers(SolrServer readOnlyServer, SolrServer writeableServer) {
			super(readOnlyServer, writeableServer);
		}

		@Override
		public void acquireLock() {
			syncWritingLock.lock();
		}

		@Override
		public void releaseLock() {
			syncWritingLock.unlock();
		}

	}

	/**
	 * Template for one timed Solr operation: subclasses choose the server in getServer and do the
	 * work in onExecute. The constructor prints "Executing" to stdout when the anonymous object is
	 * created, before execute runs.
	 */
	private abstract class ServerExecute<T> {

		protected final String indexName;
		private final String operationName;

		protected ServerExecute(String indexName, String operationName) {
			this.indexName = indexName;
			this.operationName = operationName;
			System.out.println("Executing "+operationName);
		}

		/**
		 * Resolves the server, then runs onExecute. The finally block logs the elapsed
		 * milliseconds and the operation name even when the server lookup or the operation throws,
		 * and the exception still reaches the caller.
		 */
		public T execute() throws Exception {
			long start = System.currentTimeMillis();
			try {
				return onExecute(getServer());
			} finally {
				ShipsLog.out.asDebug("", System.currentTimeMillis() - start, operationName,
						"SolrIndexingProvider.{1} took {0} ms");
				System.out.println("Executed "+operationName);
			}
		}

		public abstract T onExecute(SolrServer server) throws Exception;

		protected abstract SolrServer getServer() throws Exception;

		/**
		 * Logs the response and returns it unchanged, so it can wrap a return expression in
		 * onExecute.
		 */
		protected T logResponse(T response) {
			ShipsLog.out.asDebug("", response, "Solr Response : {0}");
			return response;
		}

		protected void logCommit(SolrResponse response) {
			ShipsLog.out.asDebug("", response, "Solr Response : {0}");
		}

	}

	/**
	 * Base for updates: resolves the writeable server and holds the index's lock for the whole
	 * call. The add, commit or similar steps of one operation are therefore not interleaved with
	 * another write to the same embedded index.
	 */
	private abstract class WriteableServerExecute<T> extends ServerExecute<T> {

		protected WriteableServerExecute(String indexName, String operationName) {
			super(indexName, operationName);
		}

		@Override
		protected SolrServer getServer() throws Exception {
			return getWriteableSolrServer(indexName);
		}

		@Override
		public T execute() throws Exception {
			// Looks up, or lazily creates, the pair before locking. getServer looks it up again
			// inside super.execute and receives the same cached pair unless the map entry was
			// replaced in between.
			SolrServers servers = getSolrServers(indexName);
			if (servers != null) {
				servers.acquireLock();
			}
			// The lock is released in finally, so a failing write does not leave it held.
			try {
				return super.execute();
			} finally {
				if (servers != null) {
					servers.releaseLock();
				}
			}
		}
	}

	/**
	 * Base for queries: uses the read-only server and takes no lock.
	 */
	private abstract class ReadOnlyServerExecute<T> extends ServerExecute<T> {

		protected ReadOnlyServerExecute(String indexName, String operationName) {
			super(indexName, operationName);
		}

		@Override
		protected SolrServer getServer() throws Exception {
			return getReadOnlySolrServer(indexName);
		}

	}

	private Object execute(ServerExecute<?> serverExecute) throws Exception {
		return serverExecute.execute();
	}

	static final String CSV_IMPORT = "/update/csv";

	private CoreContainer container;
	/**
	 * Static, so every provider instance shares one cache of server pairs per index name, while
	 * container belongs to each instance. getSolrServers reads and fills this map under the class
	 * monitor.
	 */
	private static Map<String, SolrServers> solrServerMap = new HashMap<String, SolrServers>();
	static final String BRACKET_OPEN = "(";
	static final String BRACKET_CLOSE = ")";
	static final String AND = " AND ";
	static final String OR = " OR ";
	static final String SQUARE_BRACKET_OPEN = "[";
	static final String SQUARE_BRACKET_CLOSE = "]";
	static final String TO = " TO ";
	static final String COLON = ":";
	static final String QUOTE = "\"";
	static final String SPACE = " ";
	/**
	 * Returned by countByExample and getSize when the query fails.
	 */
	static final Integer ERROR = -1;
	static final String IMPORT_FAIL = "IMPORT_FAIL";
	static final String CONNECT_FAIL = "CONNECT_FAIL";
	static final String IO_FAIL = "IO_FAIL";
	static final String FULL_IMPORT = "full-import";
	static final String COMMAND = "command";
	static final String DELTA_IMPORT = "delta-import";
	static final String STAR_STAR = "*:*";
	static final String DATAIMPORT = "/dataimport";
	static final String SYNC_MODE = "synchronous";
	static final String Z = "Z";

	/**
	 * Adds one document and commits it. On any exception from the write, the document is rebuilt
	 * by convertToSolrInputDocumentSafe and sent once more. The retry's result becomes the return
	 * value, so TRUE means one of the two attempts succeeded.
	 */
	@Override
	public Boolean index(String indexName, Map<String, Object> indexFieldsMap) {
		Boolean returnValue = Boolean.TRUE;
		final SolrInputDocument document = convertToSolrInputDocument(indexFieldsMap);
		try {
			execute(new WriteableServerExecute<SolrResponse>(indexName, "index") {

				@Override
				public SolrResponse onExecute(SolrServer server) throws Exception {
					// The commit follows the add inside the same locked call, so both run before
					// any other write to an embedded index.
					logResponse(server.add(document));
					logCommit(server.commit());
					return null;
				}
			});

		} catch (Exception e) {
			returnValue = Boolean.FALSE;
			
			ShipsLog.out.asError("An error occurred trying to update index - " + indexName+" - will attempt retry with additional character escaping");
			ShipsLog.out.asError(e);
			ShipsLog.out.asError("Solr Document that failed: "+document);
			returnValue = indexWithExtraCharacterEncodingChecks(indexName, indexFieldsMap);
			
		}
		return returnValue;
	}

	/**
	 * Second and last attempt for index(Map). A failure here is logged and returned as FALSE with
	 * no further retry.
	 */
	private Boolean indexWithExtraCharacterEncodingChecks(String indexName, Map<String, Object> indexFieldsMap) {
		Boolean returnValue = Boolean.TRUE;
		final SolrInputDocument document = convertToSolrInputDocumentSafe(indexFieldsMap);
		try {
			execute(new WriteableServerExecute<SolrResponse>(indexName, "index") {
				
				@Override
				public SolrResponse onExecute(SolrServer server) throws Exception {
					logResponse(server.add(document));
					logCommit(server.commit());
					return null;
				}
			});
		} catch (Exception e) {
			returnValue = Boolean.FALSE;
			
			ShipsLog.out.asError("An error occurred trying to update index - " + indexName);
			ShipsLog.out.asError(e);
		}
		return returnValue;
	}

	/**
	 * Builds a document like convertToSolrInputDocument, but passes every key, and each value that
	 * is a String, through XML.escapeCtrlChars. Non-string values such as numbers, dates or
	 * collections are added as they are.
	 */
	protected SolrInputDocument convertToSolrInputDocumentSafe(Map<String, Object> indexFieldsMap) {
		SolrInputDocument document;
		document = new SolrInputDocument();
		Iterator<Entry<String, Object>> iterator = indexFieldsMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, Object> currentEntry = iterator.next();
			String fieldName = currentEntry.getKey();
			String sanitisedFieldName = XML.escapeCtrlChars(fieldName);
			Object fieldValue = currentEntry.getValue();
			if(fieldValue instanceof String){
				String sanitisedFieldValue = XML.escapeCtrlChars((String)fieldValue);
				document.addField(sanitisedFieldName, sanitisedFieldValue);
			}else{
				document.addField(sanitisedFieldName, fieldValue);
			}
			
		}
		return document;
	}


	/**
	 * Streams a CSV file to the handler path from getCsvImportUrl, with params as request
	 * parameters, then commits. The result map always has the keys dedupeLog, success, failType
	 * and additionalInfo. Failures are mapped by exception type, each with the exception message
	 * as additionalInfo: SolrException gives IMPORT_FAIL, SolrServerException gives CONNECT_FAIL,
	 * and any other exception, such as one raised while adding the file, gives IO_FAIL.
	 */
	@Override
	public Map<String, String> importCSV(String indexName, String fileName, Map<String, String> params) {
		Map<String, String> returnMap = null;
		final ContentStreamUpdateRequest csvRequest;
		try {
			csvRequest = new ContentStreamUpdateRequest(getCsvImportUrl());
			csvRequest.addFile(new File(fileName),"");
			addParams(csvRequest, params);
			returnMap = new WriteableServerExecute<Map<String, String>>(indexName, "importCsv") {
				@Override
				public Map<String, String> onExecute(SolrServer server) throws Exception {
					NamedList<Object> response = server.request(csvRequest);
					// The success map is built before the commit. If commit throws, this map is
					// discarded and a catch block builds a failure map instead.
					Map<String, String> map = createReturnMap(response,true,"","");
					logCommit(server.commit());
					return map;
				}
				
			}.execute();
			
		}catch (SolrException e){
			returnMap = createReturnMap(null, false, IMPORT_FAIL, e.getMessage());

			ShipsLog.out.asError("An error occurred trying to update index - " + indexName);
			ShipsLog.out.asError(e);
		}catch (SolrServerException e){
			returnMap =createReturnMap(null, false, CONNECT_FAIL, e.getMessage());
			
			ShipsLog.out.asError("An error occurred trying to update index - " + indexName);
			ShipsLog.out.asError(e);
		}catch (Exception e){
			returnMap =createReturnMap(null, false, IO_FAIL, e.getMessage());

			ShipsLog.out.asError("An error occurred trying to update index - " + indexName);
			ShipsLog.out.asError(e);
		}

		return returnMap;
	}

	/**
	 * Protected, so a subclass can send the import to another handler path.
	 */
	protected String getCsvImportUrl() {
		return CSV_IMPORT;
	}

	/**
	 * dedupeLog is read from the Solr response and cast to String. It is null when the response
	 * has no such entry and empty when no response is passed, as on every failure path.
	 */
	private Map<String, String> createReturnMap(NamedList<Object> response, boolean success, String failType, String additionalInfo) {
		Map<String,String> responseMap = new HashMap<>();
		String dedupeLog = "";
		if(response!=null){
			dedupeLog = (String) response.get("dedupeLog");
		}
		
		responseMap.put("dedupeLog", dedupeLog);
		responseMap.put("success", Boolean.toString(success));
		responseMap.put("failType", failType);
		responseMap.put("additionalInfo", additionalInfo);
		return responseMap;
	}

	/**
	 * Copies each entry as a request parameter; setParam replaces any value already set under the
	 * same name.
	 */
	private void addParams(AbstractUpdateRequest csvRequest, Map<String, String> params) {
		Iterator<Entry<String, String>> iterator = params.entrySet().iterator();
		while(iterator.hasNext()){
			Entry<String, String> mapEntry = iterator.next();
			csvRequest.setParam(mapEntry.getKey(), mapEntry.getValue());
		}
		
	}



	/**
	 * Batch variant: converts every map first, then sends all documents in one add call followed
	 * by one commit. There is no escaping retry here, so a failed Solr call returns FALSE for the
	 * whole batch.
	 */
	@Override
	public Boolean index(String indexName, List<Map<String, Object>> indexFieldsMapList) {
		Boolean returnValue = Boolean.TRUE;
		final List<SolrInputDocument> documentList = convertToSolrInputDocumentList(indexFieldsMapList);
		try {
			new WriteableServerExecute<Object>(indexName, "index(List)") {

				@Override
				public Object onExecute(SolrServer server) throws Exception {
					logResponse(server.add(documentList));
					logCommit(server.commit());
					return null;
				}

			}.execute();
		} catch (Exception e) {
			returnValue = Boolean.FALSE;
			
			ShipsLog.out.asError("An error occurred trying to update index - " + indexName);
			ShipsLog.out.asError(e);
		}
		return returnValue;
	}

	/**
	 * Deletes every document matching the query built from the map, with all terms joined by AND,
	 * then commits under the write lock.
	 */
	@Override
	public Boolean removeByExample(String indexName, Map<String, Object> indexFieldsMap) {
		Boolean returnValue = Boolean.TRUE;
		final String queryString = createQueryString(indexFieldsMap);
		try {
			new WriteableServerExecute<Object>(indexName, "removeByExample") {

				@Override
				public Object onExecute(SolrServer server) throws Exception {
					logResponse(server.deleteByQuery(queryString));
					logCommit(server.commit());
					return null;
				}

			}.execute();
		} catch (Exception e) {
			returnValue = Boolean.FALSE;
			
			ShipsLog.out.asError("An error occurred trying to delete from index - " + indexName);
			ShipsLog.out.asError(e);
		}
		return returnValue;
	}

	/**
	 * Runs the example query with paging; rows and start come straight from the arguments. Each
	 * hit becomes a map from field name to value. The result is an empty list when nothing matches
	 * and null when the query or the conversion fails, so callers must tell the two apart.
	 */
	@Override
	public List<Map<String, Object>> searchByExample(String indexName, Map<String, Object> indexFieldsMap,
			Integer maxSearchResults, Integer startResult) {
		List<Map<String, Object>> searchResults = new ArrayList<Map<String, Object>>();
		try {
			final SolrQuery query = createQuery(indexFieldsMap, maxSearchResults, startResult);
			QueryResponse response = new ReadOnlyServerExecute<QueryResponse>(indexName, "searchByExample") {

				@Override
				public QueryResponse onExecute(SolrServer server) throws Exception {
					return logResponse(server.query(query));
				}

			}.execute();
			SolrDocumentList documentList = response.getResults();
			for (int i = 0; i < documentList.size(); i++) {
				searchResults.add(convertFromSolrDocument(documentList.get(i)));
			}
		} catch (Exception e) {
			searchResults = null;
			
			ShipsLog.out.asError("An error occurred trying to search index - " + indexName);
			ShipsLog.out.asError(e);
		}
		return searchResults;
	}

	/**
	 * Rows is set to 0, so Solr returns only the hit count and no documents. numFound is a long,
	 * and intValue keeps only its low 32 bits for counts above Integer.MAX_VALUE. Any failure
	 * leaves ERROR (-1) as the result.
	 */
	@Override
	public Integer countByExample(String indexName, Map<String, Object> indexFieldsMap) {
		Integer searchResults = ERROR;
		try {
			final SolrQuery query = createQuery(indexFieldsMap, 0, 0);
			QueryResponse response = new ReadOnlyServerExecute<QueryResponse>(indexName, "countByExample") {

				@Override
				public QueryResponse onExecute(SolrServer server) throws Exception {
					return logResponse(server.query(query));
				}

			}.execute();
			Long numFound = response.getResults().getNumFound();
			searchResults = numFound.intValue();
		} catch (Exception e) {
			
			ShipsLog.out.asError("An error occurred trying to count matching entries in index - " + indexName);
			ShipsLog.out.asError(e);
		}
		return searchResults;
	}

	/**
	 * Counts all documents with the match-all query *:* and zero rows. The long count is narrowed
	 * to int and failure gives -1, as in countByExample.
	 */
	@Override
	public Integer getSize(String indexName) {
		Integer size = ERROR;
		try {
			final SolrQuery query = new SolrQuery(STAR_STAR);
			query.setRows(0);
			QueryResponse response = new ReadOnlyServerExecute<QueryResponse>(indexName, "getSize") {

				@Override
				public QueryResponse onExecute(SolrServer server) throws Exception {
					return logResponse(server.query(query));
				}

			}.execute();
			Long numFound = response.getResults().getNumFound();
			size = numFound.intValue();
		} catch (Exception e) {
			
			ShipsLog.out.asError("An error occurred trying to get the size of index - " + indexName);
			ShipsLog.out.asError(e);
		}
		return size;
	}

	/**
	 * Deletes every document with *:* and commits, all under the write lock.
	 */
	@Override
	public Boolean clear(String indexName) {
		Boolean returnValue = Boolean.TRUE;
		try {
			new WriteableServerExecute<Object>(indexName, "clear") {

				@Override
				public Object onExecute(SolrServer server) throws Exception {
					logResponse(server.deleteByQuery(STAR_STAR));
					logCommit(server.commit());
					return null;
				}

			}.execute();
		} catch (Exception e) {
			returnValue = Boolean.FALSE;
			
			ShipsLog.out.asError("An error occurred trying to clear index - " + indexName);
			ShipsLog.out.asError(e);
		}
		return returnValue;
	}

	/**
	 * Sends command=full-import with synchronous=true to the /dataimport handler, then commits.
	 * TRUE only means the request and the commit returned without an exception.
	 */
	@Override
	public Boolean rebuild(String indexName) {
		Boolean returnValue = Boolean.TRUE;
		try {
			makeQueryRequest(indexName, DATAIMPORT, FULL_IMPORT, "rebuild");
		} catch (Exception e) {
			returnValue = Boolean.FALSE;

			ShipsLog.out.asError("An error occurred trying to rebuild index - " + indexName);
			ShipsLog.out.asError(e);
		}
		return returnValue;
	}

	/**
	 * Same as rebuild but sends delta-import; failures are logged with the same message as
	 * rebuild.
	 */
	@Override
	public Boolean update(String indexName) {
		Boolean returnValue = Boolean.TRUE;
		try {
			makeQueryRequest(indexName, DATAIMPORT, DELTA_IMPORT, "update");
		} catch (Exception e) {
			returnValue = Boolean.FALSE;
			
			ShipsLog.out.asError("An error occurred trying to rebuild index - " + indexName);
			ShipsLog.out.asError(e);
		}
		return returnValue;
	}

	/**
	 * Optimises through the writeable server under the write lock; no separate commit follows.
	 */
	@Override
	public Boolean optimise(String indexName) {
		Boolean returnValue = Boolean.TRUE;
		try {
			new WriteableServerExecute<Object>(indexName, "optimise") {

				@Override
				public Object onExecute(SolrServer server) throws Exception {
					logResponse(server.optimize());
					return null;
				}

			}.execute();
		} catch (Exception e) {
			returnValue = Boolean.FALSE;
			
			ShipsLog.out.asError("An error occurred trying to optimise index - " + indexName);
			ShipsLog.out.asError(e);
		}
		return returnValue;
	}

	/**
	 * Example: bounds 1 and 10 give [1 TO 10]. Date bounds are formatted by
	 * convertObjectToQueryString as UTC timestamps ending in Z, and a null bound throws
	 * NullPointerException there. shouldAddQuotes leaves the result unquoted because it starts
	 * with [ and ends with ].
	 */
	@Override
	public String createRangeQuery(Object rangeStart, Object rangeEnd) {
		// Format is [1 TO 10]
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append(SQUARE_BRACKET_OPEN).append(convertObjectToQueryString(rangeStart)).append(TO)
				.append(convertObjectToQueryString(rangeEnd)).append(SQUARE_BRACKET_CLOSE);
		return queryBuilder.toString();
	}

	/**
	 * Values are appended with toString only, so Dates are not reformatted and values containing
	 * spaces are not quoted. An empty list gives (). The output starts with ( and ends with ), so
	 * shouldAddQuotes keeps it bare when it is used as a field value.
	 */
	@Override
	public String createSubsetQuery(List<Object> subset) {
		// Format is (1 OR 2 OR 3)
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append(BRACKET_OPEN);
		Iterator<Object> iterator = subset.iterator();
		while (iterator.hasNext()) {
			queryBuilder.append(iterator.next());
			if (iterator.hasNext()) {
				queryBuilder.append(OR);
			}
		}
		queryBuilder.append(BRACKET_CLOSE);
		return queryBuilder.toString();
	}

	/**
	 * Builds a request carrying command=requestCommand and synchronous=true for requestPath. It
	 * runs on the writeable server and is followed by a commit, all inside one locked
	 * WriteableServerExecute.
	 */
	private void makeQueryRequest(String indexName, String requestPath, String requestCommand, String operationName)
			throws Exception {
		ModifiableSolrParams params = new ModifiableSolrParams();
		params.add(COMMAND, requestCommand);
		params.add(SYNC_MODE, Boolean.TRUE.toString());
		final QueryRequest request = new QueryRequest(params);
		request.setPath(requestPath);

		new WriteableServerExecute<Object>(indexName, operationName) {

			@Override
			public Object onExecute(SolrServer server) throws Exception {
				logResponse(request.process(server));
				logCommit(server.commit());
				return null;
			}

		}.execute();
	}

	/**
	 * Decides whether createQueryString wraps a value in double quotes. A String with a space,
	 * such as John Smith, is quoted, but [1 TO 10] or (a OR b) is not. Numbers are tested through
	 * intValue, so -5 is quoted while -0.5 (intValue 0) is not. Other types are never quoted.
	 */
	private boolean shouldAddQuotes(Object fieldValue) {
		// if it's a non range or set string with spaces add quotes
		// if it's a number less than zero add quotes
		// if it's a date add quotes
		boolean addQuotes = false;
		if (fieldValue instanceof String) {
			String string = (String) fieldValue;
			addQuotes = (!isRangeQuery(string) && !isSubsetQuery(string) && string.contains(SPACE));
		} else if (fieldValue instanceof Number) {
			Number number = (Number) fieldValue;
			addQuotes = (number.intValue() < 0);
		} else if (fieldValue instanceof Date) {
			addQuotes = true;
		}
		return addQuotes;
	}

	private SolrQuery createQuery(Map<String, Object> indexFieldsMap, Integer maxSearchResults, Integer startResult) {
		SolrQuery query = new SolrQuery(createQueryString(indexFieldsMap));
		query.setRows(maxSearchResults);
		query.setStart(startResult);
		return query;
	}

	/**
	 * Builds field:value terms joined by " AND " in the map's iteration order. Example: status NEW
	 * and qty -2 give status:NEW AND qty:"-2", in whatever order the map yields them. An empty map
	 * gives an empty string.
	 */
	private String createQueryString(Map<String, Object> indexFieldsMap) {
		StringBuilder queryBuilder = new StringBuilder();
		Iterator<Entry<String, Object>> iterator = indexFieldsMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, Object> entry = iterator.next();
			String fieldName = entry.getKey();
			Object fieldValue = entry.getValue();
			queryBuilder.append(fieldName).append(COLON);
			if (shouldAddQuotes(fieldValue)) {
				queryBuilder.append(QUOTE).append(convertObjectToQueryString(fieldValue)).append(QUOTE);
			} else {
				queryBuilder.append(convertObjectToQueryString(fieldValue));
			}
			if (iterator.hasNext()) {
				queryBuilder.append(AND);
			}
		}
		return queryBuilder.toString();
	}

	private boolean isRangeQuery(String query) {
		return query.startsWith(SQUARE_BRACKET_OPEN) && query.endsWith(SQUARE_BRACKET_CLOSE);
	}

	private boolean isSubsetQuery(String query) {
		return query.startsWith(BRACKET_OPEN) && query.endsWith(BRACKET_CLOSE);
	}

	/**
	 * Dates are formatted in UTC with the ISO date-time pattern plus a literal Z. Everything else
	 * uses toString, so a null value throws NullPointerException.
	 */
	private String convertObjectToQueryString(Object object) {
		String string = null;
		if (object instanceof Date) {
			Date date = (Date) object;
			string = DateFormatUtils.formatUTC(date, DateFormatUtils.ISO_DATETIME_FORMAT.getPattern()) + Z;
		} else {
			string = object.toString();
		}
		return string;
	}

	private SolrInputDocument convertToSolrInputDocument(Map<String, Object> indexFieldsMap) {
		SolrInputDocument document = new SolrInputDocument();
		for (Entry<String, Object> entry : indexFieldsMap.entrySet()) {
			document.addField(entry.getKey(), entry.getValue());
		}
		return document;
	}

	/**
	 * Converts each map in list order, so the document list lines up with the input list.
	 */
	private List<SolrInputDocument> convertToSolrInputDocumentList(List<Map<String, Object>> indexFieldsMapList) {
		List<SolrInputDocument> documentList = new ArrayList<SolrInputDocument>();
		for (int i = 0; i < indexFieldsMapList.size(); i++) {
			documentList.add(convertToSolrInputDocument(indexFieldsMapList.get(i)));
		}
		return documentList;
	}

	/**
	 * Copies every field name of a hit, with the value returned by getFieldValue, into a new
	 * HashMap.
	 */
	private Map<String, Object> convertFromSolrDocument(SolrDocument solrDocument) {
		Map<String, Object> indexFieldsMap = new HashMap<String, Object>();
		Iterator<String> fieldNames = solrDocument.getFieldNames().iterator();
		while (fieldNames.hasNext()) {
			String fieldName = fieldNames.next();
			Object fieldValue = solrDocument.getFieldValue(fieldName);
			indexFieldsMap.put(fieldName, fieldValue);
		}
		return indexFieldsMap;
	}

	private SolrServer getWriteableSolrServer(String indexName) throws Exception {
		SolrServers servers = getSolrServers(indexName);
		return servers.getWriteableServer();
	}

	private SolrServer getReadOnlySolrServer(String indexName) throws Exception {
		SolrServers servers = getSolrServers(indexName);
		return servers.getReadOnlyServer();
	}

	/**
	 * Looks up the server pair for an index, creating and caching it on first use. The class-level
	 * lock makes concurrent first calls for one index build only one pair. If creation throws,
	 * nothing is cached and the next call tries again.
	 */
	private SolrServers getSolrServers(String indexName) throws Exception {
		synchronized (SolrIndexingProvider.class) {
			SolrServers servers = solrServerMap.get(indexName);
			if (servers == null) {
				servers = createSolrServer(indexName);
				solrServerMap.put(indexName, servers);
			}
			return servers;
		}
	}

	/**
	 * Uses HTTP mode when INDEXING_SERVER_URL is non-null and non-empty, and embedded mode
	 * otherwise.
	 */
	private SolrServers createSolrServer(String indexName) throws Exception {
		SolrServers servers = null;
		if (isDefined(INDEXING_SERVER_URL)) {
			servers = createCommonsHttpSolrServer(indexName);
		} else {
			servers = createEmbeddedSolrServer(indexName);
		}
		return servers;
	}

	private boolean isDefined(String constant) {
		return (constant != null && !constant.equals(""));
	}

	/**
	 * Each URL is its base with the index name appended by getServerUrl. When
	 * INDEXING_MASTER_SERVER_URL is set, writes go to the master and queries go to the server at
	 * INDEXING_SERVER_URL. Otherwise one client serves both.
	 */
	private SolrServers createCommonsHttpSolrServer(String indexName) throws Exception {
		String serverUrl = getServerUrl(indexName, INDEXING_SERVER_URL);
		SolrServer writableServer;
		SolrServer readOnlyServer;
		if (isDefined(INDEXING_MASTER_SERVER_URL)) {
			ShipsLog.out.asInfo("", INDEXING_MASTER_SERVER_URL, serverUrl,
					"SolrIndexingProvider: Creating connections to master at {0} and slave at {1}");
			writableServer = createDedicatedSolrServer(getServerUrl(indexName, INDEXING_MASTER_SERVER_URL));
			readOnlyServer = createDedicatedSolrServer(serverUrl);
		} else {
			ShipsLog.out.asInfo("", serverUrl, "SolrIndexingProvider: Creating connection to server at {0}");
			writableServer = createDedicatedSolrServer(serverUrl);
			readOnlyServer = writableServer;
		}
		return new SolrServers(readOnlyServer, writableServer);
	}

	/**
	 * Reuses a core already registered under indexName. Otherwise it creates a core whose instance
	 * directory is INDEXING_CONFIG_LOCATION plus the index name and whose data directory is
	 * INDEXING_STORAGE_LOCATION plus the index name, both without any file: prefix, and registers
	 * it. One EmbeddedSolrServer serves both reads and writes.
	 */
	private SolrServers createEmbeddedSolrServer(String indexName) throws Exception {
		CoreContainer container = getContainer();
		// getCore hands back a counted reference that the caller must close; closing it releases
		// only that reference, and the core stays registered in the container.
		SolrCore existingCore = container.getCore(indexName);
		if (existingCore != null) {
			existingCore.close();
		} else {
			CoreDescriptor descriptor = new CoreDescriptor(container, indexName,
					removeUrlPrefix(INDEXING_CONFIG_LOCATION) + indexName);
			descriptor.setCoreProperties(System.getProperties());
			descriptor.setDataDir(removeUrlPrefix(INDEXING_STORAGE_LOCATION) + indexName);
			container.register(container.create(descriptor), true);
		}
		EmbeddedSolrServer embeddedSolrServer = new EmbeddedSolrServer(container, indexName);
		return new EmbeddedSolrServers(embeddedSolrServer, embeddedSolrServer);
	}

	/**
	 * The container is created on the first embedded request of this instance and reused for later
	 * cores.
	 */
	private CoreContainer getContainer() {
		if (container == null) {
			container = new CoreContainer.Initializer().initialize();
		}
		return container;
	}

	/**
	 * Example: file:/var/solr/conf/ becomes /var/solr/conf/; a path without the prefix is returned
	 * unchanged.
	 */
	private String removeUrlPrefix(String path) {
		if (path.startsWith("file:")) {
			return path.substring("file:".length());
		}
		return path;
	}

	private HttpSolrServer createDedicatedSolrServer(String serverUrl) throws Exception {
		return new HttpSolrServer(serverUrl);
	}

	/**
	 * Example: base B and index orders give B/orders; a base that already ends in / gets no second
	 * slash.
	 */
	private String getServerUrl(String indexName, String baseUrl) {
		String serverUrl = baseUrl;
		if (!serverUrl.endsWith("/")) {
			serverUrl += "/";
		}
		serverUrl += indexName;
		return serverUrl;
	}

	/**
	 * Package-private: puts a server pair straight into the cache, replacing any pair for that
	 * index. The one-argument form uses the same server for reads and writes.
	 */
	void addServer(String indexName, SolrServer server) {
		addServer(indexName, server, server);
	}

	void addServer(String indexName, SolrServer readOnlyServer, SolrServer writeableServer) {
		if (solrServerMap == null) {
			solrServerMap = new HashMap<String, SolrServers>();
		}
		solrServerMap.put(indexName, new SolrServers(readOnlyServer, writeableServer));
	}

	/**
	 * Handles three cases. If a pair is cached, it pings the read server; on failure it drops the
	 * entry, so the next operation builds a fresh pair through createSolrServer, and returns
	 * FALSE. Otherwise, if readOnlyServerUrl is set, it creates HTTP clients for the given URLs as
	 * they are, without appending the index name. It commits each client once, so an unreachable
	 * server fails here and nothing is cached; with no writeableServerUrl the read client also
	 * serves writes. Otherwise it creates an embedded core for the index.
	 */
	@Override
	public Boolean connectToIndex(String indexName, String readOnlyServerUrl, String writeableServerUrl) {
		SolrServer server = null;
		Boolean returnValue = Boolean.FALSE;
		if (solrServerMap.containsKey(indexName)) {
			try {
				server = getReadOnlySolrServer(indexName);
				server.ping();
				ShipsLog.out.asInfo("connectToIndex: Already connected to index: " + indexName);
				returnValue = Boolean.TRUE;
			} catch (Exception e) {
				ShipsLog.out.asInfo("connectToIndex: Failed to connect to index: " + indexName);
				solrServerMap.remove(indexName);
				returnValue = Boolean.FALSE;
			}
		} else if (isDefined(readOnlyServerUrl)) {
			try {
				server = createDedicatedSolrServer(readOnlyServerUrl);
				server.commit();
				SolrServer writeableServer;
				if (isDefined(writeableServerUrl)) {
					writeableServer = createDedicatedSolrServer(writeableServerUrl);
					writeableServer.commit();
				} else {
					writeableServer = server;
				}
				solrServerMap.put(indexName, new SolrServers(server, writeableServer));
				returnValue = Boolean.TRUE;
			} catch (Exception e) {
				ShipsLog.out.asError("An error occurred trying to create server with url - " + readOnlyServerUrl);
				ShipsLog.out.asError(e);
			}
		} else {
			try {
				solrServerMap.put(indexName, createEmbeddedSolrServer(indexName));
				returnValue = Boolean.TRUE;
			} catch (Exception e) {
				ShipsLog.out.asError("An error occurred trying to create embedded server - " + indexName);
				ShipsLog.out.asError(e);
			}
		}
		return returnValue;
	}

	/**
	 * Each default has the form field=value and becomes parameter f.field.map with value :value;
	 * for example status=NEW gives f.status.map set to :NEW. An entry without = throws
	 * ArrayIndexOutOfBoundsException. Text after a second = is dropped, and a later default for
	 * the same field replaces an earlier one.
	 */
	@Override
	public void addDefaultValueMap(Map<String, String> paramMap, List<String> defaults) {
		for(String map:defaults){
			String[] nv = map.split("=");
			String field = nv[0];
			String value = nv[1];
			String key = "f."+field+".map";
			paramMap.put(key, ":"+value);
		}
	}

	/**
	 * Sets the mandatory parameter to the list joined by commas, so id and name give id,name; any
	 * earlier mandatory value is replaced.
	 */
	@Override
	public void addMandatoryFields(Map<String, String> paramMap, List<String> mandatoryList) {
		paramMap.put("mandatory", StringUtils.join(mandatoryList,","));
	}
}
