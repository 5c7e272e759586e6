/*
 * Stores the identifier, parent and thread identifiers and start and end times that work item
 * contents share, each as a plain property with no checks, so any may be null until set. The
 * setters keep the caller's own Date objects, so changing one later changes the stored time.
 */
package com.norlabex.interactionManager.workItemContent;

import java.util.Date;

/**
 * The base of work item contents: the identifiers and times every work item
 * has.
 */
public abstract class AbstractWorkItemContent implements IWorkItemContent
{
	private static final long serialVersionUID = 1L;

	private String id;
	private String parentId;
	private String threadId;
	private Date startTime;
	private Date endTime;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getParentId() { return parentId; }
	public void setParentId(String parentId) { this.parentId = parentId; }
	public String getThreadId() { return threadId; }
	public void setThreadId(String threadId) { this.threadId = threadId; }
	public Date getStartTime() { return startTime; }
	public void setStartTime(Date startTime) { this.startTime = startTime; }
	public Date getEndTime() { return endTime; }
	public void setEndTime(Date endTime) { this.endTime = endTime; }
}
