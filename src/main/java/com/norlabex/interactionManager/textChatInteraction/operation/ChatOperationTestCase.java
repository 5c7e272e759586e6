/*
 * Shared jMock fixture for the operation tests. setUp builds a chat interaction whose connection
 * data carries the id "chatID", plus mocks for the controller, the wrapper and the manager. The
 * manager stubs report a valid state and hand out the wrapper mock for that id, so
 * performOperation reaches the subclass action. The wrapper mock gets no stubs here, so each test
 * states which wrapper calls it expects.
 */
package com.norlabex.interactionManager.textChatInteraction.operation;

import com.norlabex.interactionManager.IChannelProviderController;
import com.norlabex.interactionManager.ITextChatChannelProviderInterface;
import com.norlabex.interactionManager.textChatInteraction.ITextChatInteractionManager;
import com.norlabex.interactionManager.textChatInteraction.ITextChatInteractionWrapper;
import com.norlabex.interactionManager.textChatInteraction.TextChatData;
import com.norlabex.interactionManager.textChatInteraction.TextChatInteraction;

import org.jmock.Mock;
import org.jmock.MockObjectTestCase;

public class ChatOperationTestCase extends MockObjectTestCase {
    protected Mock mockWrapper;
    protected TextChatInteraction textChatInteraction;
    protected Mock mockTextChatInteractionManager;
    protected Mock mockController;

    @Override
    protected void setUp() throws Exception {
        super.setUp();

        String chatID = "chatID";

        mockController = mock(IChannelProviderController.class);
        mockController.stubs();

        TextChatData data = new TextChatData("INBOUND_TEXTCHAT");
        data.setTextChatId(chatID);

        Mock mockChannelProviderInterface = mock(ITextChatChannelProviderInterface.class);
        textChatInteraction = new TextChatInteraction((ITextChatChannelProviderInterface) mockChannelProviderInterface.proxy(), null);
        textChatInteraction.setConnectionData(data);

        mockWrapper = mock(ITextChatInteractionWrapper.class);
        mockTextChatInteractionManager = mock(ITextChatInteractionManager.class);

        mockTextChatInteractionManager.stubs().method("isStateValid").will(returnValue(true));

        // Matched only for the argument "chatID"; a lookup with any other id has no stub to answer
        // it.
        mockTextChatInteractionManager.stubs().method("getTextChatInteractionWrapper")
                .with(eq(chatID))
                .will(returnValue(mockWrapper.proxy()));

        // Allows the wrapper removal made by the drop and mark-work-done operations without making
        // it a required expectation.
        mockTextChatInteractionManager.stubs().method("removeTextChatInteractionWrapper")
                .with(eq(chatID));

    }
}
