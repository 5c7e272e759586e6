/*
 * Makes the agent available for chat: the Genesys connection manager is told to go ready with the
 * given reason text, then the agent state machine is set ready with the stored additional state
 * and work mode.
 */
package com.norlabex.interactionManager.providers.genesys.textChat.operation;

import com.norlabex.interactionManager.common.BlockingOperation;
import com.norlabex.interactionManager.common.agent.IAgentStateFSM;
import com.norlabex.interactionManager.providers.genesys.GTGenesysConnectionManager;
import com.norlabex.interactionManager.providers.genesys.textChat.IGenesysTextChatInteractionManager;

public class TextChatSetAvailableOperation implements BlockingOperation
{
	//create required global variables
    private GTGenesysConnectionManager connectionManager;
    /**
     * The constructor takes workMode before additionalState, but ready receives additionalState
     * first.
     */
    private final int workMode;
    private final int additionalState;
    private final IAgentStateFSM agenstStateFSM;
    private String reasonString;

    /**
     * Constructor. Create ready operation.
     * 
     * @param textChatInteractionManager
     * @param agenstStateFSM
     * @param reasonString
     * @param workMode set PlaceWorkModeValue
     * @param additionalState set AdditionalState
     */
    public TextChatSetAvailableOperation(IGenesysTextChatInteractionManager textChatInteractionManager,
            IAgentStateFSM agenstStateFSM, final String reasonString, final int workMode, final int additionalState)
    {
        //get connection manager
    	this.connectionManager = textChatInteractionManager.getConnectionManager();
        //set global variables
    	this.agenstStateFSM = agenstStateFSM;
    	this.reasonString = reasonString;
        this.workMode = workMode;
        this.additionalState = additionalState;
    }

    @Override
    public void performOperation()
    {
        // The state machine is updated only after readyMultimedia returns, so if that call throws
        // the recorded agent state stays as it was.
        this.connectionManager.readyMultimedia(reasonString);
        //set agent state
        this.agenstStateFSM.ready(this.additionalState, this.workMode);
    }
}
