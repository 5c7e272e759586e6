/*
 * Holds one work item's data as plain fields with getters and setters, implementing
 * IWorkflowMessage so it can be passed through the ClientAPI calls that take and return work
 * items. The setters store whatever they are given without checking it. Only the two lists are
 * fixed for the object's life; every other field can be replaced.
 */
package com.norlabex.workflow.common.impl;

import com.norlabex.workflow.common.interfaces.IComplexSessionField;
import com.norlabex.workflow.common.interfaces.IWorkflowMessage;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A work item, as the workflow server and its clients pass it.
 */
public class WorkflowMessage implements IWorkflowMessage
{
	private static final long serialVersionUID = 1L;

	/**
	 * Starts at -1 and stays so until setMessageId is called; IWorkflowMessage declares no setter
	 * for it, so only code holding a WorkflowMessage can change it.
	 */
	private int messageId = -1;
	private String sessionId;
	private String workflowName;
	private long workflowLoaded;
	private String activityName;
	/**
	 * Also starts at -1, while priority, expiry and workflowLoaded start at 0.
	 */
	private long activityId = -1;
	private String workType;
	private String description;
	private int priority;
	private String role;
	private long expiry;
	/**
	 * Both lists are created once and never replaced; getAllTargets and getAllExcludes return them
	 * as they are, so callers fill or clear them in place.
	 */
	private final Collection<String> targets = new ArrayList<String>();
	private final Collection<String> excludes = new ArrayList<String>();
	/**
	 * Starts as a new ComplexSessionField, so getWork gives a field to add to even before setWork
	 * is called.
	 */
	private IComplexSessionField work = new ComplexSessionField();

	public int getMessageId() { return messageId; }
	public void setMessageId(int messageId) { this.messageId = messageId; }
	public String getSessionId() { return sessionId; }
	public void setSessionId(String sessionId) { this.sessionId = sessionId; }
	public String getWorkflowName() { return workflowName; }
	public void setWorkflowName(String workflowName) { this.workflowName = workflowName; }
	public long getWorkflowLoaded() { return workflowLoaded; }
	public void setWorkflowLoaded(long loaded) { this.workflowLoaded = loaded; }
	public String getActivityName() { return activityName; }
	public void setActivityName(String activityName) { this.activityName = activityName; }
	public long getActivityId() { return activityId; }
	public void setActivityId(long activityId) { this.activityId = activityId; }
	public String getWorkType() { return workType; }
	public void setWorkType(String workType) { this.workType = workType; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public int getPriority() { return priority; }
	public void setPriority(int priority) { this.priority = priority; }
	public String getRole() { return role; }
	public void setRole(String role) { this.role = role; }
	public long getExpiry() { return expiry; }
	/**
	 * setExpiry exists only on this class; IWorkflowMessage has getExpiry but no setter.
	 */
	public void setExpiry(long expiry) { this.expiry = expiry; }
	/**
	 * Raw Collection return type; the elements are the Strings the field declares.
	 */
	public Collection getAllTargets() { return targets; }
	public Collection getAllExcludes() { return excludes; }
	public IComplexSessionField getWork() { return work; }
	public void setWork(IComplexSessionField work) { this.work = work; }
}
