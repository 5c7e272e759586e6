/*
 * An immutable key of two ints and a string, in which a null string equals only another null.
 */
package com.norlabex.common.util.key;

import java.io.Serializable;

/**
 * A map key of two ints and a string.
 */
public final class IntIntStringKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int first;

	private final int second;

	private final String third;

	public IntIntStringKey(int first, int second, String third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}

	public boolean equals(Object o) {
		if (!(o instanceof IntIntStringKey)) {
			return false;
		}
		IntIntStringKey k = (IntIntStringKey) o;
		return k.first == first && k.second == second && (third == null ? k.third == null : third.equals(k.third));
	}

	public int hashCode() {
		// For example (1,2,null) hashes to 33*31 = 1023.
		return (first * 31 + second) * 31 + (third == null ? 0 : third.hashCode());
	}

	public String toString() {
		// A null third prints as null, the same as the string "null".
		return first + ":" + second + ":" + third;
	}
}
