/*
 * Immutable snapshot of an agent's state, work mode and reason code, compared by value.
 */
package com.norlabex.interactionManager.providers.avaya;

public class AgentStateHolder {
	public final int state;
	public final int workmode;
	public final int reasonCode;
	
	public AgentStateHolder(int state, int workmode, int reasonCode) {
		this.state = state;
		this.workmode = workmode;
		this.reasonCode = reasonCode;
	}
	
	public boolean equals(Object o) {
		if (o == null || !this.getClass().equals(o.getClass()))
			return false;
		
		AgentStateHolder other = (AgentStateHolder)o;
		return (this.state == other.state) &&
				(this.workmode == other.workmode) &&
				(this.reasonCode == other.reasonCode);
	}
	
	/**
	 * Sums the three fields, so equal holders hash alike; different ones can collide, e.g. (2,3,0)
	 * and (3,2,0) both give 5.
	 */
	public int hashCode() {
		return state + workmode + reasonCode;
	}
}
