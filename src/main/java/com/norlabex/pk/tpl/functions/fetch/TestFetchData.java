/*
 * FetchData whose createDataSources returns the public, replaceable sources field.
 */
package com.norlabex.pk.tpl.functions.fetch;

public class TestFetchData extends FetchData {
	
	public DataSources sources = new TestDataSources();

	DataSources createDataSources() {
		return sources;
	}

}
