/*
 * Runs a test suite session from the command line and prints a plain-text report to standard
 * output. main passes its third argument to the constructor. The constructor builds a handler from
 * system properties, creates a universal controller and initialises it with values from
 * buildInitialValues. It then starts the session and prints the totals followed by per-process
 * details. Once initialise has succeeded the controller is always cleaned up, and any Exception is
 * printed rather than rethrown.
 */
package com.norlabex.testSuite;

import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.initialisation.ProcEngEJBInitVals;
import com.norlabex.common.comms.testSuite.TestFailure;
import com.norlabex.common.comms.testSuite.TestResults;
import com.norlabex.j2ee.comms.Handler;
import com.norlabex.j2ee.comms.UniversalControllerFactory;
import com.norlabex.j2ee.comms.V7Handler;

import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServlet;

public class StandAloneUnitTestSuite extends HttpServlet {
    private static final long serialVersionUID = -5598381359481971732L;

    public StandAloneUnitTestSuite(String initialProcess) {
        // A null process makes the object a no-op: nothing is started or printed.
        if (initialProcess == null)
            return;

        try {
            Handler handler = V7Handler.getFromSystemProperties("TestProcessKernel");
            IUniversalController universalController = UniversalControllerFactory
                            .createController("StandAlone Tests", handler);

            ProcEngEJBInitVals initVals = buildInitialValues(initialProcess);
            universalController.initialise(initVals);
            // Nested try so cleanUp runs even if the session or the report printing throws. If
            // creating or initialising the controller fails, the outer catch runs without cleanUp.
            try {
            TestResults results = universalController.startTestSuiteSession(null);

            System.out.println("===================================================");
            System.out.println("Test Suite Summary");
            System.out.println("===================================================");
            // Null results print only the summary banner, with no totals or details.
            if (results != null) {
                System.out.println("Unit Test Processes: "
                        + results.getTotalNumberOfTestProcesses());
                System.out.println("Assertions: " + results.getTotalNumberOfAssertions());
                System.out.println("Assertions Executed: "
                        + results.getTotalNumberOfAssertionsExecuted());
                System.out.println("Assertions Succeeded: "
                        + results.getTotalNumberOfAssertionsSucceeded());
                System.out.println("Assertions Failed: "
                        + results.getTotalNumberOfAssertionsFailed());
                System.out.println("===================================================");
                System.out.println();
                System.out.println("===================================================");
                System.out.println("Test Details");
                System.out.println("===================================================");
                Iterator iterateTestProcesses = results.getTestProcesses();
                while (iterateTestProcesses.hasNext()) {
                    final String testProcess = iterateTestProcesses.next().toString();
                    final int numberOfAssertions = results.getNumberOfAssertions(testProcess);
                    final int numberOfAssertionsExecuted = results.getNumberOfAssertionsExecuted(testProcess);
                    final int numberOfAssertionsSucceeded = results.getNumberOfAssertionsSucceeded(testProcess);
                    final int numberOfAssertionsFailed = results.getNumberOfAssertionsFailed(testProcess);

                    System.out.println();
                    System.out.println("===================================================");
                    System.out.print("UnitTestProcess: " + testProcess);
                    // A pass requires every declared assertion to be executed and none to fail;
                    // errors are not considered. E.g. 3 declared, 3 executed, 0 failed prints TEST
                    // PASSED - 3 tests succeeded, and 0 declared with 0 executed also passes.
                    if (numberOfAssertions == numberOfAssertionsExecuted
                                && numberOfAssertionsFailed == 0) {
                        System.out.println(" : TEST PASSED - " + numberOfAssertions
                                        + " tests succeeded");
                    } else {
                        System.out.println(": TEST FAILED");
                        System.out.println("Assertions: " + numberOfAssertions);
                        System.out.println("Assertions Executed: " + numberOfAssertionsExecuted);
                        System.out.println("Assertions Succeeded: "
                                        + numberOfAssertionsSucceeded);
                        System.out.println("Assertions Failed: " + numberOfAssertionsFailed);
                        if (numberOfAssertionsFailed > 0) {
                            System.out.println("Failure Details: " + numberOfAssertionsFailed);
                            List testFailures = results.getTestFailures(testProcess);
                            // One reason is read per failed assertion, by index into this
                            // process's failure list.
                            for (int i = 0; i < numberOfAssertionsFailed; i++) {
                                System.out.println("Reason: "
                                        + ((TestFailure) testFailures.get(i)).getReason());
                            }
                        }
                    }
                    System.out.println("===================================================");

                }
            }
            } finally {
                universalController.cleanUp();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the session user name, a new TestSuiteAgent as the agent and the process the session
     * starts with.
     */
    private ProcEngEJBInitVals buildInitialValues(String initialProcess) {
        ProcEngEJBInitVals initVals = new ProcEngEJBInitVals();

        ProcEngEJBInitVals.KernelSessInitVals kernelVals = initVals.getKernelSessVals();

        kernelVals.username = "TestSession";

        ProcEngEJBInitVals.EJBInitVals ejbVals = initVals.getEjbInitVals();
        ejbVals.agent = new TestSuiteAgent();

        ejbVals.initialProcess = initialProcess;
        return initVals;
    }

    public String getServletInfo() {
        return "TestSuite Acceptor - Example Vendor (c) 2003";
    }

    public static void main(String[] args) {
        // Only the third argument is used; the first two are ignored.
        String initialProcess = args[2];
        new StandAloneUnitTestSuite(initialProcess);
    }

}
