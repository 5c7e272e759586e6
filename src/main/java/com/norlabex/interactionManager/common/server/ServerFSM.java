package com.norlabex.interactionManager.common.server;

import com.norlabex.interactionManager.IChannelProviderController;
import com.norlabex.interactionManager.common.agent.IAgentStateFSM;
import com.norlabex.interactionManager.common.call.IInteractionFSM;

/**
 * This is the system FSM class.
 */
public class ServerFSM implements IServerFSM
 {
    /** The current state */
    private int currentState;
    /** The provider controller object */
    private final IChannelProviderController controller;
    /**
     * The Agent state FSM. Told when the system goes DOWN.
     */
    protected IAgentStateFSM agentStateFSM;
    /**
     * The call FSM. Told when the system goes DOWN.
     */
    protected IInteractionFSM callFSM;
    /** The channel provider channel ID */
    private String channelID = "TELEPHONY";

    /**
     * Constructor that takes the channel provider controller and the channel name.
     * 
     * @param controller
     *            The controller
     * @param channelID
     *            The channel GUID
     */
    public
            ServerFSM(IChannelProviderController controller, String channelID)
    {
        this.controller = controller;
        // This replaces the "TELEPHONY" field default. The connect and disconnect events carry the
        // value passed in here.
        this.channelID = channelID;
    }

    /**
     * Returns the current state of the FSM. Will be UP or DOWN.
     * 
     * @return The current state.
     */
    int getState()
    {
        return currentState;
    }

    /**
     * Sets the agent state FSM.
     * 
     * @param agentStateFSM
     *            The agent state
     */
    public void setAgentStateFSM(IAgentStateFSM agentStateFSM)
    {
        this.agentStateFSM = agentStateFSM;
    }

    /**
     * Sets the call FSM. This can be used to tell the call FSM that the server
     * has gone DOWN.
     * 
     * @param callFSM
     *            The call FSM
     */
    public void setCallFSM(IInteractionFSM callFSM)
    {
        this.callFSM = callFSM;
    }

    /**
     * Posts a Connected event to the controller.
     * 
     * @see com.norlabex.interactionManager.common.server.IServerFSM#goUp()
     */
    public synchronized void goUp()
    {
        // The method is synchronized, so the check and the set of currentState act as one step.
        // The connect event is posted only on a change from DOWN to UP. Repeated calls post
        // nothing more.
        if (currentState != UP)
        {
            currentState = UP;
            controller.postConnectSuccessEvent(channelID);
        }
    }

    /**
     * Tells the agent and call FSMs that the system is down. Posts a
     * Disconnected event to the controller.
     * 
     * @see com.norlabex.interactionManager.common.server.IServerFSM#goDown()
     */
    public synchronized void goDown()
    {
        // A new instance starts with currentState 0, which equals DOWN. So goDown before any goUp
        // posts nothing and tells no FSM.
        if (currentState != DOWN)
        {
            // The agent and call FSMs are optional, and each is told only if it has been set. Both
            // are told before the state flips and before the disconnect event is posted.
            if (agentStateFSM != null)
            {
                agentStateFSM.systemDown();
            }
            if (callFSM != null)
            {
                callFSM.systemDown();
            }
            currentState = DOWN;
            controller.postDisconnectSuccessEvent(channelID);
        }
    }
    /**
     * @see com.norlabex.interactionManager.common.server.IServerFSM#getCurrentState()
     */
    public int getCurrentState()
    {
        return currentState;
    }
}
