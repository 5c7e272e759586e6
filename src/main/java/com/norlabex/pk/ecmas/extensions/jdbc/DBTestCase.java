/*
 * Base for JUnit tests that run script code against an in-memory SQL database. setUp picks the
 * first embedded driver it can load and opens a database named after the test class. It then
 * builds a GtEvaluator whose mocked connection manager returns that connection for the
 * Database.Connection.Source name. tearDown drops the database and closes the connection. Helpers
 * open short-lived connections to the same URL and build script expando objects with typed fields.
 */
package com.norlabex.pk.ecmas.extensions.jdbc;

import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.GTExpando;
import com.norlabex.common.bpd.base.KernelDeploymentDescriptor;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.initialise.TestLocator;
import com.norlabex.common.systemProperties.SystemPropertiesTestCase;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.jdbc.IConnectionManager;
import com.norlabex.pk.nav.KernelSession;
import com.norlabex.systemProperties.SystemProperties;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.jmock.Mock;

/**
 * Base class for tests that run against an in-memory database.
 */
public abstract class DBTestCase extends SystemPropertiesTestCase {
    protected static final String DATABASE_CONNECTION_SOURCE = "Database.Connection.Source";
    /**
     * Chosen once per test instance in selectDatabaseProvider and reused by every connect and by
     * the drop in tearDown.
     */
    private DBInterface dbInterface;
    protected java.sql.Connection connection;
    protected GtEvaluator evaluator;

    private abstract class DBInterface {
        abstract Connection connect() throws SQLException;
        abstract void drop();
        // Last segment of the test class name, used as the in-memory database name
        protected String getClassname(){
            // Splitting on dots and brackets keeps the last name segment, so com.example.OrderTest
            // gives OrderTest and each test class gets its own database name.
            String[] strings = DBTestCase.this.getClass().getName().split("[\\.\\[]");
            return strings[strings.length - 1];
        }
    }

    private class HsqlDBInterface extends DBInterface {
        Connection connect() throws SQLException {
            return DriverManager.getConnection("jdbc:hsqldb:mem:" + getClassname());
        }
        void drop(){}
    }

    private class DerbyDBInterface extends DBInterface {
        public Connection connect() throws java.sql.SQLException{
            return connect("create");
        }
        public void drop(){
            // Any SQLException from the drop request is discarded, so tearDown still goes on to
            // close the connection.
            try {
                connect("drop");
            } catch (SQLException ignored){
            }
        }

        /**
         * Derby reads the action as a URL attribute: create=true opens or creates the named
         * database, and drop=true removes it.
         */
        private Connection connect(String mode) throws java.sql.SQLException{
            return DriverManager.getConnection("jdbc:derby:mem:" + getClassname() + ";" + mode + "=true");
        }
    }

    private class H2DBInterface extends DBInterface {
        public Connection connect() throws SQLException {
            return DriverManager.getConnection("jdbc:h2:mem:" + getClassname());
        }
        public void drop() {
        }
    }

    public static class TestSqlExecutor implements ISqlExecutor {
        /**
         * The list is static and is never cleared here, so statements recorded by one test stay
         * visible to later tests in the same JVM unless a test empties it.
         */
        public static final List<String> sqlStatements = new ArrayList<String>();
        public void execute(final java.sql.Connection connection, final String sql) {
            sqlStatements.add(sql);
        }
    }

    public DBTestCase(String name) {
        super(name);
    }

    private void selectDatabaseProvider() throws Exception {
        if (dbInterface != null){
            return;
        }

        // The order sets the preference: HSQLDB is used whenever its driver loads, even if H2 or
        // Derby are also available.
        if (checkDriver("org.hsqldb.jdbc.JDBCDriver")){
            dbInterface = new HsqlDBInterface();
        } else if (checkDriver("org.h2.Driver")){
            dbInterface = new H2DBInterface();
        } else if (checkDriver("org.apache.derby.jdbc.EmbeddedDriver")){
            dbInterface = new DerbyDBInterface();
        } else {
            throw new Exception("Could not find a suitable ");
        }
    }

    private boolean checkDriver(String driverClass) {
        boolean found = false;
        try {
            // Loading a JDBC driver class registers it with DriverManager; only the three caught
            // exceptions count as not found, and other failures propagate.
            Class<?> clazz = Class.forName(driverClass);
            clazz.newInstance();
            found = true;
        } catch (ClassNotFoundException ignored){
        } catch (InstantiationException ignored){
        } catch (IllegalAccessException ignored){
        }
        return found;
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        selectDatabaseProvider();
        connection = createConnection();
        // The stub answers getJdbcConnection only for the Database.Connection.Source argument,
        // returning the connection opened just above.
        Mock connectionManager = mock(IConnectionManager.class);
        connectionManager.stubs().method("getJdbcConnection").with(eq(DATABASE_CONNECTION_SOURCE)).will(
                        returnValue(connection));
        KernelSession kernelSession = new KernelSession();
        kernelSession.createProcessTree(new KernelDeploymentDescriptor());
        // The test locator replaces the global one until tearDown unsets it.
        Locator.overrideInstance(new TestLocator());
        evaluator = new GtEvaluator((IConnectionManager) connectionManager.proxy(), kernelSession);
        SystemProperties.setOverrideValue("database.supportsRowNumberOver", "false");
    }

    @Override
    protected void tearDown() throws Exception {
        Locator.unsetInstance();
        // Drop runs before the shared connection is closed; for HSQLDB and H2 it does nothing.
        dbInterface.drop();
        connection.close();
        super.tearDown();
    }
    protected void dropTable(String tableName) {
        try {
            executeStatement("drop table " + tableName);
        } catch (java.sql.SQLException ignored) { }
    }

    /**
     * Each call opens and closes its own connection with the same URL as setUp's connection, so it
     * reaches the same in-memory database.
     */
    protected void executeStatement(String sql) throws java.sql.SQLException {
        java.sql.Statement statement = null;
        java.sql.Connection connection = null;
        try {
            connection = createConnection();
            statement = connection.createStatement();
            statement.execute(sql);
        } catch (java.sql.SQLException e) {
            throw e;
        } finally {
            if (statement != null){
                statement.close();
            }
            if (connection != null){
                connection.close();
            }
        }
    }

    private Connection createConnection() throws SQLException {
        return dbInterface.connect();
    }

    /**
     * Constructs the expando through the script's global constructor named by GTExpando, with no
     * arguments. A null table name skips setTableName, and fields are added in the order given, as
     * in createExpando(evaluator, "ORDERS", "sname", "iqty").
     */
    protected ESObject createExpando(GtEvaluator evaluator, String expandoTableName, String... fields) throws Exception{
        String esClassname = GTExpando.getESClassname();
        ESValue expandoConstructor = evaluator.lookupGlobal(esClassname, esClassname.hashCode());
        ESObject expando = expandoConstructor.doConstruct((ESObject) expandoConstructor, ESValue.EMPTY_ARRAY);
        if (expandoTableName != null){
            expando.doIndirectCall(evaluator, expando, "setTableName", new ESValue[]{new ESString(expandoTableName)});
        }
        for (String name : fields) {
            addFieldToExpando(expando, evaluator, name);
        }
        return expando;
    }

    protected void addFieldToExpando(ESObject expando, GtEvaluator evaluator, String name) throws Exception, EcmaScriptException, NoSuchMethodException {
        // The first character codes the type and the rest is the field name: sname adds VARCHAR
        // name of size 256, Snote adds VARCHAR 512, and icount adds INTEGER with size 0. Any other
        // code throws, and an empty spec fails in substring.
        String fieldName = name.substring(1);
        String type;
        ESValue size;
        switch(name.charAt(0)){
            case 's':
                type = "VARCHAR";
                size = ESNumber.valueOf(256L);
                break;
            case 'S':
                type = "VARCHAR";
                size = ESNumber.valueOf(512L);
                break;
            case 'i':
                type = "INTEGER";
                size = ESNumber.valueOf(0L);
                break;
            default:
                throw new Exception(name + " not correct format");
        }
        expando.doIndirectCall(evaluator, expando, "addField", new ESValue[]{new ESString(fieldName), ESString.valueOf(type), size});
    }
}
