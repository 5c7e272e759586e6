/*
 * Reserved field names, each paired with its String.hashCode computed once when the interface is
 * initialized, so callers can compare the cheap hash before the full string.
 */
package com.norlabex.pk.ecmas.extensions.dataAdapter.model;

public interface SpecialFields {
	public static final String FUNCTION_RESULT_TEXT = ".result"; 
	/**
	 * Each text and its hash must stay in step, because RecordNode.getField checks the hash first
	 * and only then calls equals.
	 */
	public static final int FUNCTION_RESULT_HASH = FUNCTION_RESULT_TEXT.hashCode();
	/**
	 * RecordNode lists this name first in getFieldNames, and getField returns the whole record
	 * object for it.
	 */
	public static final String RECORD_INSTANCE_TEXT = ".instance";
	public static final int RECORD_INSTANCE_HASH = RECORD_INSTANCE_TEXT.hashCode();
	public static final String ITERATOR_SOURCE_LIST_TEXT = ".sourceList";
	public static final int ITERATOR_SOURCE_LIST_HASH = ITERATOR_SOURCE_LIST_TEXT.hashCode();
	public static final String ITERATOR_DESTINATION_LIST_TEXT = ".destinationList";
	public static final int ITERATOR_DESTINATION_LIST_HASH = ITERATOR_DESTINATION_LIST_TEXT.hashCode();
	public static final String ITERATOR_START_INDEX_TEXT = ".startIndex";
	public static final int ITERATOR_START_INDEX_HASH = ITERATOR_START_INDEX_TEXT.hashCode();
	public static final String ITERATOR_STEP_TEXT = ".step";
	public static final int ITERATOR_STEP_HASH = ITERATOR_STEP_TEXT.hashCode();
	public static final String ITERATOR_STOP_INDEX_TEXT = ".stopIndex";
	public static final int ITERATOR_STOP_INDEX_HASH = ITERATOR_STOP_INDEX_TEXT.hashCode();
}
