/*
 * Abstract fixture for form and field lookup tests that extends ProcessContextTestCase. setUp
 * installs a TestGtEvaluator in the shared context and builds an included process "Test1" from
 * XML. That process has two procedures, a SCRIPT_LOCAL record field and a form field typed
 * IncludedTestForm. The evaluator then returns this process for every import lookup, so Finder
 * searches reach it through the imports path. A Locator singleton is installed for the test and
 * removed in tearDown.
 */
package com.norlabex.pk.tpl.ecmas;

import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Interpreter.Evaluator;

import com.norlabex.bpd.runtime.EditDebugLocator;
import com.norlabex.common.bpd.base.ImportDeclaration;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.ProcessDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.ProcessDefinitionPrototype;

/**
 * Finder test case abstract base class
 *
 */
public abstract class FinderTestCase extends ProcessContextTestCase
{

	/**
	 * Installed as the context's evaluator, so Finder.findInScopingContext passes it to
	 * findInImports via tplContext.getEvaluator().
	 */
	protected TestGtEvaluator m_testEvaluator;
	/**
	 * Stub constructor for the included process; it is the value every import lookup returns once
	 * setUp finishes.
	 */
	protected TestObjectConstructor m_testIncludedProcess;
	
	public FinderTestCase(String name)
	{
		super(name);
	}
	/**
	 * Process constructor stub that records the last procedure call instead of executing it.
	 */
	static class TestObjectConstructor extends ProcessDefinitionConstructor {

		private static final long serialVersionUID = 1654739537961169733L;
		/**
		 * Stays -1 until callProcedure runs, so a test can tell whether any call happened.
		 */
		public int m_index = -1;
		public Procedure m_procedure;
		public ESValue[] m_arguments;
		
		public TestObjectConstructor(ESObject functionPrototype, Evaluator evaluator, ProcessDefinitionPrototype userp, ProcessDefinition odef) {
			super(functionPrototype, evaluator, userp, odef);
		}
		
		/**
		 * records the call and returns a fixed test string
		 * @param procedureIndex - the procedure index
		 * @param procedure - the actual Procedure object (in case the index is not in the
		 *	procedure index structure of the object definition.
		 */
		@Override
		public ESValue callProcedure(
			int procedureIndex,
			Procedure procedure,
			ESValue[] arguments) {
			m_index = procedureIndex;
			m_procedure = procedure;
			m_arguments = arguments;
			// Returns the same string for every call, whatever the index or arguments.
			return new ESString("test method called");
		}
	}
	static class TestGtEvaluator extends GtEvaluator {
		/**
		 * Null until setSessionTypeResult is called; lookupSessionType then returns null and
		 * Finder.findInImport finds nothing.
		 */
		private ESValue m_sessionTypeResult;

		/**
		 * Constructor for TestGtEvaluator.
		 */
		public TestGtEvaluator() {
			super();
		}
		public void setSessionTypeResult(ESValue sessionTypeResult) {
			m_sessionTypeResult = sessionTypeResult;
		}
		
		/**
		 * returns m_sessionTypeResult
		 * @param stUse - the type definition to be found
		 * @return the ecmascript type (or other object) to be found
		 */
		@Override
		public ESValue lookupSessionType(ImportDeclaration stUse) {
			// The declaration is ignored, so each import of the scoping entry resolves to the same
			// value.
			return m_sessionTypeResult;
		}
		private static final long serialVersionUID = -5879867311121844559L;
	}
	
	/* (non-Javadoc)
	 * @see com.norlabex.pk.tpl.ecmas.ProcessContextTestCase#setUp()
	 */
	protected void setUp() throws Exception {
		super.setUp();
		m_testEvaluator = new TestGtEvaluator();
		// Must come before m_testIncludedProcess is built, because that constructor takes its
		// function prototype from this evaluator.
		m_context.setEvaluator(m_testEvaluator);
		m_testIncludedProcess =
			new TestObjectConstructor(
				m_testEvaluator.getFunctionPrototype(),
				m_testEvaluator,
				null,
				createProcessDefinition(
					"<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE ProcessDefinition [] >"+
					"  <PackageEntry>"+
					"    <ProcessDefinition"+
					"        appearsInHistory=\"true\""+
					"        cyclic=\"false\""+
					"        designNotes=\"Undefined\""+
					"        exceptionStrategy=\"1\""+
					"        icon=\"\""+
					"        isPrivate=\"false\""+
					"        logicalDatabaseConnection=\"\""+
					"        name=\"Test1\""+
					"        nested=\"false\""+
					"        pointOfNoReturn=\"false\""+
					"        transactionBehaviour=\"TX_INTERNALLY_MANAGED\""+
					"        version=\"2.0.0_M0\""+
					"        waitOnChildren=\"false\">"+
					"      <ClassProcedures>"+
					"        <Procedure"+
					"            name=\"IncludedProcedure\""+
					"            nested=\"true\" />"+
					"        <Procedure"+
					"            name=\"TestName\""+
					"            nested=\"true\" />"+
					"      </ClassProcedures>"+
					"      <RecordDefinition"+
					"        name=\"SCRIPT_LOCAL\""+
					"        nested=\"true\" />"+
					"      <ClassFields>"+
					"        <ObjectField"+
					"          name=\"SCRIPT_LOCAL_record\">"+
					"          <ObjectField_loc"+
					"            locale=\"\">"+
					"            <Format />"+
					"            <JavascriptFunction"+
					"              name=\"\""+
					"              text=\"new SCRIPT_LOCAL()\" />"+
					"          </ObjectField_loc>"+
					"          <TypeDefinitionReference"+
					"            name=\"SCRIPT_LOCAL\" />"+
					"        </ObjectField>"+
					"        <FormField"+
					"            isAttribute=\"false\""+
					"            name=\"testFormField\">"+
					"          <FormField_loc"+
					"              locale=\"\">"+
					"            <Format />"+
					"          </FormField_loc>"+
					"          <TypeDefinitionReference"+
					"              name=\"IncludedTestForm\" />"+
					"          <Bind />"+
					"        </FormField>"+
					"      </ClassFields>"+
					"      <BuilderInfo />"+
					"    </ProcessDefinition>"+
					"  </PackageEntry>"
				));
		// Supplies the SCRIPT_LOCAL record, with one ten-character string field TEST1, to the
		// included process whose SCRIPT_LOCAL_record field references that type.
		patchScriptLocalInProcess(
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"+
			"<!DOCTYPE RecordDefinition [] >\n"+
			"  <RecordDefinition\n"+
			"    designNotes=\"Undefined\"\n"+
			"    isPrivate=\"true\"\n"+
			"    name=\"SCRIPT_LOCAL\"\n"+
			"    nested=\"true\"\n"+
			"    version=\"2.0.0_M4\">\n"+
			"    <InstanceFields>\n"+
			"      <StringField\n"+
			"        length=\"10\"\n"+
			"        name=\"TEST1\">\n"+
			"        <StringField_loc\n"+
			"          name=\"\">\n"+
			"          <Format />\n"+
			"        </StringField_loc>\n"+
			"      </StringField>\n"+
			"    </InstanceFields>\n"+
			"  </RecordDefinition>\n",
			m_testIncludedProcess
			);
		
		// From here, findForm("IncludedTest") appends "Form" to get "IncludedTestForm". That name
		// equals the type referenced by testFormField in Test1, so FormFinder matches it once the
		// lookup reaches this process through an import.
		m_testEvaluator.setSessionTypeResult(m_testIncludedProcess);
		// Finder.find searches the execution context first and uses this scoping context when that
		// search finds nothing.
		m_context.setCurrentTplScopingContext(m_currentProcess.getConstructor());
		// getTypeInCurrentScope resolves scoped types through this Locator singleton.
		Locator.setInstance(new EditDebugLocator());
	}

	/* (non-Javadoc)
	 * @see com.norlabex.pk.tpl.ecmas.ProcessContextTestCase#tearDown()
	 */
	protected void tearDown() throws Exception {
		// Removed before the superclass teardown so the next test starts without this Locator.
		Locator.unsetInstance();
		super.tearDown();
	}

}
