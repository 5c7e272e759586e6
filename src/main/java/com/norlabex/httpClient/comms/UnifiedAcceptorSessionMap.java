package com.norlabex.httpClient.comms;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Holds a map between the real sessions and the logical sessions managed by the unified acceptor
 *  (i.e. it maps real session IDs to LogicalHttpSessionMappers)
 */
public class UnifiedAcceptorSessionMap
{
  private static Map<String, LogicalHttpSessionMapper> sessionIdToLogicalHttpSessionMapperMap;
  
  static {
    sessionIdToLogicalHttpSessionMapperMap = Collections.synchronizedMap(new HashMap<String, LogicalHttpSessionMapper>());
  }
  
  public static LogicalHttpSessionMapper get( String sessionId )
  {
    return sessionIdToLogicalHttpSessionMapperMap.get( sessionId );
  }
  
  public static void put( String sessionId, LogicalHttpSessionMapper mapper )
  {
    sessionIdToLogicalHttpSessionMapperMap.put( sessionId, mapper );
  }
  
  public static void clear()
  {
    sessionIdToLogicalHttpSessionMapperMap.clear();
  }

  /**
   * @param logicalHttpSession a logical HTTP session to be removed
   * @return true if the removed logicalHttpSession was the last one for the corresponding real session or false if there are still more
   */
  public static boolean remove(LogicalHttpSession logicalHttpSession)
  {
    LogicalHttpSessionMapper mapper = get( logicalHttpSession.getId() );
    if ( mapper != null )
    {
      boolean lastRemoved = mapper.remove( logicalHttpSession );
      
      if ( lastRemoved )
      {
        // remove the dead reference
        sessionIdToLogicalHttpSessionMapperMap.remove( logicalHttpSession.getId() );
      }
      
      // return whether the last logical session has been removed from the map
      return lastRemoved;
    }
    
    // if there was no LogicalHttpSessionMapper for this logicalHttpSession.realSession, then it must have just been the last one
    return true;
  }

  public static int numberOfStoredSessions(String sessionId) {
    LogicalHttpSessionMapper logicalHttpSessionMapper = sessionIdToLogicalHttpSessionMapperMap.get(sessionId);
    return logicalHttpSessionMapper == null ? 0 : logicalHttpSessionMapper.numberOfStoredSessions();
  }
}
