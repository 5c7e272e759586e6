package com.norlabex.httpClient.comms;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

/** Packages a request so that it can chase its previous session. Also overrides the parameters so that operations can be performed on the URL.
 */
public class UnifiedAcceptorRequestWrapper extends HttpServletRequestWrapper
{
  private final String logicalSessionID;
  private final Map<String, String> paramMap = new HashMap<String,String>();
  private String queryString;
  
  public UnifiedAcceptorRequestWrapper(HttpServletRequest request, String logicalSessionID)
  {
    super( request );
    this.logicalSessionID = logicalSessionID;
  }
  
  public HttpSession getSession()
  {
    return this.getSession( true );
  }
  
  public HttpSession getSession( boolean createSession )
  {
    HttpSession realSession = super.getSession( createSession );
    
    if ( realSession == null )
    {
      return null;
    }
    
    // default behavior - return the real session if we don't have a logical session ID
    HttpSession returnSession = realSession;
    LogicalHttpSession logicalSession = null;
    
    LogicalHttpSessionMapper mapper = UnifiedAcceptorSessionMap.get( realSession.getId() );
    if ( mapper == null )
    {
      // no logical session for the corresponding real session
      mapper = new LogicalHttpSessionMapper();
      UnifiedAcceptorSessionMap.put( realSession.getId(), mapper );
    }
    else
    {
      // we've seen it before
      logicalSession = lookForLogicalSession( mapper );
    }
    if ( logicalSession == null ) 
    {
      if ( haveLogicalSessionID() )
      {
        
        // no logical session was found, but one is needed
        // does the 'logical session ID' point to existing session data?
        if ( LogicalHttpSession.isDataAvailableForLogicalSession( logicalSessionID, realSession ) )
        {
          logicalSession = new LogicalHttpSession( realSession, logicalSessionID );
          
          mapper.store( logicalSession ); // we saw a new logical session, so save that so we can get it next time
          
          returnSession = logicalSession;
          
          if ( !createSession )
          {
            logicalSession.join(); // join it immediately
            
            returnSession.setAttribute( "RECOVERING", "true" );
          }
        }
        else if ( createSession )
        {
          // no existing data, but they've asked for a 'createSession', so let's create one for them
          logicalSession = new LogicalHttpSession( realSession, logicalSessionID );
          
          mapper.store( logicalSession ); // we saw a new logical session, so save that so we can get it next time
          
          returnSession = logicalSession;
        }
        else
        {
          // no existing data, and we are not allowed to create a session, so nothing to return 
          returnSession = null;
        }
      }
    }
    else
    {
      // we have a logical session...
      returnSession = logicalSession;
    }
    
    return returnSession;
  }

  private boolean haveLogicalSessionID()
  {
    return ( logicalSessionID != null ) && ( !logicalSessionID.equals("") ) && ( !logicalSessionID.equals("/") );
  }

  private LogicalHttpSession lookForLogicalSession(LogicalHttpSessionMapper mapper) {
    return mapper.getLogicalSessionBasedOnProcess(logicalSessionID);
}

  /** Place a parameter into the parameter map */
  public void setParameter(String key, String value)
  {
    paramMap.put(key, value);
  }

  /** Overridden to look for path info parameters */
  public String getParameter(String name)
  {
    String value = paramMap.get(name);
    if (value == null)
    {
      value = super.getParameter(name);
    }
    return value;
  }

  /** Overridden to look for path info parameters */
  public Map getParameterMap()
  {
    Map<String, String[]> parameterMap = new HashMap<String, String[]>();
    parameterMap.putAll(super.getParameterMap());
    for ( String key : paramMap.keySet() )
    {
      parameterMap.put(key, new String[] {paramMap.get( key )});
    }
    return parameterMap;
  }

  /** Overridden to look for path info parameters */
  public Enumeration getParameterNames()
  {
    final Enumeration<String> superNames = super.getParameterNames();
    final Set<String> extraNames = new HashSet<String>(paramMap.keySet());
    extraNames.removeAll(super.getParameterMap().keySet());
    final Iterator<String> paramNames = extraNames.iterator();
    
    return new Enumeration<String>() {
      public boolean hasMoreElements() {
        return superNames.hasMoreElements() || paramNames.hasNext();
      }

      public String nextElement() {
        if (superNames.hasMoreElements()) {
          return superNames.nextElement();
        }
        else {
          return paramNames.next();
        }
      }
    };
  }

  public void setQueryString(String query)
  {
    queryString = query;
  }
  
  public String getQueryString()
  {
    if (queryString != null) {
      return queryString;
    }
    return super.getQueryString();
  }

  public void joinSession()
  {
    HttpSession session = this.getSession( false );
    
    if ( session instanceof LogicalHttpSession )
    {
      LogicalHttpSession logicalHttpSession = (LogicalHttpSession) session;
      logicalHttpSession.join();
    }
  }
}
