package com.norlabex.services.sessionIDGenerator;

import java.math.BigInteger;
import java.rmi.RemoteException;
import java.security.SecureRandom;
import java.util.StringTokenizer;

/**
 *
 *
 * Use this class to instantiate the GTSessionIDGeneratorService.
 * This service creates unique IDs for sessions.
 * 
 */

public class SessionIDGenerator extends javax.rmi.PortableRemoteObject implements ISessionIDGenerator
{
  private static final SecureRandom RANDOM = new SecureRandom();
  private String prefix = "";
  /**
   * Starting at the minimum gives the full long range before the counter wraps. The first IDs are
   * negative, e.g. "-9223372036854775808".
   */
  private long nextSessionID = Long.MIN_VALUE;
  // protection only
  private Object lock = new Object();

  public SessionIDGenerator (String host, String port)
  	throws RemoteException
  {
    super();

    // Escaping must run before '.' becomes '_'. Otherwise the new underscores would be doubled
    // too. For example, "a_b.c" becomes "a__b_c".
    host = escapeHost( host );
    host = host.replace( '.', '_' );
    prefix = host + ":" + port + ":";
  }

  // doubles every '_' so that '.' replaced by '_' stays distinguishable
  private String escapeHost( String host )
  {
    StringBuilder escapedHost = new StringBuilder();
    StringTokenizer tok = new StringTokenizer( host, "_", true );
    // while there are extra characters on the string
    while( tok.hasMoreTokens() )
    {
       String token = tok.nextToken();
       
       escapedHost.append( token );
       if ( token.equals( "_" ) )
           escapedHost.append( token );
    }
    return escapedHost.toString();
  }

  public String getNextSessionID ()
  {
    String sessionID = "";
    // need to get the nextID number in a synchronized manner
    synchronized( lock )
    {
        // Reading and incrementing under the same lock means no two calls get the same number
        // until the counter wraps.
        sessionID = sessionID + nextSessionID;
        nextSessionID++;
    }
    // 130 random bits in base 32 give at most 26 characters. Leading zero digits are dropped, so
    // the suffix may be shorter.
    return prefix + sessionID + ":" + new BigInteger( 130, RANDOM ).toString( 32 );
  }

  //
  // Register the session ID generator service with the naming/directory server.
  //
  public static
  void main (String args[])
  {
    // COS naming through the served ORB (glassfish-corba); the JDK's own left with Java 11
    String initialContextFactory = "org.glassfish.jndi.cosnaming.CNCtxFactory";
    String protocol = "iiop";
    String directoryHost = "127.0.0.1";
    String directoryPort = "900";


    for ( int i=0 ; i<args.length ; ++i )
    {
      if ( args[i].equals( "-initialContextFactory" ) )
        initialContextFactory = args[ ++i ];
      else if ( args[i].equals( "-protocol" ) )
        protocol = args[ ++i ];
      else if ( args[i].equals( "-directoryHost" ) )
        directoryHost = args[ ++i ];
      else if ( args[i].equals( "-directoryPort" ) )
        directoryPort = args[ ++i ];
    }

    try
    {
      SessionIDGenerator sessionIDGenerator = new SessionIDGenerator( directoryHost, directoryPort );

      java.util.Properties p = new java.util.Properties();
      p.put( javax.naming.Context.INITIAL_CONTEXT_FACTORY, initialContextFactory );
      // The directory host and port passed to the constructor also form the ID prefix.
      p.put( javax.naming.Context.PROVIDER_URL, protocol + "://" + directoryHost + ":" + directoryPort );
      // binds the remote object as the CORBA object its tie serves
      p.put( javax.naming.Context.STATE_FACTORIES, "org.glassfish.jndi.cosnaming.RemoteToCorba" );
      javax.naming.Context initialContext = new javax.naming.InitialContext( p );
      // rebind replaces any service already bound under this name.
      initialContext.rebind( LOOKUP_NAME, sessionIDGenerator );
      initialContext.close();
      System.out.println(LOOKUP_NAME +" started on host:"+directoryHost+" and port: "+directoryPort);
    }
    catch (javax.naming.NamingException ne)
    {
      ne.printStackTrace();
      System.exit(1);
    }
    catch (java.rmi.RemoteException re)
    {
      System.out.println("Cannot start SessionIDGeneratorService");
      re.printStackTrace();
      System.exit(1);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      System.exit(1);
    }
  }

}
