package com.norlabex.workflow.common.interfaces;

import java.util.Collection;

/**
 * A work item of the workflow server: the work of an activity of a workflow
 * session, offered to the sessions that hold one of its target roles.
 */
public interface IWorkflowMessage extends java.io.Serializable
{
	public int getMessageId();
	public String getSessionId();
	public void setSessionId(String sessionId);
	public String getWorkflowName();
	public void setWorkflowName(String workflowName);
	public long getWorkflowLoaded();
	public void setWorkflowLoaded(long loaded);
	public String getActivityName();
	public void setActivityName(String activityName);
	public long getActivityId();
	public void setActivityId(long activityId);
	public String getWorkType();
	public void setWorkType(String workType);
	public String getDescription();
	public void setDescription(String description);
	public int getPriority();
	public void setPriority(int priority);
	public String getRole();
	public void setRole(String role);
	public long getExpiry();
	public Collection getAllTargets();
	public Collection getAllExcludes();
	public IComplexSessionField getWork();
	public void setWork(IComplexSessionField work);
}
