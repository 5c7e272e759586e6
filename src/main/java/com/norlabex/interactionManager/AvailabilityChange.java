package com.norlabex.interactionManager;

/**
 * A value object that represents an availability change request.  The availability
 * change contains a boolean flag denoting as to whether the request is a set available
 * or set unavailable.  When set unavailable, the states in the object will have the 
 * appropriate reason codes, work modes and additional states
 */
public class AvailabilityChange {
	private String reasonString;
	private int reasonCode;
	private int workMode;
	private int additionalState;
	private boolean isAvailable;
	
	/**
	 * Constructor for an empty AvailabilityChange object with the given availability
	 */
	public AvailabilityChange(boolean isAvailable) {
		this.isAvailable = isAvailable;
	}
	
	/**
	 * Fields not given by a constructor keep their defaults: 0 for the ints and null for
	 * reasonString.
	 */
	public AvailabilityChange(String reasonString, int reasonCode, int workMode, int additionalState, boolean isAvailable) {
		this(reasonCode, workMode, additionalState, isAvailable);
		this.reasonString = reasonString;
	}
	
	public AvailabilityChange(int reasonCode, int workMode, int additionalState, boolean isAvailable) {
		this(isAvailable);
		this.reasonCode = reasonCode;
		this.workMode = workMode;
		this.additionalState = additionalState;
	}
	
	/**
	 * @return Returns the reasonString.
	 */
	public String getReasonString() {
		return reasonString;
	}
	/**
	 * @param reasonString The reasonString to set.
	 */
	public void setReasonString(String reasonString) {
		this.reasonString = reasonString;
	}
	/**
	 * @return Returns the reasonCode.
	 */
	public int getReasonCode() {
		return reasonCode;
	}
	/**
	 * @param reasonCode The reasonCode to set.
	 */
	public void setReasonCode(int reasonCode) {
		this.reasonCode = reasonCode;
	}
	/**
	 * @return Returns the workMode.
	 */
	public int getWorkMode() {
		return workMode;
	}
	/**
	 * @param workMode The workMode to set.
	 */
	public void setWorkMode(int workMode) {
		this.workMode = workMode;
	}
	/**
	 * @return Returns the additionalState.
	 */
	public int getAdditionalState() {
		return additionalState;
	}
	/**
	 * @param additionalState The additionalState to set.
	 */
	public void setAdditionalState(int additionalState) {
		this.additionalState = additionalState;
	}
	/**
	 * @return Returns the isAvailable.
	 */
	public boolean isAvailable() {
		return isAvailable;
	}
	/**
	 * @param isAvailable The isAvailable to set.
	 */
	public void setAvailable(boolean isAvailable) {
		this.isAvailable = isAvailable;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// All five fields are compared. The exact class must match, so an instance of a subclass
		// is never equal to an AvailabilityChange.
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		AvailabilityChange other = (AvailabilityChange) obj;
		if (additionalState != other.additionalState) {
			return false;
		}
		if (isAvailable != other.isAvailable) {
			return false;
		}
		if (reasonCode != other.reasonCode) {
			return false;
		}
		if (reasonString == null) {
			if (other.reasonString != null) {
				return false;
			}
		} else if (!reasonString.equals(other.reasonString)) {
			return false;
		}
		if (workMode != other.workMode) {
			return false;
		}
		return true;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Uses only two of the compared fields, which keeps it consistent with equals. Example:
		// codes (1,2) and (2,1) both hash to 3.
		return reasonCode + workMode;
	}
}
