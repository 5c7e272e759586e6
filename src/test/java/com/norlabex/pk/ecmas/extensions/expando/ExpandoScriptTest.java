/*
 * Deploys a one-process release from a temporary jar onto an in-memory H2 database and runs its
 * on-entry script. The script extends a database object with expando fields, stores and updates a
 * record, configures the expando again and lists the base table's columns. The naming factory
 * gives the same H2 URL for every data-source lookup, so the kernel and the test's own JDBC
 * connection share one database. Each test passes a table name and database type to one shared
 * helper, which checks the script's answer and joins the base and _EXP tables to read the stored
 * values.
 */
package com.norlabex.pk.ecmas.extensions.expando;

import static org.junit.Assert.assertEquals;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.comms.initialisation.ProcEngEJBInitVals;
import com.norlabex.common.session.SessionData;
import com.norlabex.j2ee.comms.initialisation.BusinessProcessInitialiser;
import com.norlabex.pk.comms.workflow.ProcessEngineValues;
import com.norlabex.pk.ecmas.common.IKernelSession;
import com.norlabex.pk.nav.KernelSessionFactory;
import com.norlabex.services.processKernelInvocation.impl.FakeSessionContext;
import com.norlabex.systemProperties.SystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.After;
import org.junit.Test;

/**
 * A process's script adds fields to a database object through an expando, stores and changes a
 * record with them, and lists a table's columns, on the test database the kernel's data source names.
 */
public class ExpandoScriptTest
{
	/**
	 * A named in-memory database lives while a connection to it is open; the helper's own
	 * connection keeps it open until the checks are done.
	 */
	private static final String URL = "jdbc:h2:mem:expandoScript";

	private File jar;

	/** The container's naming: every data source name is the test database */
	public static class TestDatabaseContextFactory implements InitialContextFactory
	{
		public Context getInitialContext(Hashtable<?, ?> environment)
		{
			// Every lookup gets a new data source on URL whatever the name; other Context methods
			// return null.
			return (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Context.class},
				(proxy, method, args) -> {
					if (method.getName().equals("lookup"))
					{
						JdbcDataSource dataSource = new JdbcDataSource();
						dataSource.setURL(URL);
						return dataSource;
					}
					return null;
				});
		}
	}

	/**
	 * Writes one jar entry with the text as UTF-8; entries must be added before the stream is
	 * closed.
	 */
	private static void add(JarOutputStream out, String path, String xml) throws Exception
	{
		out.putNextEntry(new JarEntry(path));
		out.write(xml.getBytes("UTF-8"));
		out.closeEntry();
	}

	@After
	public void tearDown()
	{
		System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
		BusinessProcess.unloadRelease("ExpandoRelease");
		BusinessProcess.deleteBusinessProcess();
		Locator.unsetInstance();
		SystemProperties.clearInstance();
		// jar is set only by the helper, so tearDown relies on each test having called it.
		jar.delete();
	}

	@Test
	public void expandoFieldsAreStoredAndChangedAndTheTableColumnsListed() throws Exception
	{
		storeAndChangeThroughAnExpandoOf("NOTES", "h2");
	}

	@Test
	public void expandoOfATableNamedInLowerCaseKeepsTheTableKey() throws Exception
	{
		// the database keeps the name in upper case, where the key column is looked up
		storeAndChangeThroughAnExpandoOf("memos", "h2");
	}

	@Test
	public void expandoConfiguredAgainOnOracleKeepsItsDecimalColumn() throws Exception
	{
		// the test database reports NUMBER columns as NUMERIC, as Oracle does
		storeAndChangeThroughAnExpandoOf("LETTERS", "oracle");
	}

	/**
	 * Extends the table, named as its database object, by a colour and an amount kept in the table
	 * named with _EXP, which is configured again (as at the next start) once a record is stored.
	 */
	private void storeAndChangeThroughAnExpandoOf(String table, String databaseType) throws Exception
	{
		// H2 stores unquoted names in upper case, so the _EXP table name, the column query and the
		// join use this form.
		String upper = table.toUpperCase();
		Connection db = DriverManager.getConnection(URL);
		// Only the base table is created here; the _EXP table the join reads later is left to the
		// kernel, with table generation switched on below.
		db.createStatement().execute("CREATE TABLE " + table + " (ID INTEGER PRIMARY KEY, TITLE VARCHAR(40))");
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, TestDatabaseContextFactory.class.getName());
		SystemProperties.setOverrideValue("Kernel.expando.generate.tables", "true");
		SystemProperties.setOverrideValue("kernel.expando.database.type", databaseType);
		// Maps the logical schema default to H2's PUBLIC schema.
		SystemProperties.getInstance().setOverrideValueOnList("kernel.expando.database.schemamap", "default", "PUBLIC");

		SessionData.setSessionData(new SessionData());
		Locator.unsetInstance();
		// The manifest names release ExpandoRelease and module App, and kernel.releases.list later
		// points the initialiser at this jar.
		jar = File.createTempFile("release", ".jar");
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().putValue("ExportedRelease", "ExpandoRelease");
		manifest.getMainAttributes().putValue("CreationDate", "2024-01-01");
		manifest.getMainAttributes().putValue("ReleasedModules", "App");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest);
		// The deployment starts process Test.App.Calc and uses the logical connection default,
		// which the database object uses too.
		add(out, "KernelDeployment.xml", "<KernelDeploymentDescriptor initialProcessName=\"Test.App.Calc\" eventCacheSize=\"5\">"
				+ "<JdbcSource logicalDatabaseConnection=\"default\" autoCommitDefault=\"true\"/></KernelDeploymentDescriptor>");
		add(out, "Test/App/Calc.xml", "<PackageEntry><ProcessDefinition name=\"Calc\">"
				+ "<InstanceFields><StringField name=\"answer\"/></InstanceFields><Result name=\"answer\"/>"
				+ "<OnEntryProcedure name=\"onEntry\" nested=\"true\"/><StartNode name=\"Start\"/><TopicScope/>"
				+ "</ProcessDefinition></PackageEntry>");
		// The script puts record 7 with colour red and amount 12.5, then changes the colour to
		// blue and updates it, then configures the expando again; the base table's column names
		// become the process result answer.
		add(out, "Test/App/Calc/onEntry.xml", "<OnEntryProcedure name=\"onEntry\">"
				+ "var expando = new GTExpando();\n"
				+ "expando.setTableName(\"" + upper + "_EXP\");\nexpando.addField(\"colour\", \"VARCHAR\", 20);\n"
				+ "expando.addDecimalField(\"amount\", 10, 2);\n"
				+ table + ".configureExpando(expando);\n"
				+ "var note = new " + table + "(); note.ID = 7; note.TITLE = \"first\"; note.colour = \"red\"; note.amount = 12.5;\n"
				+ "note.put();\n"
				+ "note.colour = \"blue\";\n"
				+ "note.update();\n"
				+ table + ".configureExpando(expando);\n"
				+ "var columns = GTDatabaseConnection.getColumns(null, null, \"" + upper + "\", null);\n"
				+ "answer = \"\";\n"
				+ "while (columns.next()) answer = answer + columns.getString(\"COLUMN_NAME\") + \" \";\n"
				+ "</OnEntryProcedure>");
		// The database object has the table's own name, so the script can use it both as a
		// constructor and for configureExpando.
		add(out, "Test/App/" + table + ".xml", "<PackageEntry><DatabaseObject name=\"" + table + "\" logicalDatabaseConnection=\"default\"><InstanceFields>"
				+ "<IntegerField name=\"ID\"/><StringField name=\"TITLE\"/></InstanceFields>"
				+ "<PrimaryKey name=\"ID\"/></DatabaseObject></PackageEntry>");
		out.close();
		SystemProperties.setOverrideValue("kernel.releases.list", jar.getPath());
		new BusinessProcessInitialiser().initialiseFromSystemProperties();

		IKernelSession session = KernelSessionFactory.getDefault().getInstance("ex1");
		ProcEngEJBInitVals.KernelSessInitVals initVals = new ProcEngEJBInitVals.KernelSessInitVals();
		initVals.username = "SystemUser";
		initVals.clientRuntimeParams = new HashMap<>();
		// The asserts read the results right after start, so these steps must run the on-entry
		// script to completion in batch mode.
		session.init(initVals, "ex1", "ExpandoRelease", new FakeSessionContext());
		session.reActivateInitialProcess("Test.App.Calc", new ProcessEngineValues());
		session.setBatch(true);
		session.start();

		// Only ID and TITLE are listed, because the expando fields live in the _EXP table and not
		// in the base table.
		assertEquals("ID TITLE ", session.getFinalResultValues()[0].toString());
		// Expando columns carry a trailing underscore; the join on ID finds the record the script
		// stored.
		ResultSet stored = db.createStatement().executeQuery("SELECT N.TITLE, E.COLOUR_, E.AMOUNT_ FROM " + upper + " N JOIN " + upper + "_EXP E ON N.ID = E.ID");
		stored.next();
		assertEquals("first", stored.getString(1));
		assertEquals("blue", stored.getString(2));
		// addDecimalField with scale 2 stores 12.5 as 12.50, and BigDecimal equality also compares
		// scale, so this expected value must be written as 12.50.
		assertEquals(new java.math.BigDecimal("12.50"), stored.getBigDecimal(3));
		db.close();
	}
}
