/*
 * Contract for an expando: named fields stored in a table of their own and keyed by a set of
 * primary-key columns. Implementations set up or tear down that table over a JDBC connection,
 * append column and table text to two Appendables, fill a database object from a result set, build
 * insert and update statements for an object, and copy values between a source and a target script
 * object in both directions.
 */
package com.norlabex.pk.ecmas.extensions.expando;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.util.logging.jdbc.IDelayedLog;
import com.norlabex.pk.ecmas.extensions.jdbc.BoundStatementString;
import com.norlabex.pk.ecmas.extensions.jdbc.DatabaseObjectPrototype;
import com.norlabex.pk.ecmas.extensions.jdbc.IGTResultSet;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.Set;

public abstract interface IExpando
{
  /**
   * The two flags choose whether tables are created or updated; keyColumns and fieldDefinitions
   * arrive as plain strings, so their parsing belongs to the implementation.
   */
  public abstract void configure(boolean createTables, boolean updateTables, String schema, Connection connection, String tableName, String keyColumns, String fieldDefinitions)
    throws EcmaScriptException, IOException, SQLException;
  
  public abstract void unconfigure(boolean dropTables, boolean updateTables, String schema, Connection connection)
    throws EcmaScriptException, IOException, SQLException;
  
  public abstract void addColumnsAndTables(Appendable columns, Appendable tables)
    throws IOException;
  
  public abstract int populate(DatabaseObjectPrototype dbObject, int columnIndex, IGTResultSet resultSet, IDelayedLog log)
    throws SQLException, EcmaScriptException;
  
  public abstract ESValue toExpando(ESObject source, ESObject target)
    throws EcmaScriptException;
  
  public abstract String getTableName();
  
  public abstract BoundStatementString buildInsertStatement(ESObject object, boolean includeKeys)
    throws EcmaScriptException, SQLException;
  
  public abstract BoundStatementString createUpdateStatement(ESObject object)
    throws SQLException, EcmaScriptException;
  
  public abstract Map<String, IExpandoField> getFields();
  
  public abstract ESValue fromExpando(ESObject source, ESObject target)
    throws EcmaScriptException;
  
  public abstract Set<String> getPrimaryKey();
  
  /**
   * The populate flag is a plain setter and getter pair over state that the implementation keeps.
   */
  public abstract void setShouldPopulateExpandoTable(boolean shouldPopulate);
  
  public abstract boolean shouldPopulateExpandoTable();
}
