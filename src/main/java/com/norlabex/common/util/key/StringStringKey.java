/*
 * An immutable key of two strings, each of which may be null and then matches only null.
 */
package com.norlabex.common.util.key;

import java.io.Serializable;

/**
 * A map key of two strings.
 */
public final class StringStringKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String first;

	private final String second;

	public StringStringKey(String first, String second) {
		this.first = first;
		this.second = second;
	}

	public boolean equals(Object o) {
		if (!(o instanceof StringStringKey)) {
			return false;
		}
		StringStringKey k = (StringStringKey) o;
		return (first == null ? k.first == null : first.equals(k.first))
				&& (second == null ? k.second == null : second.equals(k.second));
	}

	public int hashCode() {
		// For example ("a","b") hashes to 97*31+98 = 3105.
		return (first == null ? 0 : first.hashCode()) * 31 + (second == null ? 0 : second.hashCode());
	}

	public String toString() {
		// The text is not unique: ("a:b","c") and ("a","b:c") both print a:b:c.
		return first + ":" + second;
	}
}
