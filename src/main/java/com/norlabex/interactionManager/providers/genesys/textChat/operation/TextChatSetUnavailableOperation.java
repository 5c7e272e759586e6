/*
 * Makes the agent unavailable for chat by sending notReadyMultimedia with the reason text to the
 * Genesys connection manager and then setting the agent state machine to not ready with the stored
 * values.
 */
package com.norlabex.interactionManager.providers.genesys.textChat.operation;

import com.norlabex.interactionManager.common.BlockingOperation;
import com.norlabex.interactionManager.common.agent.IAgentStateFSM;
import com.norlabex.interactionManager.providers.genesys.GTGenesysConnectionManager;
import com.norlabex.interactionManager.providers.genesys.textChat.IGenesysTextChatInteractionManager;

public class TextChatSetUnavailableOperation implements BlockingOperation
{
    //create required global variables
	private GTGenesysConnectionManager connectionManager;
    /**
     * The numeric code reaches only the state machine, while Genesys receives only reasonString.
     */
    private final int reasonCode;
    /**
     * Arguments arrive as workMode then additionalState, but notReady takes additionalState,
     * workMode and reasonCode in that order.
     */
    private final int workMode;
    private final int additionalState;
    private final IAgentStateFSM agentStateFSM;
    private final String reasonString;

    /**
     * Constructor. Create not ready operation
     * 
     * @param textChatInteractionManager
     * @param agentStateFSM
     * @param reasonString
     * @param reasonCode
     * @param workMode
     * @param additionalState
     */
    public TextChatSetUnavailableOperation(IGenesysTextChatInteractionManager textChatInteractionManager,
                                     IAgentStateFSM agentStateFSM, final String reasonString, final int reasonCode,
                                     final int workMode, final int additionalState)
    {
        //get connection manager
    	this.connectionManager = textChatInteractionManager.getConnectionManager();
        //set global variables
    	this.agentStateFSM = agentStateFSM;
        this.reasonString = reasonString;
        this.reasonCode = reasonCode;
        this.workMode = workMode;
        this.additionalState = additionalState;
    }

    @Override
    public void performOperation()
    {
        // If this call throws, the notReady call below is skipped and the state machine keeps its
        // previous state.
        this.connectionManager.notReadyMultimedia(reasonString);
        //set agent state
        this.agentStateFSM.notReady(this.additionalState, this.workMode, this.reasonCode);
    }
}
