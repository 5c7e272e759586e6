/*
 * Do-nothing IndexingProvider that never touches an index and returns a fixed value from each
 * operation: FALSE for Boolean operations, -1 for counts and sizes, an empty list for searches,
 * empty strings from both query builders and null from importCSV. It can be named in
 * kernel.indexing.classname when no indexing backend is wanted.
 */
package com.norlabex.pk.ecmas.extensions.indexing.impl;

import com.norlabex.pk.ecmas.extensions.indexing.IndexingProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Null implementation of IndexingProvider interface.
 */
public class NullIndexingProvider implements IndexingProvider
{
	@Override
	public Boolean clear(String indexName)
	{
		return Boolean.FALSE;
	}

	@Override
	public Boolean index(String indexName, Map<String, Object> fieldValues)
	{
		return Boolean.FALSE;
	}

	@Override
	public Boolean index(String indexName, List<Map<String, Object>> documents)
	{
		return Boolean.FALSE;
	}

	@Override
	public Boolean removeByExample(String indexName,
			Map<String, Object> fieldValues)
	{
		return Boolean.FALSE;
	}

	@Override
	public Integer countByExample(String indexName,
			Map<String, Object> fieldValues)
	{
		// -1 can never be a real count, so callers can tell "no result" apart from an empty match
		// of 0.
		return -1;
	}

	@Override
	public List<Map<String, Object>> searchByExample(String indexName,
			Map<String, Object> fieldValues, Integer maximumResults,
			Integer startRecord)
	{
		// A new list on each call, so a caller may add to it without affecting other callers.
		return new ArrayList<Map<String, Object>>();
	}

	@Override
	public String createRangeQuery(Object from, Object to)
	{
		return "";
	}

	@Override
	public String createSubsetQuery(List<Object> subset)
	{
		return "";
	}

	@Override
	public Boolean rebuild(String indexName)
	{
		return Boolean.FALSE;
	}

	@Override
	public Boolean update(String indexName)
	{
		return Boolean.FALSE;
	}

	@Override
	public Boolean optimise(String indexName)
	{
		return Boolean.FALSE;
	}

	@Override
	public Integer getSize(String indexName)
	{
		return -1;
	}

	@Override
	public Boolean connectToIndex(String indexId, String indexServerUrl, String indexMasterServerUrl)
	{
		return Boolean.FALSE;
	}

	@Override
	public Map<String, String> importCSV(String indexName, String filePath,
			Map<String, String> arguments) {
		// Returns null, not an empty map, so callers must check for null before reading the
		// result.
		return null;
	}

	/**
	 * Leaves miscData unchanged; addMandatoryFields below does the same.
	 */
	@Override
	public void addDefaultValueMap(Map<String, String> miscData, List<String> defaultValues) {
	}

	@Override
	public void addMandatoryFields(Map<String, String> miscData, List<String> mandatoryFields) {
	}
}
