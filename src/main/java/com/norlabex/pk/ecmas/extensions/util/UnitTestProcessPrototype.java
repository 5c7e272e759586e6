package com.norlabex.pk.ecmas.extensions.util;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.bpd.runtime.GtBpdContentException;
import com.norlabex.bpd.runtime.IncrementalLoader;
import com.norlabex.common.bpd.base.ChildProcess;
import com.norlabex.common.bpd.base.EndNode;
import com.norlabex.common.bpd.base.EndNodeReference;
import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.EventDefinitionReference;
import com.norlabex.common.bpd.base.EventHandler;
import com.norlabex.common.bpd.base.FromNode;
import com.norlabex.common.bpd.base.KernelPackage;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.ProcessDefinitionReference;
import com.norlabex.common.bpd.base.StartNode;
import com.norlabex.common.bpd.base.StartNodeReference;
import com.norlabex.common.bpd.base.ToNode;
import com.norlabex.common.bpd.base.Transition;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.base.UnitTestProcess;
import com.norlabex.common.bpd.base.initialise.Initialiser;
import com.norlabex.common.bpd.base.initialise.ProcessDefinitionInitialiser;
import com.norlabex.common.comms.testSuite.ITestCallback;
import com.norlabex.common.comms.testSuite.TestFailure;
import com.norlabex.common.comms.testSuite.TestResults;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.common.util.text.StringCEscape;
import com.norlabex.pk.ecmas.common.GTXException;
import com.norlabex.pk.ecmas.common.IESException;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.common.IKernelSession;
import com.norlabex.pk.ecmas.common.NavigationRequestInterrupt;
import com.norlabex.pk.ecmas.extensions.GTDataZonePrototype;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.ProcessDefinitionPrototype;
import com.norlabex.pk.nav.ExitProcessEvent;
import com.norlabex.repository.GTRepositoryException;
import com.norlabex.repository.RepositoryEntry;
import com.norlabex.repository.init.RepositoryInitialiser;
import com.norlabex.systemProperties.SystemProperties;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class UnitTestProcessPrototype extends ProcessDefinitionPrototype {
	private static final long serialVersionUID = -7494817443574621945L;
	/**
	 * <code>unitTestStartNode</code> holds a custom start node used
	 * only for unittest processes
	 */
	private StartNode unitTestStartNode = null;
	
	/**
	 * Start time in milliseconds for the test
	 */
	private long startTime;
	
	/**
	 * Datazone which was active before this test started (which will be restored at the end of this test)
	 */
	private GTDataZonePrototype savedDataZone = null;
	
	/**
	 * Becomes true when onExit has been entered
	 */
    private boolean onExitEntered = false;
	
	public UnitTestProcessPrototype(UnitTestProcessConstructor constructor, ESObject functionPrototype, Evaluator evaluator, ESValue[] arguments) throws EcmaScriptException {
		super(constructor, functionPrototype, evaluator, arguments);
	}

	public UnitTestProcessPrototype(ESObject functionPrototype, Evaluator evaluator) {
		super(functionPrototype, evaluator);
	}


	/**
	 * Returns the type definition as a UnitTestProcess.
	 * This is especially to give access to the targetPackage.
	 */
	public UnitTestProcess getUnitTestProcess() {
		return (UnitTestProcess) getTypeDefinition();
	}

	/**
	 * Get a reference to the kernel session and add this process to the list of test processes
	 * being run in this session.
	 */
	protected void internalConstructor(ESValue[] args) throws EcmaScriptException {
		TestResults testResults = getTestResults();
		String testProcess = getConstructor().getTypeDefinitionAddress();
		// Registered before super.internalConstructor, so the entry exists in the test results
		// before anything else is recorded for this process.
		testResults.addTestProcess(testProcess);
		super.internalConstructor(args);
		// Defaults to 0 when the numberOfAssertions property is missing or not a number; the
		// property is read after super.internalConstructor.
		int numberOfAssertions = 0;	
		ESValue retval = this.getProperty("numberOfAssertions", UnitTestProcess.esIFnumberOfAssertionsHash);
		if(retval != null && retval.isNumberValue()) {
			numberOfAssertions = retval.toInt32();
		}
		testResults.setNumberOfAssertions(testProcess, numberOfAssertions);
		List<String> testProcesses = ((IKernelSession)getKernelSession()).getTestProcessList();
		if(!testProcesses.isEmpty()) {
			// Take a copy of the list and clear the original
			List<String> processList = new ArrayList<String>(testProcesses);
			// The session list is cleared after copying so that the processes started from it
			// construct with an empty list, take the TESTCASE or target package path, and are not
			// turned into suites again. The copy is needed because clearing would otherwise empty
			// processList too.
			testProcesses.clear();
			testResults.setTestType(testProcess, TestResults.TestType.TESTSUITE);
			try{
				// This node runs the queued processes in list order.
				unitTestStartNode = new UnitTestStartNode(processList, testResults);
				getProcessDefinition().setStartNode(unitTestStartNode);
			}
			catch (EcmaScriptException e){
				testResults.addError(testProcess, new TestFailure(testProcess, e.getMessage()));
			}
		}else{
			// With no queued list, a non-empty targetPackage makes this a suite of the package's
			// processes. A null or empty one leaves the default start node, and the test type is
			// not set here.
			String targetPackage = getUnitTestProcess().getTargetPackage();
			if (targetPackage != null && !targetPackage.equals("")){
				testResults.setTestType(testProcess, TestResults.TestType.TESTSUITE);
				try{
					unitTestStartNode = new UnitTestStartNode(targetPackage);
					getProcessDefinition().setStartNode(unitTestStartNode);
				}
				catch (EcmaScriptException e){
					testResults.addError(testProcess, new TestFailure(testProcess, e.getMessage()));
				}
			}
		}
	}


	public void onEntry() throws EcmaScriptException {
		// Set the datazone used by the test
		String dataZonePath = SystemProperties.getValue("kernel.unittestprocess.datazone");
		// A missing or empty property leaves the session's datazone unchanged. A path that does
		// not resolve only logs at debug level.
		if(dataZonePath != null && dataZonePath.length() > 0) {
			// We have set a default datazone - if we can find it, use it
			TypeDefinition dataZoneDefinition = (TypeDefinition) Locator.getInstance().findQualifiedObject(dataZonePath);
			if(dataZoneDefinition != null) {
				IEcmascriptInterpreter evaluator = getGtEvaluator();
				GTDataZonePrototype dataZonePrototype = (GTDataZonePrototype) evaluator.newInstance(dataZoneDefinition);

				IGtEvaluatorClient kernelSession = getKernelSession();
				// The previous datazone is saved only when the configured one is found; onExit
				// restores it only when it is non-null.
				savedDataZone = kernelSession.getDataZonePrototype();
				kernelSession.setDataZonePrototype(dataZonePrototype);
				ShipsLog.out.asDebug("DataZone set to [" + dataZoneDefinition.getLogicalUrl() + "]");
			} else {
				ShipsLog.out.asDebug("Default DataZone [" + dataZonePath + "] not found");
			}
		}
		// Record the time the test started
		startTime = System.currentTimeMillis();
		super.onEntry();
	}
	
	public void onExit() throws EcmaScriptException {
		TestResults testResults = getTestResults();
		String processPath = getConstructor().getTypeDefinitionAddress();
		try {
			// Set before super.onExit so that any assert or fail called from the onExit script is
			// rejected by checkNotInOnExit, which records it as an error instead of an assertion.
			setOnExitEntered();
			super.onExit();
		} catch(EcmaScriptException e) {
			testResults.addError(processPath, new TestFailure(processPath, "onExit() threw " + e));
		} catch(GTXException e) {
			testResults.addError(processPath, new TestFailure(processPath, "onExit() threw " + e.getLocalizedMessage()));
		} catch(NavigationRequestInterrupt i) {
			// This exception means a fail() has been hit in an onExit - throw it back up
			throw i;
		} catch(RuntimeException e) {
			// Capture the exception for the test result before we rethrow it - but we still rethrow it!
			StringWriter writer = (new StringWriter()).append("onExit() threw an unexpected exception ");
			PrintWriter printWriter = new PrintWriter(writer);
			e.printStackTrace(printWriter);
			printWriter.close();
			testResults.addError(processPath, new TestFailure(processPath, writer.toString()));
			throw e;
		} finally {
			/*
			 * mark the time that this test has finished
			 */
			TestResults.TestDetails testDetails = testResults.getTestDetails(processPath);
			testDetails.markTestEnded();
			
			/*
			 * set the time taken for this test to complete
			 */
			testResults.setDuration(processPath, System.currentTimeMillis() - startTime);
			
			TestResults.TestType testType = testDetails.getTestType();
			if(testType == TestResults.TestType.TESTCASE)
			{
				/* Apply the failonzeroassertions property prior to returning the test results */
				boolean failOnZeroAssertions = SystemProperties.getValueAsBoolean("kernel.unittestprocess.failonzeroassertions");
				if(failOnZeroAssertions) {
					int numberOfErrors = testResults.getNumberOfErrors(processPath);
					int assertionsExecuted = testResults.getNumberOfAssertionsExecuted(processPath);
					// Applied only to test cases; a suite runs no assertions itself. A test that
					// already has an error is not also failed for having no assertions. Example: 0
					// errors and 0 assertions gives one "No assertions executed" failure, while 1
					// error and 0 assertions adds nothing.
					if(numberOfErrors == 0 && assertionsExecuted == 0) {
						testResults.addAssertFailure(processPath, new TestFailure(processPath, "No assertions executed"));
					}
				}
			}
		
			// The callback is run after the zero-assertion check so it sees the final result of
			// this test.
			ITestCallback callback = testResults.getCallback();
			if(callback != null) {
				callback.onTestCompleted(testResults, processPath);
			}	

			/*
			 * close all the open JDBC connections
			 */
			getGtEvaluator().closeAllJdbcConnections();
		
			// If we have set a default datazone, reset it to the prior one
			if(savedDataZone != null) {
				getKernelSession().setDataZonePrototype(savedDataZone);
				ShipsLog.out.asDebug("DataZone reset to [" + savedDataZone.getTypeDefinition().getLogicalUrl() + "]");
			}
		}		
	}
	
	protected void setOnExitEntered() {
		this.onExitEntered = true;
	}

	public StartNode getStartNode() {
		// The custom start node exists only for suites; a plain test case uses the definition's
		// start node.
		return unitTestStartNode == null ? super.getStartNode() : unitTestStartNode;
	}


	/**
	 * Evaluate the assertion given (an assertTrue or an assert):
	 * checks that the first argument passed to it is true
	 * @param arguments the value to check is true and an optional reason string for failure
	 * @throws EcmaScriptException
	 */
	private void evaluateAssertion(ESValue[] arguments) throws EcmaScriptException {
		ArgumentConvert.checkNumberOfArguments(arguments, 1, 2);
		// Passes or fails by the value's booleanValue conversion, so non-boolean values are judged
		// by that conversion. The optional second argument becomes the failure reason as given,
		// without escaping.
		if(arguments[0].booleanValue()) {
			handleAssertSuccess();
		} else {
			// Log the assertion failure property
			String reason = "";
			if (arguments.length > 1) {
				reason = arguments[1].toString();
			}
			handleTestFail(reason, false);
		}
		return;
	}

	/**
	 * Use for a successful assert style method call
	 * 
	 */
	private void handleAssertSuccess() {
		TestResults testResults = getTestResults();
		testResults.addAssertSuccess(getConstructor().getTypeDefinitionAddress());
	}
	
	private void handleTestFail(String unlocatedReason, boolean isError) {
		/*
		 * get the stack trace for this test failure
		 */
		String reason = unlocatedReason + getKernelSession().getStackTrace();
		
		TestResults testResults = getTestResults();
		String processPath = getConstructor().getTypeDefinitionAddress(); 
		if(isError) {
			testResults.addError(processPath, new TestFailure(processPath, reason));
		} else {
			testResults.addAssertFailure(processPath, new TestFailure(processPath, reason));
		}
		// Throw an exit process event to say this unittestprocess has finished
		throw new NavigationRequestInterrupt(reason, new ExitProcessEvent(this,this,reason));
	}

	/**
	 * @return the test results of the kernel session, created if not yet present
	 */
	protected TestResults getTestResults() {	
		IGtEvaluatorClient kernelSession = getKernelSession();
		TestResults testResults = kernelSession.getTestResultsObject();
		// Created on first use, so every caller gets a non-null results object for this kernel
		// session.
		if(testResults==null) {
			kernelSession.newTestResultsObject();
			testResults = kernelSession.getTestResultsObject();
		}
		return testResults;
	}

	private IGtEvaluatorClient getKernelSession(){
		IEcmascriptInterpreter gte = getGtEvaluator();
		return gte.getKernelSession();
	}
	
	/* (non-Javadoc)
	 * @see FESI.Data.ESObject#callInstanceBuiltInMethod(FESI.Interpreter.Evaluator, FESI.Data.ESObject, java.lang.String, int, FESI.Data.ESValue[])
	 */
	@Override
	public ESValue callInstanceBuiltInMethod(Evaluator evaluator, ESObject thisObject, String methodName, int index, ESValue[] args) throws EcmaScriptException {
		// Unit test functions are tried before the inherited built-ins; only a null result,
		// meaning no match, reaches super.
		ESValue retval = callInstanceBuiltInMethod(methodName, index, args);
		if(retval == null) {
			retval = super.callInstanceBuiltInMethod(evaluator, thisObject, methodName, index, args);
		}
		return retval;
	}
	
	/**
	 * Method resolution. We need to look for the following unit test functions and call them if found:
	 * assert, assertObject, assertNotObject, assertEquals, assertNotEquals, assertNull, assertNotNull, assertTrue,
	 * assertFalse, assertUndefined, assertNotUndefined, assertNullOrUndefined, assertNotNullOrUndefined, fail.
	 * If none of them matches, null is returned so the request can be passed up to the superclass.
	 * @param methodName name of method to be called
	 * @param index hashcode for method name
	 * @param args arguments to be passed to the method call
	 * @return ESValue with return value of the method called, or null if the method is not a unit test function
	 * @throws EcmaScriptException
	 */
	protected ESValue callInstanceBuiltInMethod (String methodName, int index, ESValue[] args) throws EcmaScriptException{
		ESValue retval = ESNull.theNull;
		// The cheap hash index is compared first and the name second, so a hash match on another
		// name does not run an assertion. A matched unit test function returns ESNull; an
		// unmatched name returns null so that the public overload hands the call to the
		// superclass.
		if (index == UnitTestProcess.esIMassertHash && methodName.equals("assert")) {
			// Each unit test function is checked first, so inside onExit the call ends the process
			// before any argument is evaluated.
			checkNotInOnExit();
			evaluateAssertion(args);
		}else if(index == UnitTestProcess.esIMassertEqualsHash && methodName.equals("assertEquals")) {
			checkNotInOnExit();
			assertEquals(args);
		}else if(index == UnitTestProcess.esIMfailHash && methodName.equals("fail")) {
			checkNotInOnExit();
			fail(args);
		}else if(index == UnitTestProcess.esIMassertNotEqualsHash && methodName.equals("assertNotEquals")) {
			checkNotInOnExit();
			assertNotEquals(args);
		}else if(index == UnitTestProcess.esIMassertNullHash && methodName.equals("assertNull")) {
			checkNotInOnExit();
			assertNull(args);
		}else if(index == UnitTestProcess.esIMassertNotNullHash && methodName.equals("assertNotNull")) {
			checkNotInOnExit();
			assertNotNull(args);
		}else if(index == UnitTestProcess.esIMassertTrueHash && methodName.equals("assertTrue")) {
			checkNotInOnExit();
			evaluateAssertion(args);
		}else if(index == UnitTestProcess.esIMassertFalseHash && methodName.equals("assertFalse")) {
			checkNotInOnExit();
			assertFalse(args);
		}else if(index == UnitTestProcess.esIMassertUndefinedHash && methodName.equals("assertUndefined")) {
			checkNotInOnExit();
			assertUndefined(args);
		}else if(index == UnitTestProcess.esIMassertNotUndefinedHash && methodName.equals("assertNotUndefined")) {
			checkNotInOnExit();
			assertNotUndefined(args);
		}else if(index == UnitTestProcess.esIMassertNullOrUndefinedHash && methodName.equals("assertNullOrUndefined")) {
			checkNotInOnExit();
			assertNullOrUndefined(args);
		}else if(index == UnitTestProcess.esIMassertNotNullOrUndefinedHash && methodName.equals("assertNotNullOrUndefined")) {
			checkNotInOnExit();
			assertNotNullOrUndefined(args);
		}else if(index == UnitTestProcess.esIMassertObjectHash && methodName.equals("assertObject")) {
			checkNotInOnExit();
			assertObject(args);
		}else if(index == UnitTestProcess.esIMassertNotObjectHash && methodName.equals("assertNotObject")) {
			checkNotInOnExit();
			assertNotObject(args);
		}else {
			retval = null;
		}
		return retval;
	}

	/**
	 * Check that this call is not in an onExit procedure, throws a TestFail exception if it is.
	 */
	void checkNotInOnExit() {
		if(this.onExitEntered) {
			handleTestFail("Functions specific to unit test processes are not allowed in onExit procedures",true);
		}
	}
	
	/**
	 * Evaluate the assertion that the value passed in is false
	 * @param arguments, containing values to be tested as being false and an optional reason string for failure
	 * @throws EcmaScriptException
	 */
	private void assertFalse(ESValue[] arguments) throws EcmaScriptException {
		ArgumentConvert.checkNumberOfArguments(arguments, 1, 2);
		// Mirror of evaluateAssertion: a value that converts to true is the failure case.
		if(arguments[0].booleanValue()) {
			String reason = "";
			if (arguments.length > 1) {
				reason = arguments[1].toString();
			}
			handleTestFail(reason, false);
		} else {
			// An assertFalse that's false is a successful assert
			handleAssertSuccess();
		}
		return;
	}

	/**
	 * Evaluate the assertion that the value passed in is not null
	 * @param arguments, containing values to be tested as being non-null and an optional reason string for failure
	 * @throws EcmaScriptException
	 */
	private void assertNotNull(ESValue[] arguments) throws EcmaScriptException {
		ArgumentConvert.checkNumberOfArguments(arguments, 1, 2);
		// Check that the first argument is not null
		if (arguments[0].equals(ESNull.theNull)) {
			handleTestFail(getSingleArgumentFailureMessage(arguments, "expected:'not null'"), false);
		} else {
			// Record that a successful assert of the arguments has occurred
			handleAssertSuccess();
		}
		return;
	}

	/**
	 * Evaluate the assertion that the value passed in is null
	 * @param arguments, containing values to be tested as being null and an optional reason string for failure
	 * @throws EcmaScriptException
	 */
	private void assertNull(ESValue[] arguments) throws EcmaScriptException {
		ArgumentConvert.checkNumberOfArguments(arguments, 1, 2);
		// Check that the first argument is null
		if (arguments[0].equals(ESNull.theNull)) {
			// Record that a successful assert of the arguments has occurred
			handleAssertSuccess();
		} else {
			String failMessage = getSingleArgumentFailureMessage(arguments, "expected: null");
			handleTestFail(failMessage, false);
		}
		return;
	}

	/**
	 * Evaluate the assertion that the value passed in is undefined
	 * @param arguments, containing values to be tested as being undefined and an optional reason string for failure
	 * @throws EcmaScriptException
	 */
	private void assertUndefined(ESValue[] arguments) throws EcmaScriptException {
		ArgumentConvert.checkNumberOfArguments(arguments, 1, 2);
		// Check that the first argument is undefined
		if (arguments[0].equals(ESUndefined.theUndefined)) {
			// Record that a successful assert of the arguments has occurred
			handleAssertSuccess();
		} else {
			String failMessage = getSingleArgumentFailureMessage(arguments, "expected: 'undefined'");
			handleTestFail(failMessage, false);
		}
		return;
	}

	/**
	 * Evaluate the assertion that the value passed in is not undefined
	 * @param arguments, containing values to be tested as not being undefined and an optional reason string for failure
	 * @throws EcmaScriptException
	 */
	private void assertNotUndefined(ESValue[] arguments) throws EcmaScriptException {
		ArgumentConvert.checkNumberOfArguments(arguments, 1, 2);
		// check that the first argument is not undefined
		if (arguments[0].equals(ESUndefined.theUndefined)) {
			String failMessage = getSingleArgumentFailureMessage(arguments, "expected:  not undefined");
			handleTestFail(failMessage, false);
		} else {
			// Record that a successful assert of the arguments has occurred
			handleAssertSuccess();
		}
		return;
	}

	/**
	 * Record an unconditional test failure, in the style of JUnit's fail().
	 * @param arguments an optional reason string for the failure
	 * @throws EcmaScriptException
	 */
	private void fail(ESValue[] arguments) throws EcmaScriptException {
		ArgumentConvert.checkNumberOfArguments(arguments, 0, 1);

		String reason = "";
		// A reason is taken only from a string argument; fail() and fail with a non-string
		// argument both record an empty reason.
		if(arguments.length > 0 && arguments[0] != null && arguments[0].isStringValue()) {
			reason = arguments[0].toString();
		}
		handleTestFail(reason, false);
	}

	/**
	 * Evaluate the assertion that two values are the same
	 * @param arguments values to be compared for equality
	 * @throws EcmaScriptException
	 */
	private void assertEquals(ESValue[] arguments) throws EcmaScriptException{
		ArgumentConvert.checkNumberOfArguments(arguments, 2, 3);
		// Compared with Java equals on the ESValue objects, not with script == conversion.
		if(arguments[0].equals(arguments[1])) {
			// The two arguments are the same, so this is a successful assert
			handleAssertSuccess();
		} else {
			// Build a reason string for the test fail
			String failMessage = getEqualsFailureMessage(arguments, "expected:'");
			// The position is added only when the expected value is an ESString; the actual value
			// is compared through its toString. Example: expected "abc", actual "abd" gives "
			// Differ at position 2".
			if(arguments[0] instanceof ESString) {
				// Record the position in the strings where the difference occurs
				int pos = getDiffPosition(arguments);
				failMessage += " Differ at position " + pos;
			}
			handleTestFail(failMessage, false);
		}
		return;
	}

	/**
	 * Get the position in the strings where the difference occurs
	 * @param arguments array containing two arguments being the expected string and the actual string
	 */
	private static int getDiffPosition(ESValue[] arguments){
      	String str1 = arguments[0].toString();
    	String str2 = arguments[1].toString();
    	// if no character differs, the difference starts where the expected string ends
    	int pos = str1.length();
    	for(int i = 0; i < str1.length(); i++){
    		if(str2.length() > i) {
    			if(str1.charAt(i) != str2.charAt(i)){
    				pos = i;
    				break;
    			}
    		} else {
    			// the reference string is longer than the string being compared
    			pos = i;
    			break;
    		}
    	}
    	return pos;
	}

	/**
	 * Evaluate the assertion that a value is null or undefined
	 * @param arguments the value to check and an optional reason string for failure
	 * @throws EcmaScriptException
	 */
	private void assertNullOrUndefined(ESValue[] arguments) throws EcmaScriptException{
		ArgumentConvert.checkNumberOfArguments(arguments, 1, 2);
		if(isNullOrUndefined(arguments[0])) {
			// The argument is either null or undefined - so this is a successful test
			handleAssertSuccess();
		} else {
			String failMessage = getSingleArgumentFailureMessage(arguments, "expected 'null' or 'undefined'");
			handleTestFail(failMessage, false);
		}
	}

	/**
	 * Evaluate the assertion that a value is not null or undefined
	 * @param arguments the value to check and an optional reason string for failure
	 * @throws EcmaScriptException
	 */
	private void assertNotNullOrUndefined(ESValue[] arguments) throws EcmaScriptException{
		ArgumentConvert.checkNumberOfArguments(arguments, 1, 2);
		if(isNullOrUndefined(arguments[0])) {
			// The argument is either null or undefined - this is a failed assert
			String failMessage = getSingleArgumentFailureMessage(arguments, "expected 'not null' or 'not undefined'");
			handleTestFail(failMessage, false);
		} else {
			// The argument is neither null nor undefined - this is a successful assert
			handleAssertSuccess();
		}
	}

	private static boolean isNullOrUndefined(ESValue arg) {
		// Either the null or the undefined singleton counts, compared with equals.
		return ESNull.theNull.equals(arg) || ESUndefined.theUndefined.equals(arg);
	}

	private static String getEqualsFailureMessage(ESValue[] arguments, String assertionType) {
		String failMessage = getFailureMessage(arguments, 2);
		// Example: assertEquals("abc", "abd", "msg") gives "msg", a newline, then "expected:'abc'
		// but was:'abd'". Both values pass through StringCEscape.escapeWhiteSpace.
		failMessage += assertionType + StringCEscape.escapeWhiteSpace(arguments[0].toString()) + "' but was:'" + StringCEscape.escapeWhiteSpace(arguments[1].toString()) + "'";
		return failMessage;
	}

	private static String getSingleArgumentFailureMessage(ESValue[] arguments, String assertionType) {
		String failMessage = getFailureMessage(arguments, 1);
		failMessage += assertionType + " but was:'" + StringCEscape.escapeWhiteSpace(arguments[0].toString())  + "'";
		return failMessage;
	}

	/**
	 * messageIndex is the slot of the optional message: 1 for single-value asserts, 2 for
	 * assertEquals and assertNotEquals. A missing or null message gives "". A present one is
	 * escaped and followed by a newline, so it sits on its own line above the expectation.
	 */
	private static String getFailureMessage(ESValue[] arguments, int messageIndex) {
		String failMessage = null;
		if (arguments.length > messageIndex && arguments[messageIndex] != null) {
			failMessage = StringCEscape.escapeWhiteSpace(arguments[messageIndex].toString());
		}

		if (failMessage == null) {
			failMessage = "";
		} else {
			failMessage = failMessage + "\n";
		}
		return failMessage;
	}

	/**
	 * Evaluate the assertion that two values are not the same
	 * @param arguments values to be compared for inequality
	 * @throws EcmaScriptException
	 */
	private void assertNotEquals(ESValue[] arguments) throws EcmaScriptException{
		ArgumentConvert.checkNumberOfArguments(arguments, 2, 3);
		if(arguments[0].equals(arguments[1])) {
			// The two arguments are the same, so test this has failed
			String failMessage = getEqualsFailureMessage(arguments, "expected not equals:'");
			handleTestFail(failMessage, false);
		} else {
			// The two arguments are different, so this is a successful assert
			handleAssertSuccess();
		}
		return;
	}

	/**
	 * Evaluate the assertion that the argument passed in is a ESObject
	 * @param arguments, containing values to be tested as being an ESObject and an optional reason string for failure
	 * @throws EcmaScriptException
	 */
	private void assertObject(ESValue[] arguments) throws EcmaScriptException{
		ArgumentConvert.checkNumberOfArguments(arguments, 1, 2);
		if(isESObject(arguments[0])) {
			// the argument is an object, so this is a successful assert
			handleAssertSuccess();
		}else {
			String failMessage = getSingleArgumentFailureMessage(arguments, "expected an object");
			handleTestFail(failMessage, false);
		}		
	}

	/**
	 * Evaluate the assertion that the argument passed in is not a ESObject
	 * @param arguments, containing a value to be tested as not being an ESObject and an optional reason string for failure
	 * @throws EcmaScriptException
	 */
	private void assertNotObject(ESValue[] arguments) throws EcmaScriptException{
		ArgumentConvert.checkNumberOfArguments(arguments, 1, 2);
		if(isESObject(arguments[0])) {
			// The argument is an ESobject, so test this has failed
			String failMessage = getSingleArgumentFailureMessage(arguments, "expected not an object");
			handleTestFail(failMessage, false);
		}else {
			// The argument isn't an ESObject, so this is a successful assert
			handleAssertSuccess();
		}		
	}

	private static boolean isESObject(ESValue arg) {
		// Decided by Java type alone, so null and undefined are not objects here.
		return arg instanceof ESObject;
	}

	/**
	 * Overload onUncaughtException. When this is called, this means that a process has bubbled up to the top of the stack 
	 * and no Catch handler has been found. We want to:
	 * a) report it as a test failure
	 * b) end the unit test process
	 */
	public void onUncaughtException(IESException exceptionCurrentlyBeingThrown) throws EcmaScriptException {
		// The superclass handling runs first. The exception is then recorded as an error, not an
		// assertion failure, and handleTestFail ends the process.
		super.onUncaughtException(exceptionCurrentlyBeingThrown);

		String failReason = "UnitTest failed due to an uncaught " + exceptionCurrentlyBeingThrown.getName() + " : " + exceptionCurrentlyBeingThrown.getErrorMessage();
		failReason = failReason + "\n" + exceptionCurrentlyBeingThrown.getFESITraceString();
		handleTestFail(failReason, true);
	}

	@Override
	public ProcessDefinition resolveReference(ProcessDefinitionReference childDefinitionReference) {
		// This process resolves no child references: null is returned for every reference.
		return null;
	}

	/**
	 * A custom start node for a unit test process, linking the test processes to run
	 * one after the other. This start node will take the place of
	 * the default one for a unittestprocess.
	 */
	class UnitTestStartNode extends com.norlabex.common.bpd.base.StartNode {
		/**
		 * serialVersionUID
		 */
		private static final long serialVersionUID = -8296445906341275149L;
		/**
		 * Holds the ProcessDefinitions to run, in order; it is filled by one of the loadProcesses
		 * methods before createTransitions runs.
		 */
		private java.util.List loadedProcesses;

		/**
		 * Constructor for the start node. Here we do the actual work of retrieving valid test processes
		 * from the target package.
		 * 
		 * @param targetPackage
		 *            the name of the target package from which we will try to retrieve process definition objects
		 * @throws EcmaScriptException
		 *             If we cannot retrieve any valid test processes from the package, or cannot determine the
		 *             event capabilities of the contained processes
		 */
		public UnitTestStartNode(String targetPackage) throws EcmaScriptException {
			// The owner is set before any transition or end node is built, so the nodes created
			// below belong to this process's definition.
			setOwner(UnitTestProcessPrototype.this.getProcessDefinition());
			try {
				loadProcesses(targetPackage);
				// An empty package is an error, reported by internalConstructor as a failure of
				// this process.
				if (loadedProcesses.isEmpty()) {
					throw new EcmaScriptException("No test processes found in target package");
				}
				createTransitions();
			} catch (GTRepositoryException ex) {
				throw new EcmaScriptException("Failed to load test processes from target package", ex);
			} catch (GtBpdContentException gbce) {
				throw new EcmaScriptException("Cannot set the event capabilities of the processes in the target package", gbce);
			}
		}

		/**
		 * Constructor for the start node. Here we do the actual work of retrieving valid test processes
		 * from the supplied list of process names.
		 * 
		 * @param testProcesses
		 *            the names of the test processes to retrieve
		 * @param testResults
		 *            the test results to which processes that cannot be found are reported
		 * @throws EcmaScriptException
		 *             If we cannot retrieve any valid test processes, or cannot determine the event capabilities
		 *             of the contained processes
		 */
		public UnitTestStartNode(List<String> testProcesses, TestResults testResults) throws EcmaScriptException {
			setOwner(UnitTestProcessPrototype.this.getProcessDefinition());
			try {
				// Names that cannot be found are reported one by one in loadProcesses. Only when
				// none are found does the constructor throw.
				loadProcesses(testProcesses, testResults);
				if (loadedProcesses.isEmpty()) {
					throw new EcmaScriptException("No test processes found in target package");
				}
				createTransitions();
			} catch (GtBpdContentException gbce) {
				throw new EcmaScriptException("Cannot set the event capabilities of the processes in the target package", gbce);
			}
		}
		
		/**
		 * Uses the evaluator to look up the childName relative to a supplied parent
		 * process
		 * 
		 * @param process
		 *            the parent process from which to search
		 * @param childName
		 *            the name of the target process
		 * @return a processDefinition object referenced by childName relative to the supplied process object, or null
		 *         if we cannot lookup that child
		 */
		private ProcessDefinition findProcess(ProcessDefinition process, String childName) {
			GtEvaluator eval = (GtEvaluator) UnitTestProcessPrototype.this.getEvaluator();
			TypeDefinition td = eval.lookupProcess(childName, process);
			if (td == null) {
				ShipsLog.out.asError("Could not find process " + childName);
				return null;
			}
			// A name that resolves to a type other than a process definition gives null without a
			// log entry.
			if (!(td instanceof ProcessDefinition)) {
				return null;
			}
			return (ProcessDefinition) td;
		}

		void loadProcesses(String targetPackage) throws GTRepositoryException {
			loadedProcesses = new ArrayList();
			String targetPackageAddress = com.norlabex.bpd.runtime.IncrementalLoader.getRepositoryAddress(targetPackage);
			// Runs before the listing, so a missing package is reported as a
			// GTRepositoryException, which the constructor wraps.
			checkTargetPackageExists(targetPackageAddress);
			List listing = com.norlabex.repository.init.RepositoryInitialiser.getInstance().getListing(targetPackageAddress);
			for (int i = 0; i < listing.size(); i++) {
				RepositoryEntry entry = (RepositoryEntry) listing.get(i);
				// Only .xml entries are tried. An entry that does not resolve to a
				// ProcessDefinition is skipped; findProcess logs it only when nothing is found.
				if ("xml".equalsIgnoreCase(entry.getExtension())) {
					// an xml file could be a processDefinition
					String processName = targetPackage + "." + entry.getName();
					// Example: package "a.b" with entry "sub/T" gives "a.b.sub.T".
					processName = processName.replace('/', '.');
					com.norlabex.common.bpd.base.ProcessDefinition childDefinition = findProcess(UnitTestProcessPrototype.this.getProcessDefinition(), processName);
					if (childDefinition != null) {
						loadedProcesses.add(childDefinition);
					}
				}
			}
		}

		void loadProcesses(List<String> testProcesses, TestResults testResults) {
			loadedProcesses = new ArrayList();

			for (String processName : testProcesses) {
				processName = processName.replace('/', '.');

				ProcessDefinition childDefinition = findProcess(UnitTestProcessPrototype.this.getProcessDefinition(), processName);
				if (childDefinition != null) {
					loadedProcesses.add(childDefinition);
				} else {
					// The missing process is added to the results as its own entry, with an error,
					// so it shows up in the results even though it never runs.
					testResults.addTestProcess(processName);
					testResults.addError(processName, new TestFailure(processName, "Could not find test process " + processName));
				}
			}
			
		}

		private void checkTargetPackageExists(String targetPackage) throws GTRepositoryException {
			// The result is not kept; the call matters only for the GTRepositoryException it may
			// throw.
			RepositoryInitialiser.getInstance().getObject(targetPackage);
		}

		/**
		 * Creates a number of child processes, from a set of loadedProcesses, and registered transitions between
		 * them, so that each test process is followed by the next one and the last one by an end node.
		 * 
		 * @throws GtBpdContentException
		 */
		void createTransitions() throws GtBpdContentException {
			ChildProcess previousChildProcess = null;

			if (loadedProcesses != null && loadedProcesses.size() > 0) {
				for (int i = 0; i < loadedProcesses.size(); i++) {
					// The first child is created here, so the last-process and next-process
					// branches below always have a previousChildProcess.
					if (i == 0) {
						Transition trans = new Transition();
						StartNodeReference snr = new StartNodeReference();
						snr.setObject(this);
						trans.setFromProcess(snr);
						previousChildProcess = new ChildProcess();
						previousChildProcess.setName("test0");
						ProcessDefinitionReference pdr = new ProcessDefinitionReference();
						pdr.setName(((ProcessDefinition) loadedProcesses.get(i)).getLogicalUrl());
						pdr.setObject(loadedProcesses.get(0));
						previousChildProcess.setProcessDefinition(pdr);

						ToNode toNode = new ToNode();
						toNode.setObject(previousChildProcess);
						trans.setToProcess(toNode);
						addTransition(trans);

						setEventCapabilities(previousChildProcess, (ProcessDefinition) loadedProcesses.get(i));
					}

					if (i == loadedProcesses.size() - 1) { // we are on the last process
						// set an exit transition from the previous child process here
						Transition trans = new Transition();
						FromNode ptrFromNode = new FromNode();
						ptrFromNode.setObject(previousChildProcess);
						trans.setFromProcess(ptrFromNode);

						EndNodeReference enr = new EndNodeReference();
						EndNode en = new EndNode();
						en.setOwner(UnitTestProcessPrototype.this.getProcessDefinition());
						enr.setObject(en);
						trans.setToProcess(enr);

						// Each outgoing transition is added both to the child it leaves and to
						// this start node.
						previousChildProcess.addTransition(trans);
						addTransition(trans);
					} else {
						Transition trans = new Transition();
						FromNode ptrFromNode = new FromNode();
						ptrFromNode.setObject(previousChildProcess);
						trans.setFromProcess(ptrFromNode);
						previousChildProcess.addTransition(trans);

						previousChildProcess = new ChildProcess();
						// Child names follow list order, "test" plus the index, so each name is
						// unique within this suite.
						previousChildProcess.setName("test" + (i + 1));
						ProcessDefinitionReference pdr = new ProcessDefinitionReference();
						pdr.setName(((ProcessDefinition) loadedProcesses.get(i + 1)).getLogicalUrl());
						pdr.setObject(loadedProcesses.get(i + 1));
						previousChildProcess.setProcessDefinition(pdr);

						ToNode ptrToNode = new ToNode();
						ptrToNode.setObject(previousChildProcess);
						trans.setToProcess(ptrToNode);
						addTransition(trans);

						setEventCapabilities(previousChildProcess, (ProcessDefinition) loadedProcesses.get(i + 1));
					}
				} // for each process
			} else { // if no test cases were found we create a start node directly linked to
						// an end node.
				Transition trans = new Transition();
				StartNodeReference snr = new StartNodeReference();
				snr.setObject(this);
				trans.setFromProcess(snr);

				EndNodeReference enr = new EndNodeReference();
				EndNode en = new EndNode();
				en.setOwner(UnitTestProcessPrototype.this.getProcessDefinition());
				enr.setObject(en);
				trans.setToProcess(enr);
				addTransition(trans);
			}
		}

		/**
		 * Use the transition capabilities of the ProcessDefinition and the child process to work out the event
		 * capabilities of the child process.
		 * 
		 * @param childProcess
		 *            the child process on which we will set the event capabilities.
		 * @param processDef
		 *            the processDefinition to which the child process points
		 * @throws GtBpdContentException
		 *             if we cannot resolve an event definition used in a transition
		 */
		void setEventCapabilities(ChildProcess childProcess, ProcessDefinition processDef) throws GtBpdContentException {
			ProcessDefinition childPD = childProcess.getProcessDefinition().getProcessDefinition();
			// Validated before reading the event handlers, so the handler array comes from a
			// validated definition.
			Locator.getInstance().validateDefinition(childPD);
			// loop through the event handlers of the child
			EventHandler[] ehArray = childPD.getEventHandlers();
			for (int i = 0; i < ehArray.length; i++) {
				ProcessDefinitionInitialiser.addEventCapability(childProcess, ehArray[i].getEventType().getEventDefinition());
			}
			// loop through the transitions of the child process

			Transition[] trArray = childProcess.getTransitions();
			if (trArray != null) {
				for (int i = 0; i < trArray.length; i++) {
					// Only transitions that carry an event type add a capability, after the event
					// reference has been resolved against processDef.
					if ((trArray[i].getEventType()) != null) {
						initializeEventReference(trArray[i].getEventType(), processDef);
						ProcessDefinitionInitialiser.addEventCapability(childProcess, trArray[i].getEventType().getEventDefinition());
					}
				}
			}

		}

		/**
		 * Initialises an event reference for a transition.
		 * 
		 * @param edr
		 *            the reference of the event to initialise
		 * @param obj
		 *            the (nearest) parent definition through which we find the event
		 * @throws GtBpdContentException
		 *             If the event cannot be found, or does not correctly point to an EventDefinition
		 */
		void initializeEventReference(EventDefinitionReference edr, ObjectDefinition obj) throws GtBpdContentException {
			// A null reference is left as it is; only non-null references are resolved.
			if (Initialiser.nonNullReference(edr)) {
				Object ed = Locator.getInstance().resolveEventDefinitionReference(edr, obj);
				if (ed == null) {
					// Not found. Presume it is a "kernel event" (ie contained in the
					// events kernel package)
					com.norlabex.common.bpd.base.KernelPackage eventsPackage = com.norlabex.bpd.runtime.BusinessProcess.getBusinessProcess().getEventsPackage();
					ed = Locator.getInstance().findInPackage(eventsPackage, edr.getName());
				}
				if (ed == null) {
					throw new GtBpdContentException("Could not find event definition " + edr.getName(), null);
				}
				// The target must be an EventDefinition; anything else fails here rather than when
				// the event is used.
				if (!(ed instanceof com.norlabex.common.bpd.base.EventDefinition)) {
					throw new GtBpdContentException("Type named " + edr.getName() + " incorrectly referenced as an EventDefinition", null);
				}
				edr.setObject(ed);
			}
		}
	}
}
