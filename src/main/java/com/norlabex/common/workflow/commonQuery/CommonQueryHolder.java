package com.norlabex.common.workflow.commonQuery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A query on a workflow table: the table and the column values to match.
 */
public class CommonQueryHolder implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String tableName;

	private final List<QueryFieldValue> queryFieldValues = new ArrayList<QueryFieldValue>();

	public CommonQueryHolder(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}

	public void addQueryFieldValue(QueryFieldValue value) {
		queryFieldValues.add(value);
	}

	public List<QueryFieldValue> getQueryFieldValues() {
		return queryFieldValues;
	}
}
