/*
 * Builds fetch-condition text together with the ordered list of values that go with it, so text
 * and values travel as one object while conditions append to it.
 */
package com.norlabex.pk.tpl.types.conditions;

import com.norlabex.common.tpl.parser.interfaces.IDictionaryName;
import com.norlabex.pk.tpl.dictionary.IDictionaryValue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlaceholderString {
	public StringBuffer string = new StringBuffer();
	public List values = new ArrayList(); // of ValueProperties

	public PlaceholderString() {
	};

	/**
	 * Returns this so appends can be chained.
	 */
	public PlaceholderString append(String c) {
		string.append(c);
		return this;
	}

	public PlaceholderString append(PlaceholderString placeholderString) {
		concatenate(placeholderString);
		return this;
	}

	/**
	 * Records the value only; no text is added to string.
	 */
	public void addPlaceholder(IDictionaryValue value, IDictionaryName name) {
		ValueProperties val = new ValueProperties();
		val.nameOfExampleUnderlyingType = name;
		val.value = value;
		values.add(val);
	}

	public String toString() {
		return string.toString();
	}

	/**
	 * Appends h2's text, then its values after this one's, so the order in values follows the
	 * order of appending.
	 */
	public void concatenate(PlaceholderString h2) {
		string.append(h2.toString());
		values.addAll(h2.values);
	}

	public Iterator valueIterator() {
		return values.iterator();
	}
}
