/*
 * Abstract jMock test shared by the collaboration operations: a subclass supplies the operation
 * and its name, and the test runs the operation once.
 */
package com.norlabex.interactionManager.textChatInteraction.operation;

public abstract class AbstractCollaborationOperation extends ChatOperationTestCase {

    public void testCollaborationIsSent() throws Exception {
        // The expected method name is the prefix plus the name, so "Transfer" expects exactly one
        // singleStepTransfer call on the wrapper mock.
        mockWrapper.expects(once()).method("singleStep" + collaborationName());
        colloborationOperation().performOperation();
    }

    public abstract SingleStepCollaborationOperation colloborationOperation();

    public abstract String collaborationName();
}
