package com.norlabex.common.workflow.commonQuery;

import java.io.Serializable;

/**
 * A column of a common query and the value it must have.
 */
public class QueryFieldValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String columnName;

	private final int type;

	private final Object value;

	/**
	 * @param type
	 *        0 text, 1 date, 2 number
	 */
	public QueryFieldValue(String columnName, int type, Object value) {
		this.columnName = columnName;
		this.type = type;
		this.value = value;
	}

	public String getColumnName() {
		return columnName;
	}

	public int getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}
}
