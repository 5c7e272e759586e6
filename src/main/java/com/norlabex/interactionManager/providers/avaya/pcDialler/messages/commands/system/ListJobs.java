/*
 * Sends a job listing request with a job type field, and on a data reply turns each segment field
 * into a job field object through createJobFieldObj. getJobFieldNames maps those objects to their
 * job names, and can keep only the jobs whose status equals the active code.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.system;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AvayaPCJobField;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

import java.util.ArrayList;
import java.util.List;

public class ListJobs extends AbstractAvayaPCMessage {

	private static final String KEYWORD = "AGTListJobs";
	private static final String TYPE = "C";
	private static final int NUM_SEGMENTS = 1;
	/**
	 * This is the status value that getJobFieldNames compares against to pick active jobs.
	 */
	private static final String ACTIVE_JOB_CODE = "A";
	
	private String jobType;
	private List <AvayaPCJobField> jobFields = new ArrayList<AvayaPCJobField>();
	
	public ListJobs(String jobType) {
		
		super(KEYWORD, TYPE, NUM_SEGMENTS);

		this.jobType = jobType;
		
	}
	
	public ListJobs(byte[] rawMessage) {
		
		super(rawMessage);
		
	}

	public void marshal() {
		
		super.marshal();
															
		addSegmentFieldValue(jobType);
		
		finaliseMarshalling();
		
	}
	
	public void unmarshal() {
		
		super.unmarshal();
		if(isDataMessage()){
			unmarshalJobFields();
		}
	}
	
	public List <AvayaPCJobField> getJobFields(){
		return jobFields;
	}
	//when onlyActiveJobs is set, only jobs with active status are returned
	public List <String> getJobFieldNames(boolean onlyActiveJobs){
		List <String> jobFieldNames = new ArrayList<String>();
		
		for(AvayaPCJobField jobField  : jobFields) {

			// When onlyActiveJobs is false the status is not checked; otherwise a job with status
			// A is kept and a job with any other status is dropped.
			if (!onlyActiveJobs || jobField.getStatus().equals(ACTIVE_JOB_CODE))
				jobFieldNames.add(jobField.getJobName());
			
		}
		return jobFieldNames;
	}
	private void unmarshalJobFields(){
		// Reading stops at the first null field value, and the jobs keep the order in which the
		// reply lists them.
		String jobField = getNextSegmentFieldValue();
		
		while(jobField != null){
			jobFields.add(createJobFieldObj(jobField));
			jobField = getNextSegmentFieldValue();
		}
	}
	
	public boolean accept(IAvayaPCVisitor operation) {
		
		return operation.handle(this);
	}
}
