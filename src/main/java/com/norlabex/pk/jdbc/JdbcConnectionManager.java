package com.norlabex.pk.jdbc;

import com.norlabex.common.bpd.base.JdbcSource;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.systemProperties.SystemProperties;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Each instance holds one session's open connections and transaction marks. The JdbcSource and
 * DataSource maps are static, so every instance shares them until initialise replaces them.
 */
public class JdbcConnectionManager implements IConnectionManager, Serializable
{
  private static final long serialVersionUID = -2073393612387458450L;
  
  private static Map jdbcSources;  
  /**
   * Transient and created lazily by createInitialContext, so it is null after deserialisation
   * until the next lookup.
   */
  private transient InitialContext initialContext;
  private transient Map jdbcConnections;
  private static Map dataSources;
  private static String jndiJdbcPrefix = "";
  
  private IGtEvaluatorClient kernelSession;
  
  /**
   * Factory hooks for subclasses. The constructor uses both, and readObject uses only the map
   * hook.
   */
  protected Map createJDBCConnectionsMap()
  {
    return new HashMap();
  }
  
  protected List createConnectionsInTransactionsList()
  {
    return new ArrayList();
  }
  
  private List connsInTransaction;

  public JdbcConnectionManager(IGtEvaluatorClient session)
  {
    jdbcConnections = createJDBCConnectionsMap();
    connsInTransaction = createConnectionsInTransactionsList();
    
    kernelSession = session;
  }

  /**
   * initialise
   * 
   * Initialises the JdbcConnectionManager so that Jdbc connectons may be held within
   * the context of an instance of the manager. The manager keeps a Map of all supported
   * logical connections (JdbcSource), from which Jdbc connection defaults are taken.
   * 
   * @param jdbcSources JdbcSource [] The array of JdbcSource instances that define use
   * of the connection manager 
   */      
  public static void initialise(JdbcSource[] jdbcSources)
  {
    // Always reset the maps
    JdbcConnectionManager.dataSources = Collections.synchronizedMap(new HashMap());
    JdbcConnectionManager.jdbcSources = new HashMap();
    
    ShipsLog.out.asTrace("Obtaining JndiJdbcPrefix...");
    // A missing property, or the literal text "null", gives an empty prefix, so the JNDI name is
    // the logical name alone. For example, prefix "jdbc/" with name "orders" looks up
    // "jdbc/orders".
    jndiJdbcPrefix = SystemProperties.getInstance().getValue("database.jndiJdbcPrefix");
    if(jndiJdbcPrefix == null || jndiJdbcPrefix.equals("null"))
    {
      jndiJdbcPrefix = "";
    }
    ShipsLog.out.asTrace("Using [" + jndiJdbcPrefix + "] as JndiJdbcPrefix.");
    
    ShipsLog.out.asTrace("Initialising JdbcConnectionManager...");
    if((jdbcSources != null) && (jdbcSources.length > 0))
    {
      for(int i = 0; i < jdbcSources.length; i++)
      {
        JdbcSource jdbcSource = jdbcSources[ i ];
        if(jdbcSource != null)
        {
          String logicalDatabaseConnection = jdbcSource.getLogicalDatabaseConnection();
          // A null logical name is stored under "default". With duplicate names, the later
          // JdbcSource replaces the earlier one.
          if(logicalDatabaseConnection == null)
          {
            ShipsLog.out.asError("Empty logical database connection found, setting as default");
            logicalDatabaseConnection = "default";
          }
          JdbcConnectionManager.jdbcSources.put(logicalDatabaseConnection, jdbcSource);
        }
      }
    }
    else
    {
      ShipsLog.out.asInfo("Kernel is running without DataSource...");
    }
  }
  
  /**
   * getJdbcConnection
   * 
   * This method retrieves a Jdbc connection given the logical name of the connection. If no open 
   * connection is registered under that name, a new one is obtained from the DataSource and registered.
   * 
   * @param logicalDatabaseConnection logicalDatabaseConnection - The logical name of the connection
   * @return Connection The Connection instance matching the name supplied. This return value may be 
   *                    null if no connection can be obtained.
   */
  public Connection getJdbcConnection(String logicalDatabaseConnection)
  {
    Connection jdbcConnection = (Connection) jdbcConnections.get(logicalDatabaseConnection);
    if(jdbcConnection != null)
    {
      try
      {
        // A cached connection that reports itself closed is dropped and replaced. If isClosed
        // throws, the cached connection is still returned.
        if(jdbcConnection.isClosed())
        {
          jdbcConnection = null;
        }
      }
      catch(SQLException sqle)
      {
        ShipsLog.out.asError("KEY",  "Error while checking if jdbc connection has been closed");
        ShipsLog.out.asError(sqle);
      }
    }
    
    if(jdbcConnection == null)
    {
      DataSource dataSource = null;
      try
      {
        // Uses the cached DataSource when there is one. Only the retry below forces a fresh JNDI
        // lookup.
        dataSource = getDataSource(logicalDatabaseConnection, false);
      }
      catch(NamingException ne)
      {
        ShipsLog.out.asError("KEY", logicalDatabaseConnection, "Cannot lookup DataSource for: {0}");
        ShipsLog.out.asError(ne);
      }
      
      if(dataSource != null)
      {
        try
        {
          try
          {
            jdbcConnection = dataSource.getConnection();
          }
          catch(SQLException e)
          {
            // One retry only. The fresh lookup replaces the cached DataSource, and a second
            // SQLException goes to the outer catch, so null is returned.
            try
            {
              // Force re-discovery of the datasource, then attempt to re-connect.
              dataSource = getDataSource(logicalDatabaseConnection, true);
              if(dataSource == null)
              {
                return null;
              }
              jdbcConnection = dataSource.getConnection();
            }
            catch(NamingException ne)
            {
              ShipsLog.out.asError("KEY", logicalDatabaseConnection, "Cannot lookup DataSource for: {0}");
              ShipsLog.out.asError(ne);
              return null;
            }
          }
          
          // Registered before autocommit is set, so a failure in setAutoCommit still leaves this
          // connection cached under the name.
          jdbcConnections.put(logicalDatabaseConnection, jdbcConnection);
          
          // Check if session is in global transaction - to set correct autocommit
          boolean autocommit = true;

          // Autocommit is only set when the session status is 6. Otherwise the connection keeps
          // whatever the DataSource gave it.
          if((kernelSession != null) && (kernelSession.getTransactionStatus() == 6))
          {
            if(jdbcConnection != null)
            {
              // Names marked through setTransaction get autocommit off. Others take the JdbcSource
              // default, or true when no source is found.
              if(isInTransaction(logicalDatabaseConnection))
              {
                autocommit = false;
              }
              else
              {
                JdbcSource source = getJdbcSource(logicalDatabaseConnection);
                if(source != null)
                {
                  autocommit = source.getAutoCommitDefault();
                }
              }
  
              ShipsLog.out.asDebug("Setting autocommit to " + autocommit);
              jdbcConnection.setAutoCommit(autocommit); 
            }
            else
            {
              ShipsLog.out.asError("DataSource for logical connection " + logicalDatabaseConnection + " returned null connection");
            }
          }
        }
        catch(SQLException sqle)
        {
          ShipsLog.out.asError("KEY", logicalDatabaseConnection, "Error creating JdbcConnection for {0}");
          ShipsLog.out.asError(sqle);
        }
      }
    }
    
    return jdbcConnection;
  }
  
  /**
   * closeJdbcConnection 
   * This closes a previously retrieved connection identified by the name supplied. The
   * connection will be removed from the Map managed by this JdbcConnectionManager.
   * 
   * @param logicalDatabaseConnectionName - The name of the connection to be closed
   */      
  public void closeJdbcConnection(String logicalDatabaseConnectionName)
  {
    // Removed first, so the name is unregistered even if rollback or close fails.
    Connection connection = (Connection) jdbcConnections.remove(logicalDatabaseConnectionName);
    if(connection == null)
    {
      ShipsLog.out.asWarning("Attempt to close connection '" + logicalDatabaseConnectionName+
          "' ignored as connection object was null");
      return;
    }
    
    // If in transction, then attempt to roll back the transaction 
    if (isInTransaction(logicalDatabaseConnectionName))
    {
      attemptRollback(logicalDatabaseConnectionName, connection);
    }
    
    try
    {
      connection.close();
    }
    catch(SQLException sqle)
    {
      ShipsLog.out.asError("Error closing JdbcConnection '" + logicalDatabaseConnectionName + "'");
      ShipsLog.out.asError(sqle);
    }
  }

  /**
   * attemptRollback - attempts to rollback the transaction for the supplied connection
   * 
   * When a connection is closed, it can't have an outstanding unended transaction left 
   * on it 
   *  
   * @param connectionName name of connection
   * @param connection conection to be rolled back
   */
  private void attemptRollback(String connectionName, Connection connection)
  {
    try
    {
      // The mark is cleared only if rollback succeeds. On failure the name stays marked.
      connection.rollback();
      connsInTransaction.remove(connectionName);
      ShipsLog.out.asWarning("Unended transaction when closing connection - rolling back" + connectionName);
    }
    catch (SQLException se)
    {
      ShipsLog.out.asWarning("Failed to rollback unended transaction on connection " + connectionName);
    }
  }
  
  public boolean isInTransaction(String logicalDatabaseConnection)
  {
    return connsInTransaction.contains(logicalDatabaseConnection);
  }
  
  /**
   * closeJdbcConnection 
   * This closes a previously retrieved connection. The connection will not be removed from 
   * the Map managed by this JdbcConnectionManager.
   * 
   * @param connection - The connection to be closed
   */      
  public void closeJdbcConnection(Connection connection)
  {
    try
    {
      if((connection != null) && (!connection.isClosed()))
      {
        connection.close();
      }
    }
    catch(SQLException sqle)
    {
      ShipsLog.out.asError("Error closing JdbcConnection");
      ShipsLog.out.asError(sqle);
    }
  }
  
  /**
   * closeAllJdbcConnections 
   * This closes all JdbcConnections currently being managed by this JdbcConnectionManager 
   */      
  public void closeAllJdbcConnections()
  {
    Iterator jdbcConnectionsIterator = jdbcConnections.keySet().iterator();
    
    // Names are copied first because closeJdbcConnection removes entries from jdbcConnections.
    // Removing while iterating its key set would fail.
    List jdbcConnectionNames = new ArrayList(); 
    while(jdbcConnectionsIterator.hasNext())
    {
      jdbcConnectionNames.add(jdbcConnectionsIterator.next().toString());
    }

    for(int i = 0; i < jdbcConnectionNames.size() ; i++)
    {
      closeJdbcConnection((String)jdbcConnectionNames.get(i));
    }
  }
  
  public static JdbcSource getJdbcSource(String logicalDatabaseConnection)
  {
    // Falls back to the "default" source once. Returns null if neither is registered.
    JdbcSource jdbcSource = (JdbcSource) jdbcSources.get(logicalDatabaseConnection);
    if(jdbcSource == null)
    {
      ShipsLog.out.asDebug("KDD", logicalDatabaseConnection, "Cannot find JdbcSource with logical name: {0}");
      if(!logicalDatabaseConnection.equals("default"))
      {
        ShipsLog.out.asDebug("KEY", "Falling back to the 'default' JdbcSource");
        jdbcSource = (JdbcSource) jdbcSources.get("default");
      }
    }
    return jdbcSource;
  }
  
  private DataSource getDataSource(String logicalDatabaseConnection, boolean forceLookup) throws NamingException
  {
    DataSource dataSource = (DataSource) dataSources.get(logicalDatabaseConnection);
    if((dataSource == null) || (forceLookup))
    {
      // Whatever the lookup returns, including the "default" fallback or null, is cached under the
      // requested name until a forced lookup.
      dataSource = lookupDataSource(logicalDatabaseConnection);
      dataSources.put(logicalDatabaseConnection, dataSource);
    }
    return dataSource;
  }
  
  private void createInitialContext() throws NamingException
  {
    if(initialContext == null)
    {
      initialContext = new InitialContext();
    }
  }
  
  private DataSource lookupDataSource(String logicalDatabaseConnection) throws NamingException
  {
    createInitialContext();
    DataSource dataSource = null;
    try
    {
      // A naming failure here is logged, not thrown. Only a failure creating the InitialContext
      // propagates to the caller.
      dataSource = (DataSource)initialContext.lookup(jndiJdbcPrefix + logicalDatabaseConnection);
    }
    catch(NamingException ne)
    {
      ShipsLog.out.asError("KEY",  logicalDatabaseConnection, "Cannot lookup DataSource with logical name: {0}");
      ShipsLog.out.asError(ne);
    }

    // The fallback to "default" happens at most once, because a "default" lookup never recurses.
    // Returns null if "default" also fails.
    if((dataSource == null) && (!logicalDatabaseConnection.equals("default")))
    {
      ShipsLog.out.asDebug("KEY",  "Falling back to the 'default' DataSource");
      dataSource = lookupDataSource("default");
    }
    
    return dataSource;
  }

  /**
   * Reinitialises the connection map and the transaction list after deserialisation.
   * 
   * @param in input stream
   * @throws IOException
   * @throws ClassNotFoundException
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    // Open connections are not carried across serialisation, and any deserialised transaction
    // marks are discarded. After this, no name counts as in transaction.
    in.defaultReadObject();
    jdbcConnections = createJDBCConnectionsMap();
    connsInTransaction = new ArrayList();
  }
  
  public void setTransaction(String logicalDatabaseConnection, boolean start)
  {
    if (start)
    {
      // The list allows duplicates and remove drops only one occurrence. Starting twice on a name
      // needs two ends before isInTransaction turns false.
      connsInTransaction.add(logicalDatabaseConnection);
    }
    else
    {
      connsInTransaction.remove(logicalDatabaseConnection);
    }
  }
}
