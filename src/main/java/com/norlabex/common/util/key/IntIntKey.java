/*
 * An immutable pair of ints, usable as a hash key, that is equal to another when both ints match.
 */
package com.norlabex.common.util.key;

import java.io.Serializable;

/**
 * A map key of two ints.
 */
public final class IntIntKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int first;

	private final int second;

	public IntIntKey(int first, int second) {
		this.first = first;
		this.second = second;
	}

	public int getFirstInt() {
		return first;
	}

	public int getSecondInt() {
		return second;
	}

	public boolean equals(Object o) {
		return o instanceof IntIntKey && ((IntIntKey) o).first == first && ((IntIntKey) o).second == second;
	}

	public int hashCode() {
		// (1,2) hashes to 33, as does (0,33); equals tells them apart, and large values wrap
		// around.
		return first * 31 + second;
	}

	public String toString() {
		return first + ":" + second;
	}
}
