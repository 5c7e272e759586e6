/*
 * Builds a throwaway release jar for each test, holding a deployment descriptor, the Calc process,
 * its entry script and the TPL procedure SumUp. It then points the kernel's release list at that
 * jar, starts a batch kernel session and returns the string form of the process's first final
 * result. Tests set the fields arguments or imports before calling run, and run records the jar so
 * tearDown can unload the release and delete the file. Database tests open an in-memory H2
 * database first and set a naming factory property, which tearDown clears. The syntax-error test
 * skips the session and parses a procedure directly.
 */
package com.norlabex.pk.tpl.ecmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.naming.Context;

import org.junit.After;
import org.junit.Test;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.JavascriptFunction;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.comms.initialisation.ProcEngEJBInitVals;
import com.norlabex.common.session.SessionData;
import com.norlabex.j2ee.comms.initialisation.BusinessProcessInitialiser;
import com.norlabex.pk.comms.workflow.ProcessEngineValues;
import com.norlabex.pk.ecmas.common.IKernelSession;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.expando.ExpandoScriptTest;
import com.norlabex.pk.jdbc.JdbcConnectionManager;
import com.norlabex.pk.nav.KernelSession;
import com.norlabex.pk.nav.KernelSessionFactory;
import com.norlabex.services.processKernelInvocation.impl.FakeSessionContext;
import com.norlabex.systemProperties.SystemProperties;

/**
 * TPL procedures of a release: the process's entry script calls its class procedure SumUp, written
 * in TPL (language 1), which is parsed on first use and run against the session's TPL dictionary.
 */
public class TplProcedureTest
{
	/**
	 * Temporary release jar written by run; when it is non-null, tearDown unloads TplRelease and
	 * deletes the file.
	 */
	private File jar;

	/** The arguments the entry script passes to SumUp. */
	private String arguments = "";

	/** The imports of the package entry of Calc. */
	private String imports = "";

	/**
	 * Writes one whole jar entry, with the text encoded as UTF-8, and closes it so the next entry
	 * can begin.
	 */
	private static void add(JarOutputStream out, String path, String xml) throws Exception
	{
		out.putNextEntry(new JarEntry(path));
		out.write(xml.getBytes("UTF-8"));
		out.closeEntry();
	}

	private String run(String tpl) throws Exception
	{
		// GTDictionary is the TPL dictionary; touching it sets up the session's TPL context.
		return run("GTDictionary;", tpl, "");
	}

	/**
	 * Runs Test.App.Calc, whose entry script runs script and then stores what SumUp returns in the
	 * result answer.
	 * @param deployment elements of the release's kernel deployment descriptor
	 * @param entries more definitions of the package Test.App, each a name and its PackageEntry contents
	 */
	private String run(String script, String tpl, String deployment, String... entries) throws Exception
	{
		// Starts each run from new session data and an unset Locator; tearDown also unsets the
		// Locator after unloading.
		SessionData.setSessionData(new SessionData());
		Locator.unsetInstance();
		jar = File.createTempFile("release", ".jar");
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		// TplRelease is the release name the session is started with and the one tearDown unloads.
		manifest.getMainAttributes().putValue("ExportedRelease", "TplRelease");
		manifest.getMainAttributes().putValue("CreationDate", "2024-01-01");
		manifest.getMainAttributes().putValue("ReleasedModules", "App");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest);
		// Names Test.App.Calc as the initial process; database tests pass a JdbcSource element as
		// deployment.
		add(out, "KernelDeployment.xml", "<KernelDeploymentDescriptor initialProcessName=\"Test.App.Calc\" eventCacheSize=\"5\">"
				+ deployment + "</KernelDeploymentDescriptor>");
		// Entries come in pairs of a name and its contents, so "PARTS" followed by a
		// DatabaseObject becomes Test/App/PARTS.xml; an odd count fails with an index error on the
		// last name.
		for (int i = 0; i < entries.length; i += 2)
			add(out, "Test/App/" + entries[i] + ".xml", "<PackageEntry>" + entries[i + 1] + "</PackageEntry>");
		// Calc's string field answer is its Result, and the bodies of both nested procedures are
		// the separate entries under Test/App/Calc.
		add(out, "Test/App/Calc.xml", "<PackageEntry>" + imports + "<ProcessDefinition name=\"Calc\">"
				+ "<InstanceFields><StringField name=\"answer\"/></InstanceFields><Result name=\"answer\"/>"
				+ "<ClassProcedures><Procedure name=\"SumUp\" nested=\"true\"/></ClassProcedures>"
				+ "<OnEntryProcedure name=\"onEntry\" nested=\"true\"/><StartNode name=\"Start\"/><TopicScope/>"
				+ "</ProcessDefinition></PackageEntry>");
		// The script runs before the call; with arguments "4, new Date(2024,0,30,12,0,0)" the tail
		// reads answer = SumUp(4, new Date(2024,0,30,12,0,0));.
		add(out, "Test/App/Calc/onEntry.xml", "<OnEntryProcedure name=\"onEntry\">" + script + " answer = SumUp(" + arguments + ");</OnEntryProcedure>");
		add(out, "Test/App/Calc/SumUp.xml", "<Procedure name=\"SumUp\" language=\"1\"><IntegerField name=\"N\"/><DateField name=\"D\"/><ProcedureLocals>"
				+ "<DateField name=\"E\"/><IntegerField name=\"I\"/><IntegerField name=\"TOTAL\"/></ProcedureLocals>" + tpl + "</Procedure>");
		// The jar must be closed, completing its entries, before the initialiser reads it from the
		// path set next.
		out.close();
		SystemProperties.setOverrideValue("kernel.releases.list", jar.getPath());
		new BusinessProcessInitialiser().initialiseFromSystemProperties();

		IKernelSession session = KernelSessionFactory.getDefault().getInstance("tpl1");
		ProcEngEJBInitVals.KernelSessInitVals initVals = new ProcEngEJBInitVals.KernelSessInitVals();
		initVals.username = "SystemUser";
		initVals.clientRuntimeParams = new HashMap<>();
		session.init(initVals, "tpl1", "TplRelease", new FakeSessionContext());
		// The initial process is reactivated and batch mode set before start; the final results
		// are read only after start returns.
		session.reActivateInitialProcess("Test.App.Calc", new ProcessEngineValues());
		session.setBatch(true);
		session.start();
		ESValue[] results = session.getFinalResultValues();
		// Calc declares one Result, answer, which becomes the first final value.
		return results[0].toString();
	}

	@After
	public void tearDown()
	{
		if (jar != null)
		{
			BusinessProcess.unloadRelease("TplRelease");
			BusinessProcess.deleteBusinessProcess();
			Locator.unsetInstance();
			jar.delete();
		}
		// Clears the release list override and the naming factory property, so the next test
		// starts without them.
		SystemProperties.clearInstance();
		System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
	}

	@Test
	public void procedureRunsLoopsConditionsCallsAndAssignmentsAndReturnsExitValue() throws Exception
	{
		assertEquals("sum is 10", run("I = 1;\n"
				+ "TOTAL = 0;\n"
				+ "WHILE I &lt;= 4 DO\n"
				+ "  TOTAL = TOTAL + I;\n"
				+ "  I = I + 1;\n"
				+ "END WHILE;\n"
				+ "IF TOTAL = 10 THEN\n"
				+ "  CALL SET_VALUE(\"SYSTEM.EXIT_VALUE\", \"sum is 10\");\n"
				+ "ELSE\n"
				+ "  SYSTEM.EXIT_VALUE = \"wrong sum\";\n"
				+ "END IF;\n"));
	}

	@Test
	public void argumentFromAScriptReachesTheParameterAndOperatorsBindByPrecedence() throws Exception
	{
		// The script's Date counts months from 0, so D is 30 January 2024 and three days on
		// crosses into February, giving 02/02/2024.
		arguments = "4, new Date(2024,0,30,12,0,0)";
		// 3 * (1 + 2 + 3 + 4), then 4 + 3 + 2 + 1, then (40 - 5 + 1) * 2 ^ 2 / 4; the date D three days on
		assertEquals("36 02/02/2024", run("I = 1;\n"
				+ "WHILE I &lt;= N DO TOTAL = TOTAL + I * 3; I = I + 1; END WHILE\n"
				+ "WHILE I &gt; 1 DO TOTAL = TOTAL + I - 1; I = I - 1; END WHILE\n"
				+ "TOTAL = (TOTAL - 5 + I) * 2 ^ 2 / 4\n"
				+ "E = D + 3 DAYS\n"
				+ "SYSTEM.EXIT_VALUE = TOTAL\n"
				+ "SYSTEM.EXIT_VALUE = SYSTEM.EXIT_VALUE + \" \" + E\n"));
	}

	@Test
	public void nullIsNeitherGreaterNorLessThanNull() throws Exception
	{
		// Both comparisons of NULL with NULL are false, so the first assignment, "neither", stays.
		assertEquals("neither", run("I = NULL;\n"
				+ "TOTAL = NULL;\n"
				+ "SYSTEM.EXIT_VALUE = \"neither\";\n"
				+ "IF I &gt; TOTAL THEN SYSTEM.EXIT_VALUE = \"greater\"; END IF\n"
				+ "IF I &lt; TOTAL THEN SYSTEM.EXIT_VALUE = \"less\"; END IF\n"));
	}

	@Test
	public void loopLimitStopsTheLoopAndElseBranchRuns() throws Exception
	{
		// I >= 0 holds on every pass, so only LOOP 3 ends the loop, with I = 3; the ELSE branch
		// then stores 3, and &lt;&gt; is the XML-escaped <>.
		assertEquals("3", run("I = 0;\n"
				+ "WHILE I &gt;= 0 LOOP 3 DO I = I + 1; END WHILE\n"
				+ "IF I &lt;&gt; 3 THEN SYSTEM.EXIT_VALUE = \"no limit\"; ELSE SYSTEM.EXIT_VALUE = I; END IF\n"));
	}

	@Test
	public void integersFarApartCompareInTheirOrder() throws Exception
	{
		// The gap between the two is 4000000000, beyond the 32-bit limit of 2147483647, so a
		// comparison done by subtracting ints would wrap negative.
		assertEquals("greater", run("I = 2000000000;\n"
				+ "TOTAL = 0 - 2000000000;\n"
				+ "IF I &gt; TOTAL THEN SYSTEM.EXIT_VALUE = \"greater\"; ELSE SYSTEM.EXIT_VALUE = \"not greater\"; END IF\n"));
	}

	/**
	 * Prices of at least 3 select nut (5) and gear (3); ORDER BY NAME puts gear first, and
	 * LIST_COUNT is 2, so the row's fields read gear and 3.
	 */
	@Test
	public void fetchOverADatabaseTableFillsTheList() throws Exception
	{
		// TPL fetches also select each table's ROWID, Oracle's row address; here it is a plain column.
		Connection db = openTestDatabase("CREATE TABLE PARTS (ID INTEGER PRIMARY KEY, NAME VARCHAR(20), PRICE INTEGER, ROWID VARCHAR(18))",
				"INSERT INTO PARTS VALUES (1, 'bolt', 1, 'r1'), (2, 'nut', 5, 'r2'), (3, 'gear', 3, 'r3')");
		// FETCH AS L in SumUp runs the fetch definition SumUp_L of the process's package.
		assertEquals("gear3", run("GTDictionary.addTable(\"Test.App.PARTS\"); GTDictionary.pushStack();",
				"FETCH AS L PARTS.ID, PARTS.NAME, PARTS.PRICE WHERE PARTS.PRICE &gt;= 3 ORDER BY PARTS.NAME;\n"
				+ "IF SYSTEM.LIST_COUNT = 2 THEN SYSTEM.EXIT_VALUE = PARTS.NAME + PARTS.PRICE; END IF\n",
				"<JdbcSource logicalDatabaseConnection=\"default\"/>",
				"PARTS", "<DatabaseObject name=\"PARTS\"><InstanceFields><IntegerField name=\"ID\"/>"
				+ "<StringField name=\"NAME\"/><IntegerField name=\"PRICE\"/></InstanceFields><PrimaryKey name=\"ID\"/></DatabaseObject>",
				"SumUp_L", "<Fetch name=\"SumUp_L\"><FieldSelection name=\"PARTS\">"
				+ "<RequiredField name=\"ID\"/><RequiredField name=\"NAME\"/><RequiredField name=\"PRICE\"/></FieldSelection></Fetch>"));
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after this close, so each test
		// creates its own table name.
		db.close();
	}

	/**
	 * QTY starts at 4 and the update adds I = 3, so the FETCH reads back 7.
	 */
	@Test
	public void updateAddsALocalToAColumn() throws Exception
	{
		Connection db = openTestDatabase("CREATE TABLE STOCK (ID INTEGER PRIMARY KEY, QTY INTEGER, ROWID VARCHAR(18))",
				"INSERT INTO STOCK VALUES (1, 4, 'r1')");
		assertEquals("7", run("GTDictionary.addTable(\"Test.App.STOCK\"); GTDictionary.pushStack();",
				"I = 3;\nUPDATE STOCK.QTY = I + STOCK.QTY WHERE STOCK.ID = 1;\n"
				+ "FETCH AS L STOCK.ID, STOCK.QTY WHERE STOCK.ID = 1;\nSYSTEM.EXIT_VALUE = STOCK.QTY;\n",
				"<JdbcSource logicalDatabaseConnection=\"default\"/>",
				"STOCK", "<DatabaseObject name=\"STOCK\"><InstanceFields><IntegerField name=\"ID\"/>"
				+ "<IntegerField name=\"QTY\"/></InstanceFields><PrimaryKey name=\"ID\"/></DatabaseObject>",
				"SumUp_L", "<Fetch name=\"SumUp_L\"><FieldSelection name=\"STOCK\">"
				+ "<RequiredField name=\"ID\"/><RequiredField name=\"QTY\"/></FieldSelection></Fetch>"));
		db.close();
	}

	/** The naming of ExpandoScriptTest gives this test database for every data source name. */
	private static Connection openTestDatabase(String... statements) throws Exception
	{
		Connection db = DriverManager.getConnection("jdbc:h2:mem:expandoScript;DB_CLOSE_DELAY=-1");
		for (String statement : statements)
		{
			db.createStatement().execute(statement);
		}
		// Set only after the tables exist; tearDown clears it.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, ExpandoScriptTest.TestDatabaseContextFactory.class.getName());
		return db;
	}

	@Test
	public void syntaxErrorIsReportedWithTheProcedureName() throws Exception
	{
		GtEvaluator evaluator = new GtEvaluator(new JdbcConnectionManager(null), new KernelSession());
		new GtDictionary(evaluator);
		JavascriptFunction function = new JavascriptFunction();
		function.setName("SUMUP");
		function.setText("I = 1;\nIF I = THEN\nEND IF");
		try
		{
			new ParsedTplFunction(function, null, null, new FieldDefinition[0], evaluator);
			fail("no error");
		}
		catch (EcmaScriptException e)
		{
			assertTrue(e.getMessage(), e.getMessage().startsWith("Could not parse TPL procedure: SUMUP: Encountered \" \"THEN\" \"THEN \"\" at line 2, column 8."));
		}
	}

	@Test
	public void serviceObjectCallThatFailsStopsTheProcedure() throws Exception
	{
		// The import lets the entry script construct ORDERS; the failed RUN leaves answer at
		// "before" because the call never returns a value to store.
		imports = "<ImportDeclaration name=\"ORDERS\" packageName=\"Test.App\"><PackageEntryReference name=\"ORDERS\"/></ImportDeclaration>";
		// price takes an item and a quantity; the quantity is left out
		assertEquals("before", run("GTDictionary.registerServiceObject(new ORDERS()); answer = \"before\";",
				"RUN ORDERS.price(item = \"widget\");\nSYSTEM.EXIT_VALUE = \"after\";\n", "",
				"ORDERS", "<ServiceObject name=\"ORDERS\"><RemoteProcedure name=\"price\" procedureID=\"1\">"
				+ "<RemoteParameter direction=\"0\"><StringField name=\"item\"/></RemoteParameter>"
				+ "<RemoteParameter direction=\"0\"><IntegerField name=\"quantity\"/></RemoteParameter>"
				+ "<NumberField name=\"result\"/></RemoteProcedure></ServiceObject>"));
	}

	/**
	 * The outer call gets no arguments, so only the inner run with N = 1 reaches RUN
	 * NOWHERE.NOSUCH, and its failure keeps "after" from being set.
	 */
	@Test
	public void procedureOfTheProcessThatFailsStopsTheCallingProcedure() throws Exception
	{
		// SumUp runs itself with N = 1, and that run fails
		assertEquals("before", run("GTDictionary; answer = \"before\";",
				"IF N = 1 THEN RUN NOWHERE.NOSUCH; END IF\nRUN SUMUP(N = 1);\nSYSTEM.EXIT_VALUE = \"after\";\n", ""));
	}
}
