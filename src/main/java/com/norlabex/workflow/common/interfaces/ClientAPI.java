/*
 * Declares the remote interface of the workflow client bean, which ClientAPIHome.create() gives.
 * Each method can throw RemoteException because every call crosses to the server. The String that
 * login returns is the clientSessionId that most later calls carry, until it is given to logOut. A
 * parameter named sessionId names a workflow session instead. Work items are addressed by an int
 * messageId and scheduled activities by a long activityId.
 */
package com.norlabex.workflow.common.interfaces;

import com.norlabex.common.workflow.commonQuery.CommonQueryHolder;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Map;

import javax.ejb.EJBObject;

/**
 * The workflow client API: a client logs in for a client session ID, then
 * takes, previews, lists and submits work items (IWorkflowMessage), starts
 * workflows and posts events to workflow sessions. A maxReturn of -1 lists
 * everything; orderByClause orders the lists (null for due date).
 */
public interface ClientAPI extends EJBObject
{
	/**
	 * The overload below also sends a map of extra parameters to the server; both return the
	 * client session ID.
	 */
	public String login(String user, String password) throws RemoteException;
	public String login(String user, String password, Map parameters) throws RemoteException;
	public boolean logOut(String clientSessionId) throws RemoteException;
	public boolean testConnection() throws RemoteException;

	/**
	 * Each take call below returns one IWorkflowMessage. Roles arrays and workType narrow the
	 * choice, and clientSessionId tells the server which client is taking the item.
	 */
	public IWorkflowMessage getNextWorkflowMessage(long timeout, String workType, String clientSessionId) throws RemoteException;
	public IWorkflowMessage getWorkForRoles(String[] roles, long timeout, String clientSessionId) throws RemoteException;
	public IWorkflowMessage getWorkForRolesAndWorkType(String[] roles, long timeout, String clientSessionId, String workType) throws RemoteException;
	public IWorkflowMessage getWorkflowMessage(int messageId, String clientSessionId) throws RemoteException;
	public IWorkflowMessage previewWorkflowMessage(int messageId, String clientSessionId) throws RemoteException;
	/**
	 * Unlike getWorkflowMessage, these two also name the recipient the message is or becomes
	 * allocated to.
	 */
	public IWorkflowMessage retrieveAllocatedMessage(int messageId, String recipient, String clientSessionId) throws RemoteException;
	public IWorkflowMessage allocateWorkByIdIfUnallocated(int messageId, String recipient, String clientSessionId) throws RemoteException;
	/**
	 * Addressed by the long activityId of a scheduled activity rather than by a messageId.
	 */
	public IWorkflowMessage takeWorkForScheduledActivity(long activityId, String clientSessionId) throws RemoteException;
	/**
	 * Unlike the calls around it, this takes no clientSessionId; the work field is passed in as an
	 * IComplexSessionField.
	 */
	public IWorkflowMessage createWorkflowMessage(String workflowName, String activityName, String participant, IComplexSessionField work) throws RemoteException;

	public int submitWorkflowMessage(IWorkflowMessage message, String clientSessionId) throws RemoteException;
	public boolean restoreWork(IWorkflowMessage message, String clientSessionId) throws RemoteException;
	public boolean reassignWork(IWorkflowMessage message, String target, String clientSessionId) throws RemoteException;
	/**
	 * This overload takes whole target and exclude arrays, where the one above takes a single
	 * target.
	 */
	public boolean reassignWork(IWorkflowMessage message, String[] targets, String[] excludes, String clientSessionId) throws RemoteException;
	public String instantiateWorkflow(IWorkflowMessage message, String clientSessionId) throws RemoteException;
	/**
	 * Posts to the workflow session named by sessionId; the event travels as a String and the
	 * result is an int.
	 */
	public int postEvent(String sessionId, String soapEvent, String clientSessionId) throws RemoteException;
	public Collection listEventsWaitingOn(String sessionId, String clientSessionId) throws RemoteException;
	/**
	 * setSessionStatus needs a client session, but getSessionStatus below takes only the workflow
	 * session ID.
	 */
	public int setSessionStatus(String sessionId, int status, String clientSessionId) throws RemoteException;
	public int getSessionStatus(String sessionId) throws RemoteException;
	/**
	 * Takes a long activityId, like takeWorkForScheduledActivity.
	 */
	public int scheduledActivityNow(long activityId, String clientSessionId) throws RemoteException;

	public int countWork(String clientSessionId) throws RemoteException;
	public int countWorkForRoles(String[] roles, String clientSessionId) throws RemoteException;
	/**
	 * Each list call from here on takes maxReturn and orderByClause, except the three-argument
	 * listWorkForRolesAndSIDs overload, which takes neither.
	 */
	public Collection listWork(String clientSessionId, int maxReturn, String orderByClause) throws RemoteException;
	public Collection listWorkForRoles(String[] roles, String clientSessionId, int maxReturn, String orderByClause) throws RemoteException;
	public Collection listWorkWithAllRoles(String[] roles, String clientSessionId, int maxReturn, String orderByClause) throws RemoteException;
	/**
	 * These calls filter by workflow session IDs, alone or together with roles.
	 */
	public Collection listWorkForSIDs(String[] sessionIds, String clientSessionId, int maxReturn, String orderByClause) throws RemoteException;
	public Collection listWorkForRolesAndSIDs(String[] roles, String[] sessionIds, String clientSessionId) throws RemoteException;
	public Collection listWorkForRolesAndSIDs(String[] roles, String[] sessionIds, String clientSessionId, int maxReturn, String orderByClause) throws RemoteException;
	public Collection listWorkWithAllRolesAndSIDs(String[] roles, String[] sessionIds, String clientSessionId, int maxReturn, String orderByClause) throws RemoteException;
	public Collection listWorkForWorkType(String workType, String clientSessionId, int maxReturn, String orderByClause) throws RemoteException;
	/**
	 * @return the IDs of the workflow sessions the common query finds
	 */
	public Collection searchForSIDsByCQ(CommonQueryHolder query, String clientSessionId) throws RemoteException;

	/**
	 * The scheduled-work lists take the same parameters as listWork, listWorkForRoles and
	 * listWorkWithAllRoles.
	 */
	public Collection listScheduledWork(String clientSessionId, int maxReturn, String orderByClause) throws RemoteException;
	public Collection listScheduledWorkForRoles(String[] roles, String clientSessionId, int maxReturn, String orderByClause) throws RemoteException;
	public Collection listScheduledWorkWithAllRoles(String[] roles, String clientSessionId, int maxReturn, String orderByClause) throws RemoteException;
}
