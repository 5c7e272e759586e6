package com.norlabex.pk.jdbc;

import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.Connection;
import java.util.WeakHashMap;

/**
 * UnitTestProcessJdbcConnectionManager
 * Subclasses the JdbcConnectionManager for use by unit test processes. 
 * <br/><br/>
 * Connections obtained through this manager are wrapped in a further connection proxy which
 * blocks commits, unless the transaction behaviour is 2, in which case the real connection is returned.
 */
public class UnitTestProcessJdbcConnectionManager extends JdbcConnectionManager
{
  private static final long serialVersionUID = -1445195248275426993L;
  /** The transaction behaviour of connections obtained through this connection manager */
  private int transactionBehaviour = -1;
  /** Maps each real connection to its wrapped connection */
  private transient WeakHashMap<Connection,Connection> wrappedConnectionMap = new WeakHashMap<Connection,Connection>();

  /**
   * Constructor
   * @param session 
   */
  public UnitTestProcessJdbcConnectionManager(IGtEvaluatorClient session)
  {
    super(session);
  }
  /**
   * @see com.norlabex.pk.jdbc.JdbcConnectionManager#closeAllJdbcConnections()
   */
  public void closeAllJdbcConnections()
  {
    // Wrappers are dropped before the real connections close, so a later call never reuses a
    // wrapper of a closed connection.
    wrappedConnectionMap.clear();
    super.closeAllJdbcConnections();
  }
  
  /**
   * Gets or creates a jbdc connection. This works in the same manner as the super classe's method, excepting
   * that connections obtained via this method will not allow a connection to commit. 
   * @param logicalDatabaseConnection The logical name of the database connection
   * @return The jdbc connection
   */
  public Connection getJdbcConnection(String logicalDatabaseConnection)
  {
    Connection connection = getRealConnection(logicalDatabaseConnection);
    
    // Behaviour 2 returns the real connection and bypasses the wrapper cache. The default of -1
    // always wraps.
    if(transactionBehaviour == 2)
    {
      /* For transaction behaviour 2 return the original connection unwrapped
       */
      return connection;
    }
    // One wrapper per real connection, reused across calls. A new real connection, for example
    // after the cached one was found closed, gets a new wrapper.
    Connection wrappedConnection = wrappedConnectionMap.get(connection);
    if(wrappedConnection == null)
    {
      wrappedConnection = CommitBlockingConnectionProxy.wrapConnection(connection);
      wrappedConnectionMap.put(connection, wrappedConnection);
    }
    return wrappedConnection;
  }

  /**
   * Gets the actual connection, without wrapping it. 
   * @param logicalDatabaseConnection The logical name of the database connection.
   * @return The real connection.
   */
  protected Connection getRealConnection(String logicalDatabaseConnection)
  {
    // Subclass hook that yields the unwrapped connection from the superclass lookup and cache.
    return super.getJdbcConnection(logicalDatabaseConnection);
  }
  
  /**
   * Sets the transaction behaviour for this instance. This has an effect on the type of connection that is returned.
   * @param transactionBehaviour
   */
  public void setTransactionBehaviour(int transactionBehaviour)
  {
    // Read on every getJdbcConnection, so a change affects only later calls.
    this.transactionBehaviour = transactionBehaviour;
  }

  /**
   * Recreates the transient wrapped connection map after deserialisation.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    // Java serialisation has already restored superclass state. The transient wrapper map must be
    // recreated here.
    in.defaultReadObject();
    wrappedConnectionMap = new WeakHashMap<Connection,Connection>();
  }
}
