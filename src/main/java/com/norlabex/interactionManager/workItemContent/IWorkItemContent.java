package com.norlabex.interactionManager.workItemContent;

import java.io.Serializable;
import java.util.Date;

/**
 * Definition of the minimum operations that a work item should support.
 * 
 * <p>
 * Basically this interface declares methods that should be implemented so that 
 * implementations of this interface can be treated by the interaction manager 
 * (the software that manages how jobs should be dispatched). 
 * It specifies operations that relate to the generic idea of workItemContent whether that be 
 * phone calls, emails, whatever...
 * </p> 
 * 
 * 
 * <p>
 * TODO: add parameters "assigned employee", "orgUnit" "blah"
 * </p>
 */
public interface IWorkItemContent extends Serializable {

	/**
	 * @return the unique identifier, equivalent to a primary key of a workItemContent
	 */
	public String getId();
	
	/**
	 * @param id
	 */
	public void setId(String id);
	

	/**
	 * @return The entityDefinitionName of the generic verb that corresponds to
	 * an acting verb in this channel.
	 */
	public String getEntityDefinitionName();
	
	/**
	 * @return unique identifier (within the tenant (or user?) address space). 
	 */
	public String getParentId();
	
	/**
	 * @param parentId
	 */
	public void setParentId(String parentId);
	
	/**
	 * The interface places no format or null rule on the thread id. Implementations decide what
	 * they accept.
	 */
	public String getThreadId();
	public void setThreadId(String threadId);
	
	
	/**
	 * Start and end times are plain Date values. The interface sets no order between them and no
	 * rule for null.
	 */
	public Date getStartTime();
	public void setStartTime(Date startTime);
		
	/*
	 * @return Date end datetime of the workItemContent. 
	 */
	public Date getEndTime();
	/**
	 * The end time may be set on its own, independently of the start time.
	 */
	public void setEndTime(Date endTime);
	
	
}
