package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESValue;

import com.norlabex.common.bpd.base.Format;
import com.norlabex.pk.ecmas.common.IFormatContext;

/**
 * For an object that refers to a component bound to a field
 * in a data source.
 */
public interface IBoundFieldReference {

	/**
	 * Has the value of this bound field changed since the provided
	 * version ? If the version is not available the value can
	 * always be assumed to have changed
	 *
	 * @param version the previous version at which the value was known
	 *
	 * @return true if the value has changed, false otherwise.
	 */
	boolean hasChanged(int version);

	/**
	 * Returns the name of the component
	 */
	String getComponentName();

	/**
	 * Returns the value of this bound field, formatted according to the formatter
	 * assigned to this field if it has one.
	 *
	 * @param targetFormat the format selector value indicating which of
	 *                     the possibly multiple formats available for a
	 *                     field should be used.
	 * @param context the format context
	 *
	 * @return the formatted value for the field
	 */
	String getFormattedValue(Format targetFormat, IFormatContext context, String fieldFormat);

	/**
	 * Provides access to a record within an underlying dataset that this
	 * bound field refers to.
	 *
	 * @param recordName the name of the record, or null to access
	 *                       the current record.
	 *
	 * @return the record, or null if the record cannot be located.
	 */
	IRecord findRecord(String recordName);

	/**
	 * Returns the name of the underlying field that this bound field
	 * refers to. The actual field may well be in any record
	 * within a dataset.
	 *
	 * @return the name of the record field represented by this component
	 */
	String getRecordFieldName();

	/**
	 * Returns the value represented by this bound field
	 *
	 * @return the field value
	 */
	ESValue getValue();

	/**
	 * Is this still a valid field reference.
	 * Could return false if its record has been deleted or is no
	 * longer part of a resultset, or the subform has been switched out
	 * for a view and not switched back in.
	 *
	 * @return true if the bound component represents a valid reference to a field.
	 */
	boolean isValid();

	/**
	 * Is this an updatable field ?
	 *
	 * @return true if this referenced field is updatable
	 */
	boolean isDataModifier();
}
