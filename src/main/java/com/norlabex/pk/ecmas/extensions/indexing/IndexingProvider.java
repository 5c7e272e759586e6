package com.norlabex.pk.ecmas.extensions.indexing;

import com.norlabex.systemProperties.SystemProperties;

import java.util.List;
import java.util.Map;

/**
 * The Indexing Provider interface. Any Indexing Provider implementations must be defined 
 * by system property "kernel.indexing.classname" and have default constructors.
 */
public interface IndexingProvider
{	
	/**
	 * These constants are read once, when the interface is first initialised, so later changes to
	 * the system properties are not seen through them.
	 */
	public static final String INDEXING_CLASSNAME = SystemProperties.getValue("kernel.indexing.classname");
	
	/**
	 * A "/" is appended here, so the property value should be given without a trailing separator.
	 */
	public static final String INDEXING_CONFIG_LOCATION = SystemProperties.getValue("kernel.indexing.configLocation") + "/";
	
	public static final Integer INDEXING_MAX_SEARCH_RESULTS = SystemProperties.getValueAsInt("kernel.indexing.maximumSearchResults");

	/**
	 * As with the config location, the separator is appended, so the property should not end with
	 * one.
	 */
	public static final String INDEXING_STORAGE_LOCATION = SystemProperties.getValue("kernel.indexing.storageLocation") + "/";

	public static final String INDEXING_SERVER_URL = SystemProperties.getValue("kernel.indexing.serverUrl");

	public static final String INDEXING_MASTER_SERVER_URL = SystemProperties.getValue("kernel.indexing.masterServerUrl");
	
	public Boolean index(String indexName, Map<String, Object> fieldValues);
	
	public Boolean index(String indexName, List<Map<String, Object>> documents);
	
	public Map<String, String> importCSV (String indexName, String filePath, Map<String, String> arguments);

	public Boolean removeByExample(String indexName, Map<String, Object> fieldValues);
	
	public Integer countByExample(String indexName, Map<String, Object> fieldValues);
	
	public List<Map<String, Object>> searchByExample(String indexName, Map<String, Object> fieldValues, 
		Integer maximumResults, Integer startRecord);
	
	public Integer getSize(String indexName);
	
	public Boolean clear(String indexName);
	
	public Boolean rebuild(String indexName);

	public Boolean update(String indexName);

	public Boolean optimise(String indexName);

	/**
	 * Creates a query that tells the index search to search for fields within a range. The caller should know
	 * the type of the range field i.e. a range query on a date field will require Date object params.
	 */
	public String createRangeQuery(Object from, Object to);
	
    /**
     * For the Solr implementation, a subset of 1, 2 and 10 gives "(1 OR 2 OR 10)".
     */
    public String createSubsetQuery(List<Object> subset);
    
    public Boolean connectToIndex(String indexId, String indexServerUrl, String indexMasterServerUrl);
    
    public void addDefaultValueMap(Map<String, String> miscData, List<String> defaultValues);
    
    public void addMandatoryFields(Map<String, String> miscData, List<String> mandatoryFields);
}
