/*
 * Removes the table qualifier from each comma-separated column name, e.g. "TABLE1.ID,TABLE1.NAME"
 * becomes "ID, NAME".
 */
package com.norlabex.pk.ecmas.extensions.jdbc;

public class FetchHelper {

	public static String unqualifiedColumns(String qualifiedColumns) {
		if (qualifiedColumns == null) {
			throw new IllegalArgumentException("qualifiedColumns argument cannot be null");
		}
		String[] columns = qualifiedColumns.split(",");
		StringBuilder unqualifiedColumns = new StringBuilder();
		for (int i = 0; i < columns.length; i++) {
			String column = columns[i].trim();
			// Only text after the first dot is kept; with no dot idx is -1, so the whole name
			// stays.
			int idx = column.indexOf('.');
			unqualifiedColumns.append(column.substring(idx + 1));
			if (i < columns.length - 1) {
				unqualifiedColumns.append(", ");
			}
		}
		return unqualifiedColumns.toString();
	}
}
