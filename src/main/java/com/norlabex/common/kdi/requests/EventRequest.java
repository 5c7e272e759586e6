package com.norlabex.common.kdi.requests;

import com.norlabex.common.kdi.events.EventSet;
import com.norlabex.common.kdi.events.InterruptedEvent;
import com.norlabex.common.kdi.locations.Location;
import java.io.Serializable;

/**
 * A request of the debugger to be told when the session reaches a location.
 */
public abstract class EventRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Matches every location. */
	protected static final Location ANY_LOCATION = new Location() {
		private static final long serialVersionUID = 1L;

		public boolean compareWith(Location location) {
			return true;
		}

		public String getDescription() {
			return "<any>";
		}
	};

	private final Location location;

	private boolean deleteOnMaturity;

	protected EventRequest(Location location, boolean deleteOnMaturity) {
		this.location = location;
		this.deleteOnMaturity = deleteOnMaturity;
	}

	public Location getLocation() {
		return location;
	}

	/** @return true when the request is dropped once it has been met. */
	public boolean deleteOnMaturity() {
		return deleteOnMaturity;
	}

	public void setDeleteOnMaturity(boolean deleteOnMaturity) {
		this.deleteOnMaturity = deleteOnMaturity;
	}

	/**
	 * Called when the session reaches the requested location: adds the event that stops the
	 * session and reports where it is and the process stack.
	 */
	public void whenLocated(EventSet eventSet, Location location, ProcessState processState) {
		eventSet.add(new InterruptedEvent(location, processState != null ? processState.getProcessNamesOnStack() : null));
	}
}
