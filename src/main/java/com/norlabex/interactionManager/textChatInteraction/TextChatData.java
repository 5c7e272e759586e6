/*
 * Connection data for one text chat. It holds the chat ID, workgroup, transfer URL, name-clash
 * suffix and a set of independent status flags. The consult and agent-to-agent flags together
 * decide whether the chat counts as a customer chat. makePrototype exposes the instance to the
 * FESI script evaluator.
 */
package com.norlabex.interactionManager.textChatInteraction;

import FESI.Interpreter.Evaluator;

import com.norlabex.interactionManager.ConnectionData;
import com.norlabex.pk.ecmas.extensions.interactions.GTConnectionDataPrototype;
import com.norlabex.pk.ecmas.extensions.interactions.GTTextChatDataPrototype;

import org.jivesoftware.smack.util.StringUtils;

public class TextChatData extends ConnectionData {

    private static final long serialVersionUID = -1704438573916791691L;
    
    private String workgroupName;
    private String textChatId;
    private boolean maximumNumberOfInteractionsReached;
    private boolean droppedByOtherParty;
    /**
     * Both chat-kind flags start false, so a new instance counts as a customer chat until one is
     * set.
     */
    private boolean consultChat = false;
    /**
     * Stored separately from textChatId; nothing in this class links the two values.
     */
    private String customerTextChatId;
    
    private boolean agentToAgentChat = false;
    private String transferURL;
    private String nameClashSuffix;
    
    private boolean transferredChat = false;    
    
    public boolean isConsultChat() {
        return consultChat;
    }

    public boolean isAgentToAgentChat() {
        return agentToAgentChat;
    }
    
    /**
     * True only when neither flag is set. The setters are independent, so both flags can be true
     * at once.
     */
    public boolean isCustomerChat() {
        return !consultChat && !agentToAgentChat;
    }

    public void setConsultChat(boolean consultChat) {
        this.consultChat = consultChat;
    }

    public TextChatData(String type) {
        super(type);
    }
    
    public String getTextChatId() {
        
        return textChatId;
    }
    
    public String createTextChatId() {
        // Overwrites any existing ID with a new random 10-character string from Smack's
        // StringUtils. Uniqueness is not checked here.
        textChatId = StringUtils.randomString(10);
        return textChatId;
    }

    public String getCustomerTextChatId() {
        return customerTextChatId;
    }

    public String getWorkgroupName() {
        return workgroupName;
    }

    @Override
    public GTConnectionDataPrototype makePrototype(Evaluator ev) {
        // Returns the text-chat prototype bound to this instance instead of the generic
        // connection-data one.
        return new GTTextChatDataPrototype(ev, this);
    }
    
    public void setWorkgroupName(String workgroupName) {
        this.workgroupName = workgroupName;
    }

    public void setTextChatId(String textChatId) {
        this.textChatId = textChatId;
    }

    public void setCustomerTextChatId(String customerTextChatId) {
        this.customerTextChatId = customerTextChatId;
    }

    /**
     * @return the maximumNumberOfInteractionsReached
     */
    public boolean isMaximumNumberOfInteractionsReached() {
        return maximumNumberOfInteractionsReached;
    }

    /**
     * @param maximumNumberOfInteractionsReached the maximumNumberOfInteractionsReached to set
     */
    public void setMaximumNumberOfInteractionsReached(
            boolean maximumNumberOfInteractionsReached) {
        this.maximumNumberOfInteractionsReached = maximumNumberOfInteractionsReached;
    }
    
    @Override
    public String toString() {
        // Only the chat ID and workgroup appear here; the flags and other fields are left out.
        return "Chat ID: [" + textChatId + "] Workgroup: [" + workgroupName + "]";
    }

    public void setAgentToAgentChat(boolean agentToAgentChat) {
        this.agentToAgentChat = agentToAgentChat;
    }

    public void setTransferURL(String transferURL) {
        this.transferURL = transferURL;
    }
    
    public String getTransferURL() {
        return transferURL;
    }
    /**
     * Read-only flag: nothing in this class sets it except its setter, and no other field depends
     * on it.
     */
    public boolean isDroppedByOtherParty() {
        return droppedByOtherParty;
    }
    public void setDroppedByOtherParty(boolean droppedByOtherParty) {
        this.droppedByOtherParty = droppedByOtherParty;
    }
    
    public String getNameClashSuffix() {
        return nameClashSuffix;
    }
    public void setNameClashSuffix(String suffix) {
        nameClashSuffix = suffix;
    }

    public boolean isTransferredChat() {
        return transferredChat;
    }

    public void setTransferredChat(boolean transferredChat) {
        this.transferredChat = transferredChat;
    }
    
}
