package com.norlabex.pk.ecmas.extensions.jdbc;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.systemProperties.SystemProperties;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;

public class MaxRecordsProperties {
	/**
	 * Constant to unlimit max records
	 */
	public static final int DEFAULT_MAX_RECORDS = -1;

	/**
	 * System property used to set a maximum record to be fetched
	 */
	public static final String GLOBAL_MAX_RECORD_PROPERTY = "Kernel.fetch.global.maxRecords";

	/**
	 * System property used to set location of max records properties file
	 */
	public static final String MAX_RECORD_LOCATION_PROPERTY = "Kernel.fetch.maxRecords.location";

	// Log constants
	public static final String SET_MAX_RECORDS_SOURCE = "setMaxRecords procedure";
	public static final String MAX_RECORDS_PROPERTIES_SOURCE = "max records properties file";
	public static final String KERNEL_FETCH_GLOBAL_MAX_RECORDS_SOURCE = "Kernel.fetch.global.maxRecords";
	public static final String FETCH_MATCH_RECORDS_ATTRIBUTE_SOURCE = "fetch max records attribute";

	private HashMap<String, Integer> maxRecordMap = null;
	private static MaxRecordsProperties instance = null;

	/***
	 * Get instance of MaxRecordsProperties
	 *
	 * @return instance of MaxRecordsProperties object
	 */
	public static MaxRecordsProperties getInstance() {
		// Created on first use. All static helpers share this one instance and therefore one
		// cached map.
		if (instance == null) {
			instance = new MaxRecordsProperties();
		}
		return instance;
	}

	public static int getGlobalMaxRecords() {
		return getInstance().getGlobalMaxRecord();
	}

	private int getGlobalMaxRecord() {
		return SystemProperties.getValueAsInt(GLOBAL_MAX_RECORD_PROPERTY);
	}

	/**
	 * Read MaxProperties file
	 *
	 * @return return a hashmap of max records specified from the properties file
	 */
	private HashMap<String, Integer> getMaxRecordFromProperties() {
		// Loaded lazily and then cached until resetMaxRecordMap sets it back to null, so edits to
		// the file are not seen before that. A missing or unreadable file caches an empty map, and
		// it is not retried until the next reset.
		if (maxRecordMap == null) {
			String filePath = SystemProperties.getValue(MAX_RECORD_LOCATION_PROPERTY);
			setMaxRecordMap(readPropertyFromFilePath(filePath));
		}
		return this.maxRecordMap;
	}

	/**
	 * Sets the value of maxRecordMap
	 *
	 * @param maxRecordMap
	 */
	public void setMaxRecordMap(HashMap<String, Integer> maxRecordMap) {
		this.maxRecordMap = maxRecordMap;
	}

	/**
	 * Reset the maxRecordMap to null so that it can be re-read by next call of GetSpecificMaxRecords
	 */
	public static void resetMaxRecordMap() {
		getInstance().resetMaxRecordsMap();
	}

	/**
	 * Set the maxRecordMap to null so that it can be re-read by next call of GetSpecificMaxRecords
	 */
	private void resetMaxRecordsMap() {
		setMaxRecordMap(null);
	}

	/**
	 * Get the max records value of the url from maxRecords map. In case the map has not been read yet, read the
	 * max record property file and populate the map with key and value read from the file.
	 *
	 * @param URL
	 *            key to look up in the max records map
	 * @return max record value corresponding to the key, or DEFAULT_MAX_RECORDS if none is specified
	 */

	public static int getSpecificMaxRecords(String URL) {
		return getInstance().getSpecificMaxRecord(URL);
	}

	private int getSpecificMaxRecord(String URL) {
		getMaxRecordFromProperties();
		// The getMaxRecordFromProperties call above guarantees a non-null map, since
		// readPropertyFromFilePath always returns one.
		// If a URL has no entry, including when the file could not be read, the result is
		// DEFAULT_MAX_RECORDS.
		Integer maxRecord = maxRecordMap.get(URL);
		if (maxRecord != null) {
			return maxRecord.intValue();
		}
		return DEFAULT_MAX_RECORDS;
	}

	/**
	 * Reads property file from filepath specified and stores it in HashMap of <key, val> pairs
	 *
	 * @param filePath
	 * @return hashmap of list properties from the property file at the given path
	 */
	public static HashMap<String, Integer> readPropertyFromFilePath(String filePath) {
		Properties prop = new Properties();
		InputStream input = null;
		HashMap<String, Integer> propvals = new HashMap<String, Integer>();
		// Process Property file
		try {
			ShipsLog.kernel.asInfo("MR000", "Read max records properties file on " + filePath);
			input = new FileInputStream(filePath);
			// load a properties file
			prop.load(input);
			Set<String> propertyNames = prop.stringPropertyNames();
			// An empty file only skips the MR001 header log; the result is the same empty map.
			if (!propertyNames.isEmpty()) {
				putProperties(prop, propvals, propertyNames);
			}
		} catch (FileNotFoundException e) {
			ShipsLog.kernel.asError("MR000", "Max records properties file not found. File path: " + filePath);
		} catch (IOException e) {
			ShipsLog.kernel.asError(e);
		} catch (Exception e) {
			ShipsLog.kernel.asError(e);
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					ShipsLog.kernel.asError(e);
				}
			}
		}

		// Never null. After a failure this holds whatever entries were added before it, often
		// none.
		return propvals;
	}

	/**
	 * Put the property from the properties file in HashMap string : int. If value is not a number then
	 * does not put, instead log warning message
	 *
	 * @param prop
	 * @param propvals
	 * @param propertyNames
	 */
	public static void putProperties(Properties prop, HashMap<String, Integer> propvals,
			Set<String> propertyNames) {
		String propertyValue = null;
		ShipsLog.kernel.asInfo("MR001", "Max Records Properties:");
		for (String propertyKey : propertyNames) {
			propertyValue = prop.getProperty(propertyKey);
			try {
				// Integer.valueOf takes only a plain decimal int. For example "500" gives 500, but
				// "1e3", "5 " or "3000000000" are skipped with a warning, and their keys then fall
				// back to the default.
				propvals.put(propertyKey, Integer.valueOf(propertyValue));
				ShipsLog.kernel.asInfo("MR001", "[" + propertyKey + "] has value " + propertyValue);

			} catch (NumberFormatException e) {
				ShipsLog.kernel.asWarning("MR002", "[" + propertyKey + "] value is not number: " + propertyValue);
			}
		}
	}
}
