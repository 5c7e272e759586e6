package com.norlabex.services.sessionIDGenerator;

import java.rmi.RemoteException;

/**
 * This interface specifies the functionality for a java object remote interface
 * through which Session IDs are generated for sessions.
 */
public interface ISessionIDGenerator extends java.rmi.Remote
{

  // Name under which the service is bound in the naming directory
  static public final String LOOKUP_NAME = "GTSessionIDGeneratorService";
  
  /**
   * Returns a String representation of a unique session identifier
   */

  String getNextSessionID ()
  	throws RemoteException;

  		
}  // end of ISessionIDGenerator interface
