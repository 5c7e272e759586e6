/*
 * Immutable record of one job entry, built by createJobFieldObj from a comma-separated record of
 * type, name and status.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages;

public class AvayaPCJobField {

	private final String jobType;
	private final String jobName;
	private final String status;
	
	public AvayaPCJobField(String jobType, String jobName, String status) {
		super();
		this.jobType = jobType;
		this.jobName = jobName;
		this.status = status;
	}
	
	public String getJobType() {
		return jobType;
	}
	public String getJobName() {
		return jobName;
	}
	public String getStatus() {
		return status;
	}	

}
