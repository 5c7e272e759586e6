/*
 * Base setup for jMock-driven script constructor tests. setUp builds a mocked security store, and
 * a mocked kernel session that returns it. It then creates a MockGtEvaluator that hands back that
 * session, a list prototype and a fixed modification number. Subclasses that override setUp must
 * call it before using these fields. assertThat checks a value against a jMock constraint.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNumber;

import com.norlabex.common.security.ISecurityStore;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

import org.jmock.Mock;
import org.jmock.MockObjectTestCase;
import org.jmock.core.Constraint;

/**
 * Parent class for all GT Constructor JUnit test cases.
 */
public abstract class GTConstructorTestCase extends MockObjectTestCase {
    // Paging values used for testing.
    public static final ESNumber PAGE = ESNumber.valueOf(1L);
    public static final ESNumber INVALID_PAGE = ESNumber.valueOf(0L);
    public static final ESNumber PAGE_SIZE = ESNumber.valueOf(10L);
    public static final ESNumber INVALID_PAGE_SIZE = ESNumber.valueOf(1L);


    protected Mock mockSecurityStore;
    protected MockGtEvaluator evaluator;
    protected Mock mockKernelSession;


    @Override
    public void setUp() {
        mockSecurityStore = mock(ISecurityStore.class);
        ISecurityStore securityStore = (ISecurityStore) mockSecurityStore.proxy();

        mockKernelSession = mock(IGtEvaluatorClient.class);
        // stubs() accepts any number of calls, including none, so tests that never ask for the
        // security store do not fail verification.
        mockKernelSession.stubs().method("getSecurityStore").will(returnValue(securityStore));
        mockKernelSession.stubs().method("getStackTrace").will(returnValue(""));
        IGtEvaluatorClient kernelSession = (IGtEvaluatorClient) mockKernelSession.proxy();
        evaluator = new MockGtEvaluator();
        evaluator.mockSetResult("getKernelSession", kernelSession);
        // The list prototype is built from the evaluator itself, so the evaluator has to be
        // created first.
        evaluator.mockSetResult("newGTList", new ListDefinitionPrototype(null, evaluator));
        evaluator.mockSetResult("getModificationNumber", 123);
    }


    /**
     * Asserts that something matches a constraint
     * 
     * @param actual the value to check
     * @param constraint the constraint the value must satisfy
     */
    public void assertThat(Object actual, Constraint constraint) {
        // On mismatch the failure reads, for example, "\nExpected: <constraint description>\n
        // got : 5\n".
        if (!constraint.eval(actual)) {
            StringBuffer message = new StringBuffer("\nExpected: ");
            constraint.describeTo(message);
            message.append("\n    got : ").append(actual).append('\n');
            fail(message.toString());
        }
    }

}
