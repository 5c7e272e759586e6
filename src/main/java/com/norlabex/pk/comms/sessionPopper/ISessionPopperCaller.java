package com.norlabex.pk.comms.sessionPopper;

/**
 * <p> The session popper caller is responsible for obtaining a session from the server by sending
 * a request to the session popper servlet. The result from the servlet is a unique session ID.
 */
public interface ISessionPopperCaller
{
  /**
   * Calling this method will pick up a new session from the server.
   * @param parentNodeID
   * @param processToRun
   * @param locale
   * @return ID of the session that will be used.
   */
  String callSessionPopper(String parentNodeID, String processToRun, String locale);
  
  /**
   * Allows the caller to reset itself and pick up next session.
   * @return the previously held session identifier
   */
  String reset();
}
