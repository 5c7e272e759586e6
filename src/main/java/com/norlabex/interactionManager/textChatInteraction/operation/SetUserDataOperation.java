/*
 * Builds a map of user data from a list of name-value strings and sets it on the chat's wrapper,
 * creating the wrapper first when the manager has none for the chat id. Each string is parsed by
 * NameValuePair with "" as its second argument, and a later entry with the same name replaces an
 * earlier one in the map. The built map is kept in a field so that the success and failure log
 * lines can show it. Both events go to the "TEXTCHAT" channel.
 */
package com.norlabex.interactionManager.textChatInteraction.operation;

import com.norlabex.common.interfaces.ILog;
import com.norlabex.interactionManager.IChannelProviderController;
import com.norlabex.interactionManager.NameValuePair;
import com.norlabex.interactionManager.textChatInteraction.ITextChatInteractionManager;
import com.norlabex.interactionManager.textChatInteraction.ITextChatInteractionWrapper;
import com.norlabex.interactionManager.textChatInteraction.TextChatInteraction;
import com.norlabex.interactionManager.textChatInteraction.TextChatInteractionException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetUserDataOperation extends BaseTextChatInteractionOperation<ITextChatInteractionWrapper> {
    private static final String FAILED_TO_SET_USER_DATA = "Failed to set User Data";
    private List<String> nameValuePairList;
    /**
     * Null until the action runs, so when the state check fails the failure log prints "null" for
     * the values.
     */
    private Map<String, String> result;

    public SetUserDataOperation(List<String> nameValuePairList, ITextChatInteractionManager textChatInteractionManager,
                                IChannelProviderController controller,
                                TextChatInteraction textChatInteraction, ILog log) {
        super(textChatInteractionManager, controller, textChatInteraction, log);

        this.nameValuePairList = nameValuePairList;
    }

    protected void logFailure() {
        log.asError("Failed to set User Data for chat '" + getTextChatId() + "' with values '" + result + "'");
    }

    protected void logSuccess() {
        log.asDebug("User Data set for chat '" + getTextChatId() + "' with values '" + result + "'");
    }

    @Override
    protected void performTextChatInteractionOperation(ITextChatInteractionWrapper interactionWrapper)
            throws TextChatInteractionException {
        // A fresh map on each run, so running performOperation again does not carry entries over
        // from an earlier list.
        result = new HashMap<>();

        for (String nvpString : nameValuePairList) {
            NameValuePair nvp = new NameValuePair(nvpString, "");
            // HashMap.put keeps the last value for a repeated name: the list ["a=1", "a=2"], if
            // NameValuePair splits on "=", yields a single entry with the value 2.
            result.put(nvp.getName(), nvp.getValue());
        }

        interactionWrapper.setUserData(result);
    }

    @Override
    protected ITextChatInteractionWrapper getTextChatInteractionWrapper() {
        ITextChatInteractionWrapper textChatInteractionWrapper = super.getTextChatInteractionWrapper();

        if (textChatInteractionWrapper == null) {
            // The manager creates the wrapper from the chat id and the interaction, so setting
            // user data does not require a wrapper to exist beforehand.
            textChatInteractionWrapper = textChatInteractionManager.createTextChatInteractionWrapper(getTextChatId(), textChatInteraction);
        }
        
        return textChatInteractionWrapper;
    }

    @Override
    protected void postFailureEvent(TextChatInteractionException e) {
        controller.postInteractionSetDataFailureEvent("TEXTCHAT", FAILED_TO_SET_USER_DATA);
    }

    @Override
    protected void postSuccessEvent() {
        controller.postInteractionSetDataSuccessEvent("TEXTCHAT", textChatInteraction);
    }
}
