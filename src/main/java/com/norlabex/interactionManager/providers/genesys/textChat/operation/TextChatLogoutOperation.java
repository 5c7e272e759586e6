package com.norlabex.interactionManager.providers.genesys.textChat.operation;

import com.norlabex.common.interfaces.ILog;
import com.norlabex.interactionManager.IChannelProviderController;
import com.norlabex.interactionManager.common.BlockingOperation;
import com.norlabex.interactionManager.common.agent.IAgentStateFSM;
import com.norlabex.interactionManager.providers.genesys.textChat.IGenesysTextChatInteractionManager;

public class TextChatLogoutOperation implements BlockingOperation
{
    //global variables
    private IGenesysTextChatInteractionManager textChatInteractionManager;
    private IChannelProviderController controller;
    private ILog log;
    private IAgentStateFSM agentStateFSM;
    
    /**
     * Constructor. Create logout operation
     * 
     * @param textChatInteractionManager
     * @param controller
     * @param log
     */
    public TextChatLogoutOperation(IGenesysTextChatInteractionManager textChatInteractionManager,
            IChannelProviderController controller, ILog log, IAgentStateFSM agentStateFSM)
    {
        //set global variables
    	this.textChatInteractionManager = textChatInteractionManager;
        this.controller = controller;
        this.log = log;
        this.agentStateFSM = agentStateFSM;
    }
    
    @Override
    public void performOperation()
    {        
        // A place must be present, or this throws before the success event is posted. The agent
        // state goes to logged out, which posts the success, as soon as logoutMultimedia returns.
        textChatInteractionManager.getConnectionManager().getPlace()
                .logoutMultimedia(null, "Reason", "Reason Description");
        
        this.log.asDebug("Successfully logged out from Genesys");
        this.agentStateFSM.loggedOut();
    }
    
}
