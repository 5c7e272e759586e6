/*
 * Base for tests that need a GtEvaluator wired to a mocked kernel session and a mocked locator.
 * setUp builds the evaluator and the session stubs. A subclass must call getLocator before
 * createSimpleProcessDefinition or createProcessPrototype, since both add stubs to the mock that
 * getLocator creates. tearDown deletes the business process before the parent's teardown runs.
 */
package com.norlabex.pk.nav;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.bpd.runtime.EditDebugLocator;
import com.norlabex.common.bpd.base.ChildProcess;
import com.norlabex.common.bpd.base.ILocator;
import com.norlabex.common.bpd.base.KernelPackage;
import com.norlabex.common.bpd.base.PackageEntry;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.ProcessDefinitionReference;
import com.norlabex.common.util.testing.ReturnableParameterCatcher;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.MockGtEvaluator;
import com.norlabex.pk.ecmas.extensions.ProcessDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.ProcessEventContextTestCase;

import org.jmock.Mock;

public abstract class ProcessTreeDataZoneTestCase extends ProcessEventContextTestCase {

    /**
     * Replaced in each setUp with a MockGtEvaluator; the mocked session's getInterpreter returns
     * this same instance, so the session and the evaluator point at each other.
     */
    protected GtEvaluator evaluator;

    /**
     * Null until getLocator runs; each call replaces it, dropping stubs added to the previous
     * mock.
     */
    protected Mock mockLocator;

    public ProcessTreeDataZoneTestCase(String name) {

        super(name);
    }

    protected void setUp() throws Exception {

        super.setUp();

        Mock mockKernelSession = mock(IGtEvaluatorClient.class);

        IGtEvaluatorClient _kernelSession = (IGtEvaluatorClient) mockKernelSession.proxy();

        // mock evaluator that hands out the mocked kernel session
        evaluator = new MockGtEvaluator(false);
        mockKernelSession.stubs().method("metricLoggingEnabledAndInstantiated").will(returnValue(Boolean.FALSE));
        mockKernelSession.stubs().method("getInterpreter").will(returnValue(evaluator));
        ((MockGtEvaluator) evaluator).mockSetResult("getKernelSession", _kernelSession);

        // Every authorisation check passes, and the session ID is fixed at "12345".
        mockKernelSession.stubs().method("isAuthorised").will(returnValue(true));
        mockKernelSession.stubs().method("getSessionID").will(returnValue("12345"));
    }

    protected void tearDown() throws Exception {

        BusinessProcess.deleteBusinessProcess();
        super.tearDown();
    }

    protected ILocator getLocator() {

        mockLocator = mock(EditDebugLocator.class);
        // we stub the method to return the parameter, since it doesn't do
        // anything to the name
        stubMethodToReturnParameter("validateDefinition");
        // With these echo stubs, findQualified("a.b") returns "a.b" unchanged.
        stubMethodToReturnParameter("findQualified");
        // a null definition maps to the initial process
        mockLocator.stubs().method("getTypeDefinitionAddress").with(eq(null)).will(returnValue("initial.process"));

        return (ILocator) mockLocator.proxy();
    }

    private void stubMethodToReturnParameter(String string) {

        ReturnableParameterCatcher parameterCatcher = new ReturnableParameterCatcher();
        // The catcher serves as both the argument constraint and the stub, so it records whatever
        // argument arrives and returns that argument as the result.
        mockLocator.stubs().method(string).with(parameterCatcher).will(parameterCatcher);
    }

    // all this is at the higher level of what we're actually testing, in order
    // to build up the interpreter and then run with it
    protected ProcessDefinitionPrototype createProcessPrototype(String processName, GtEvaluator gtEvaluator)
            throws EcmaScriptException {

        ProcessDefinition definition = createSimpleProcessDefinition(processName);
        // For processName "Order" the definition maps to "Test.Order";
        // createSimpleProcessDefinition has already set this same mapping.
        mockLocator.stubs().method("getTypeDefinitionAddress").with(eq(definition)).will(
                returnValue("Test." + processName));
        return createProcessInstance(definition, gtEvaluator);
    }

    protected ProcessDefinition createSimpleProcessDefinition(String processName) {

        ProcessDefinition definition = new ProcessDefinition();
        definition.setName(processName);
        // The containing entry gets a freshly constructed KernelPackage, so the definition has a
        // package entry with a package object behind it.
        PackageEntry containingEntry = new PackageEntry();
        containingEntry.setKernelPackage(new KernelPackage());
        definition.setContainingEntry(containingEntry);
        mockLocator.stubs().method("getTypeDefinitionAddress").with(eq(definition)).will(
                returnValue("Test." + processName));
        return definition;
    }

    protected ChildProcess createChildProcess(ProcessDefinitionPrototype childProcessPrototype) {

        // The child process refers to the prototype's definition through a reference object rather
        // than holding the prototype itself.
        ProcessDefinitionReference childProcessDefinitionReference = new ProcessDefinitionReference();
        childProcessDefinitionReference.setObject(childProcessPrototype.getProcessDefinition());
        ChildProcess childProcess = new ChildProcess();
        childProcess.setProcessDefinition(childProcessDefinitionReference);
        return childProcess;
    }

}
