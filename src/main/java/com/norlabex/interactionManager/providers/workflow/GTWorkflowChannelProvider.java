package com.norlabex.interactionManager.providers.workflow;

import com.norlabex.interactionManager.WorkItemInteraction;
import com.norlabex.interactionManager.init.AbstractWorkflowChannelProvider;
import com.norlabex.interactionManager.init.LoginParameters;
import com.norlabex.systemProperties.SystemProperties;
import com.norlabex.workflow.common.interfaces.IWorkflowMessage;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class GTWorkflowChannelProvider extends AbstractWorkflowChannelProvider {
  
  private static final long serialVersionUID = 2000536579647057672L;

  /** SQL query used to fetch queued work */
  protected String queryString;
  
  @Override
  public boolean isChannelProviderValid(boolean displayError) {
    return true;
  }
  
  /**
   * Create the GT-specific workflow interaction from the IWorkflowMessage
   * @param wm the Workflow message to map data onto the interaction from.
   * @return a WorkItemInteraction with workflow data.
   */
  public WorkItemInteraction createGTInteractionForWorkflowMessage( IWorkflowMessage wm ) {
    return new WorkItemInteraction (this, wm);
  }


  public boolean getNextInteraction(){
    
    // Both login and availability are required before asking for work, and no fetch happens
    // otherwise.
    if(!isWorkflowLoggedIn() || !isAvailable() )
    {
      getLog().asError("Cannot logout of workflow client API - not logged in - workType[" + workTypes.get(0) + "]");
      
      return false;
    }
    
    getLog().asDebug("Query workflow for workflow message with type [" + workTypes.get(0) + "]");
    
    IWorkflowMessage wm = null;
    // Any Throwable from the fetch is logged and treated as no work found.
    try{
      wm = getNextWorkflowMessage();
    }catch(Throwable err){
      getLog().asError("Error occurred while getting next workflow message");
      getLog().asError(err);
    }
    
    if(wm == null)
    {
      //no workflow messages were available
      return false;
    }
    
    getLog().asInfo("Workitem found for worktype [" + workTypes.get(0) + "]");
    
    // Availability is checked again after the fetch. If it no longer holds, the item is handed
    // back with restoreWork instead of being dropped.
    if(!isAvailable())
    {
      //we're not available for this workItem
      getLog().asDebug("Session unavailable on workflow channel [" + workTypes.get(0) + "]");
      
      //put the workitem back
      restoreWorkitem( wm );
      
      return false;
    }
    
    getLog().asDebug("Create WorkItemInteraction for workflow message [" + wm.getMessageId() + "]");
    
    //add workItemInteraction(workflow message) to the list of interactions on this channel provider
    WorkItemInteraction pushedInteraction = createGTInteractionForWorkflowMessage( wm );
    
    //tell the controller about the new(pushed) workitem
    controller.postNewWorkItemInteractionEvent(getChannelID(), pushedInteraction);
    
    pushedInteractions.add(pushedInteraction);
    
    return true;
  }
  
  private void restoreWorkitem(IWorkflowMessage wm){
    try {
      getClientAPI().restoreWork(wm, clientSessionId);
    } catch (RemoteException re) {
      getLog().asError("Failed to restore workflow message");
      getLog().asError(re);
    }
  }
  
  /**
   * Get the next available workflow message for this workType. This may include queued work, if queueing is enabled.
   * 
   * @return an IWorkflowMessage, or null if none were available
   */
  protected IWorkflowMessage getNextWorkflowMessage() {
    
    IWorkflowMessage wm = null;
    
    // With queueing on, work comes from the queue query. Otherwise it comes from the client API by
    // work type, or by roles and work type when targets is set. A RemoteException gives null.
    if(isQueueingEnabled()){
      getLog().asDebug("Getting next queued work item");
      wm = getNextQueuedWorkItem();
    }else{
      try{
        if(targets == null){
          getLog().asDebug("Getting next workflow message");
          wm = getClientAPI().getNextWorkflowMessage( 0L, //priority
                                                      workTypes.get(0), //work type
                                                      clientSessionId); //Gt session id
        }else{
          getLog().asDebug("Getting work for roles and work type");
          wm = getClientAPI().getWorkForRolesAndWorkType(targets, //Collection of Roles
                                                         0L, //priority
                                                         clientSessionId, //Gt session id
                                                         workTypes.get(0) ); //work type 
        }
      }catch(RemoteException re){
        getLog().asError("Failed to get next workflow message");
        getLog().asError(re);
      }
    }
    return wm;
  }
  
  /**
   * Indicates whether queuing is allowed for this particular channel
   *
   * @return true if queuing is allowed for this channel; false otherwise
   */
  private boolean isQueueingEnabled() {
    return isQueueingEnabled;
  }

  /**
   * Tries to acquire the next work item that belongs to one of the queues
   * allowed for this channel.
   *
   * @return The first available entitled work item, or null if none was found
   */
  private IWorkflowMessage getNextQueuedWorkItem() {
    // Fetch all of the session IDs that represent work items in the specified
    // queues
    String[] sessionIds = getCandidateSessionIdsForQueues();

    // Both a failed query (null) and an empty result give null.
    if (sessionIds != null && sessionIds.length > 0) {
      return getNextEntitledWorkItemForCandidateSessions(sessionIds);
    }

    return null;
  }

  /**
   * Queries the workflow for work matching the roles and the candidate session ids, in batches,
   * and returns the first available work item found.
   * 
   * @param sessionIds - the array of sessionIDs associated with the work done.
   * @return the next IWorkflowMessage.
   */
  protected IWorkflowMessage getNextEntitledWorkItemForCandidateSessions(String[] sessionIds) {
    
    try {
      
      // Batches are sent in order, and the loop stops at the first batch that returns any work.
      // For example, 2500 ids are sent as 1000, 1000 and 500. The index advances by the size of
      // the batch actually returned.
      String[] nextSessionIds;
      for(int index = 0; index < sessionIds.length; index += nextSessionIds.length){
        
        nextSessionIds = getNextSessionIds(sessionIds, index);
        
        getLog().asDebug("Querying workflow for " + nextSessionIds.length + " candidate session ids based on role.");
        
        Collection workflowMessageList = 
            getClientAPI().listWorkForRolesAndSIDs(targets, nextSessionIds, clientSessionId);
        
        if(!workflowMessageList.isEmpty()){
          // The full sessionIds array is passed, so items are tried in query order (by DUE_DATE),
          // though the map holds only this batch's items.
          return takeFirstAvailableWorkItem(sessionIds,
              generateSessionIdToWorkflowMessageMap(workflowMessageList));
        }else{
          getLog().asDebug("No work found for candidate session ids based on role.");
        }
        
      }
      
      return null;
      
    } catch (RemoteException e) {
      getLog().asError("Could not retrieve work items from workflow API");
      getLog().asError(e);
      return null;
    }
    
  }
  
  /**
   * The max number of session ids the workflow client api can accept is 1000, 
   * so if there are more than 1000, then we must call listWorkForRolesAndSIDs multiple times.
   * 
   * This method will return the appropriate number of session ids.
   * @param sessionIds - the array of session ids for this particular queue.
   * @param position - the offset in the list.
   * @return the next set of session IDs for listWorkForRolesAndSIDs
   */
  protected String[] getNextSessionIds(String[] sessionIds, int position){
    
    // Example: 2500 ids at position 2000 gives length 500. position must not exceed
    // sessionIds.length.
    int length = 1000; //the max number of session ids supported by the client api
    
    if(((position + length) > sessionIds.length)){ //if there aren't 1000 more ids in the array
      length = (sessionIds.length - position); //only get the remaining ones
    }
    
    String[] nextSessionIds = new String[length];
    
    System.arraycopy(sessionIds, position, nextSessionIds, 0, length);
    
    return nextSessionIds;
  }


  private IWorkflowMessage takeFirstAvailableWorkItem(
      String[] sessionIds,
      HashMap<String, IWorkflowMessage> entitledWorkItems)
      throws RemoteException {
    
    // Each match is read again by message id. If that read returns null, the next session id is
    // tried.
    for (int i = 0; i < sessionIds.length; i++) {
      
      IWorkflowMessage workflowMessage = retrieveWorkItemIfEntitled(entitledWorkItems, sessionIds[i]);
      
      if(workflowMessage != null){
        
        workflowMessage = getClientAPI().getWorkflowMessage(
            workflowMessage.getMessageId(), clientSessionId);
        
        if (workflowMessage != null) {
          return workflowMessage;
        }
      }
    }
    return null;
  }

  private IWorkflowMessage retrieveWorkItemIfEntitled(HashMap<String, IWorkflowMessage> workflowMessageMap,
      String sessionId) {
    return workflowMessageMap.get(sessionId);
  }

  private HashMap<String, IWorkflowMessage> generateSessionIdToWorkflowMessageMap(Collection workflowMessageList) {
    HashMap<String, IWorkflowMessage> workflowMessageMap = new HashMap<String, IWorkflowMessage>();
    Iterator<IWorkflowMessage> it = workflowMessageList.iterator();
    while (it.hasNext()) {
      IWorkflowMessage workflowMessage = it.next();
      // If two messages share a session id, the later one replaces the earlier.
      workflowMessageMap.put(workflowMessage.getSessionId(), workflowMessage);
    }
    return workflowMessageMap;
  }

  /**
   * Returns a list of Enterprise Connect session IDs that represent work items
   * in the specified queues for the provided work type.
   *
   * @return List of Enterprise Connect session IDs, or null if the query failed
   */
  private String[] getCandidateSessionIdsForQueues() {

    Connection connection = null;
    PreparedStatement selectStatement = null;
    ResultSet resultSet = null;

    String[] sessionIds = null;

    String jndiname = SystemProperties.getValue("interactionManager.providers.workflow.jndiname");

    // Returns null on a naming or SQL failure, and an empty array when no rows match.
    try {
      InitialContext ic = new InitialContext();
      DataSource ds = (DataSource) ic.lookup(jndiname);

      connection = ds.getConnection();

      // Prepare the queue IDs in the SQL query
      selectStatement = connection.prepareStatement(queryString);

      // Populate the SQL arguments
      for (int i = 0; i < queueIdArray .length; i++) {
        // JDBC parameters are 1-based, so queue id i binds to placeholder i + 1.
        selectStatement.setInt(i + 1, queueIdArray [i]);
      }

      getLog().asDebug("Executing query: " + queryString);
      getLog().asDebug("Queue IDs: [" + queuesCommaSeparated + "]");

      // Return the result set with the candidate session IDs
      resultSet = selectStatement.executeQuery();

      ArrayList<String> sessionList = new ArrayList<String>();
      while (resultSet.next()) {
        sessionList.add(resultSet.getString("SESSION_ID"));
      }
      sessionIds = sessionList.toArray(new String[0]);

      getLog().asDebug("Query returned " + sessionIds.length + " sessions.");

    } catch (NamingException e) {
      getLog().asError("Failed to obtain database connection in " + this.getClass().getCanonicalName()
          + " from datasource: " + jndiname + " while trying to fetch queued work items.");
      getLog().asError("Underlying exception:");
      getLog().asError(e.toString());

      return null;
    }
    catch (SQLException e) {
      getLog().asError("Failed to run SQL in " + this.getClass().getCanonicalName() +
          " while trying to fetch queued work items.");
      getLog().asError("Underlying exception:");
      getLog().asError(e.toString());
      return null;
    }finally{
      // Closing runs on every path: result set first, then statement, then connection. A close
      // error is logged, not thrown.
      try{
        if(resultSet != null){resultSet.close(); }
        if(selectStatement != null){selectStatement.close();}
        if(connection != null){connection.close();}
      }catch(SQLException e){
        getLog().asError(e.toString());
      }
    }
    return sessionIds;
  }
  
  
  /**
   * Builds a query to fetch candidate sessions from the client database,
   * ordered by due date.
   *
   * The query returns only one field, SESSION_ID, which is the Enterprise
   * Connect ID of the session.
   *
   * @return Query string
   */
  protected String getQueryForQueuedWork() {

    // workTypeNumericId is concatenated into the text, while queue ids go in as placeholders bound
    // in getCandidateSessionIdsForQueues. Rows are ordered by DUE_DATE, which sets the order in
    // which items are tried.
    return "SELECT SESSION_ID FROM CW_WORKLIST_COMMON_QUERY WHERE "
        + "(QUEUE_ID " + (isUserLoggedIntoAnyQueues() ?
            "IS NULL"
          : "IN (" + getSqlPlaceholders() + ") OR QUEUE_ID IS NULL")
        + ") AND WORK_TYPE_ID = " + workTypeNumericId + " ORDER BY DUE_DATE";

  }

  /**
   * Returns a single-column comma-separated list of SQL placeholders, i. e.
   * question marks, to be included in a SQL statement as a parameters list.
   *
   * @return String in the SQL syntax
   */
  protected String getSqlPlaceholders() {
    // Always yields at least one placeholder: 3 ids give "?, ?, ?", and an empty array gives "?".
    StringBuilder sqlPlaceholders = new StringBuilder();
    for (int i = 0; i < queueIdArray.length - 1; ++i) {
      sqlPlaceholders.append("?, ");
    }
    sqlPlaceholders.append('?');
    return sqlPlaceholders.toString();
  }
  
  @Override
  protected boolean processQueueingParameters(LoginParameters loginParams){
    // See if queueing is enabled for this work type/device combination
    if (!determineIfQueueingIsEnabled(loginParams)) {
      return true;
    }

    // If queueing is enabled, determine the vendor-specific numeric work type ID
    // and related workflow parameters
    if (!determineNumericWorkTypeId(loginParams)) {
      return false;
    }    
    
    // Fetch the queues for this user
    getLoginQueues(loginParams);
    
    // Built once here and reused for every queued work fetch.
    queryString = getQueryForQueuedWork();
    return true;
  }
  
}
