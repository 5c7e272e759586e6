package com.norlabex.common.kdi.locations;

import java.io.Serializable;

/**
 * A place in a running session that the debugger can stop at or report. Two locations are equal
 * when they are of the same kind and name the same place.
 */
public abstract class Location implements Serializable {

	private static final long serialVersionUID = 1L;

	/** @return a readable description of the place. */
	public abstract String getDescription();

	/** @return true when this location names the same place as the other one. */
	public boolean compareWith(Location location) {
		return equals(location);
	}

	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == getClass() && getDescription().equals(((Location) obj).getDescription());
	}

	public int hashCode() {
		return getDescription().hashCode();
	}

	public String toString() {
		return getDescription();
	}
}
