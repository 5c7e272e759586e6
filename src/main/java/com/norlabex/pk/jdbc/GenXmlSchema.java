/*
 * Command-line tool that reads table and column metadata over JDBC and writes one XML fragment per
 * table to a file. main checks the arguments, loads the driver and opens the connection, then
 * hands it to doIt along with the catalog, schema and table patterns. doIt lists the tables,
 * locates the TABLE_NAME column, and for each table maps every column's SQL type code through
 * javaType to a field element name. The output is a flat sequence of DatabaseObject elements with
 * no enclosing root.
 */
package com.norlabex.pk.jdbc;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/*
 * A simple demonstration program for JDBC
 * 
 */

public class GenXmlSchema {

  /**
   * The Application main program simply calls doIt which does the real work.
   */
  public static void main(String[] args) {
	  // With fewer than three arguments, main prints the usage text and does not connect.
	  // Arguments four to six are positional, so a schema pattern can only be given after a
	  // catalog.
	  if (args.length < 3)  {
		  System.out.println("Correct usage is <driverclass> <connectionurl> <outputFilename> [catalog] [schema] [table]");
		  System.out.println("Arguments are as follows:");
		  System.out.println("  1. The Database driver class, e.g. jdbc.idbDriver");
		  System.out.println("     (We use Class.forName)");
		  System.out.println("  2. A connection URL, e.g. jdbc:idb=sample.prp");
		  System.out.println("     (We use java.jdbc.DriverManager.getConnection)");
		  System.out.println("  3. Output Filename");
		  System.out.println("Plus the following optional parameters, which can be case SensitivE");
		  System.out.println("  4. Catalog name, defaults to any catalog");
		  System.out.println("  5. Schema  pattern, defaults to '%'");
		  System.out.println("  6. Table   pattern, defaults to '%'");
	  }
	  else {
		  try {
			  // Instantiating the named driver class lets DriverManager resolve the URL in
			  // args[1]. Any exception from here or from doIt is printed as a stack trace.
			  Class.forName(args[0]).newInstance();
			  Connection con = DriverManager.getConnection(args[1]);
		      String catalog = null;
		      String schema = "%";
		      String tablePattern = "%";
			  // A null catalog leaves the catalog out of the search, and "%" matches every schema
			  // or table name.
			  if (args.length > 3) catalog = args[3];
			  if (args.length > 4) schema = args[4];
			  if (args.length > 5) tablePattern = args[5];

		      doIt(con, args[2], catalog, schema, tablePattern);
		      con.close();
		  }
		  catch (Exception ex) {
			  ex.printStackTrace();
		  }
	  }
  }

  /**
   * Maps a java.sql.Types code to a field element name. Codes not listed, such as BLOB or CLOB,
   * keep the ObjectReference default.
   */
  private static String javaType(short code, int data_size, int scale) {
      String retval = "ObjectReference";
      switch (code) {
          case java.sql.Types.CHAR:
          case java.sql.Types.NCHAR:
              retval = "CharacterField";
              break;
          case java.sql.Types.DATE:
          case java.sql.Types.TIME:
          case java.sql.Types.TIMESTAMP:
              retval = "DateField";
              break;
          case java.sql.Types.NUMERIC:
          case java.sql.Types.DECIMAL:
              retval = "DecimalField";
              // When there is a fractional part, a size above 16 gives DecimalField and anything
              // else gives FloatField: NUMERIC(18,2) yields DecimalField, NUMERIC(10,2) yields
              // FloatField.
              if (scale > 0) {
                  if (data_size > 16) retval = "DecimalField";
                  else if (data_size > 7) retval = "FloatField";
                  else retval = "FloatField";
              }
              else {
                  // When there are no fractional digits, size 22 gives IntegerField, sizes 20, 21
                  // and above 22 give DecimalField, and 19 or less gives IntegerField. For
                  // example, NUMERIC(20,0) becomes DecimalField.
                  if (data_size == 22) retval = "IntegerField";
                  else if (data_size > 19) retval = "DecimalField";
                  else if (data_size > 10) retval = "IntegerField";
                  else if (data_size > 5) retval = "IntegerField";
                  else if (data_size > 2) retval = "IntegerField";
                  else retval = "IntegerField";
              }
              break;
          case java.sql.Types.BIGINT:
              retval = "DecimalField";
              break;
          case java.sql.Types.INTEGER:
          case java.sql.Types.SMALLINT:
              retval = "IntegerField";
              break;
          case java.sql.Types.TINYINT:
          case java.sql.Types.BIT:
              retval = "IntegerField";
              break;
          case java.sql.Types.FLOAT:
              if (data_size > 7) retval = "FloatField";
              else retval = "FloatField";
              break;
          case java.sql.Types.DOUBLE:
              retval = "FloatField";
              break;
          case java.sql.Types.VARCHAR:
          case java.sql.Types.NVARCHAR:
              retval = "StringField";
              break;
      }
      return retval;
  }

  /**
   * After connecting, this demo method executes a query
   */
  public static void doIt(Connection con, String outputFilename, String catalog, String schema, String tablePattern)
                 throws SQLException, IOException
  {
    // Get Catalog metadata
    DatabaseMetaData dma = con.getMetaData();
    System.out.println("\nConnected to " + dma.getURL());
    System.out.println("Driver   " + dma.getDriverName());
    System.out.println("Version  " + dma.getDriverVersion());
    System.out.println("");

    // Get the list of tables
    String[] st = { "TABLE" };
    // Only rows of type TABLE are returned, so views and system tables are excluded.
    ResultSet rs = dma.getTables(catalog, schema, tablePattern, st);

    ResultSetMetaData rsmd = rs.getMetaData();
    int numCols = rsmd.getColumnCount();
    int name_col = 0;

    // Determine Actual Table Name position in ResultSet
    while (numCols > 0) {
        // Column labels are scanned from the last back to the first. On a match, numCols is set to
        // 1 so the following decrement ends the loop. If no label is TABLE_NAME, name_col stays 0.
        if (rsmd.getColumnLabel(numCols).equals("TABLE_NAME")) {
        	name_col = numCols;
        	numCols = 1;
        }
        numCols --;
    }

    // The output file is created or truncated before any table row is read.
    FileOutputStream fos = new FileOutputStream(outputFilename);
    PrintWriter pw = new PrintWriter(fos);

    int numberTables = 0;
    try {
    while (rs.next()) {
        numberTables++;
        String table_name = rs.getString(name_col);
        pw.println("<DatabaseObject name='" + table_name + "'>");
        pw.println(" <InstanceFields>");

        // String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern
        ResultSet cs = dma.getColumns(catalog, schema, table_name, "%");
        while (cs.next()) {
            // getColumns treats the table name as a pattern, so a wildcard such as underscore can
            // match other tables. Rows whose TABLE_NAME (column 3) differs are therefore skipped.
            if (!table_name.equals(cs.getString(3))) continue;
            field_info fi = new field_info();
            // These are the standard getColumns positions: 4 is COLUMN_NAME, 5 DATA_TYPE, 7
            // COLUMN_SIZE and 9 DECIMAL_DIGITS.
            fi.name = cs.getString(4);
            fi.type_code = cs.getShort(5);
            fi.size = cs.getInt(7);
            fi.scale = cs.getInt(9);

            fi.type_str = javaType(fi.type_code, fi.size, fi.scale);
            pw.println("  <" + fi.type_str + " name = '" + fi.name + "'/>");
        }
        cs.close();

        ResultSet pks = dma.getPrimaryKeys("", "", table_name);
        if (pks.next()) {
            while (pks.next()) {
            }
        }
        pks.close();
        pw.println(" </InstanceFields>");
        pw.println("</DatabaseObject>");
    }
    } finally {
    // The table cursor and the output file are closed even if a metadata call throws partway
    // through.
    rs.close();			// Close the cursor
    pw.flush();
    pw.close();
    fos.close();
    }
    // The count includes every table row read, even those that produced no field elements.
    System.out.println("Processed " + numberTables + " tables");
  }
}
