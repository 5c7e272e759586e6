/*
 * Adapts a text-chat channel provider, loaded by class name, to the
 * ITextChatChannelProviderInterface contract by forwarding each call to it. The constructor builds
 * the provider by reflection, initialises it with this object and the controller, and stores it in
 * the inherited channelProvider field. getChannelProvider casts that field back. Each forwarding
 * method first runs the inherited isChannelProviderValid(true) check and skips the call when it
 * fails; methods that return a value then fall back to false or null.
 */
package com.norlabex.j2ee.comms;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.interactionManager.ChannelProviderInterface;
import com.norlabex.interactionManager.IChannelProviderController;
import com.norlabex.interactionManager.ITextChatChannelProviderInterface;
import com.norlabex.interactionManager.init.BaseTextChatChannelProvider;
import com.norlabex.interactionManager.textChatInteraction.ITextChatMessage;
import com.norlabex.interactionManager.textChatInteraction.TextChatData;
import com.norlabex.interactionManager.textChatInteraction.TextChatInteraction;
import com.norlabex.interactionManager.textChatInteraction.TextChatTranscript;

import java.rmi.RemoteException;
import java.util.List;

/**
 * <p/>
 * Description: This class is introduced to implement functionality of, and serve as base channel provider interface for
 * textchat channel<br/><br/>
 */
public class TextChatChannelProviderInterface extends ChannelProviderInterface implements ITextChatChannelProviderInterface
{
    private static final long serialVersionUID = -8540646118366561678L;



    /**
     * The provider class name must name a BaseTextChatChannelProvider subclass with an accessible
     * no-argument constructor; if it does not, creation fails and the stored provider is null.
     */
    public TextChatChannelProviderInterface(IChannelProviderController channelProviderController,String textChatChannelProviderClass)
    {
        super();
        // The field is assigned only after instantiateChannelProvider returns, so if the provider
        // calls back into this object during initialisation, getChannelProvider still returns the
        // field's earlier value. Because the method is protected and called here, a subclass
        // override runs before that subclass's own fields are initialised.
        channelProvider = instantiateChannelProvider(channelProviderController, textChatChannelProviderClass);
    }


    /**
     * @see com.norlabex.interactionManager.ITextChatChannelProviderInterface#getChannelProvider()
     */
    public BaseTextChatChannelProvider  getChannelProvider() throws RemoteException {
        // Returns whatever the constructor stored, which is null when reflective creation failed;
        // the cast relies on the field holding a BaseTextChatChannelProvider.
        return (BaseTextChatChannelProvider)channelProvider;
    }

    /**
     * This method instantiates and initializes the ChannelProvider implementation class.
     *
     * @returns the ITextChatChannelProvider implementation as specified.
     */
    protected BaseTextChatChannelProvider  instantiateChannelProvider(IChannelProviderController controller, String implementingClass) {
        // Creation and initialisation are kept apart so that a failed creation skips
        // initialisation and null passes straight back to the constructor.
        BaseTextChatChannelProvider createdChannelProvider = createChannelProvider(implementingClass);
        if (createdChannelProvider != null) {
            // The provider receives this interface and the controller so it can reach both; this
            // happens while the constructor is still running.
            createdChannelProvider.initialiseTextChatChannelProvider(this, controller);
        }
        return createdChannelProvider;
    }


    /**
     * Loads the class by its fully qualified name through Class.forName, using this class's class
     * loader, and creates it with its no-argument constructor.
     */
    private BaseTextChatChannelProvider  createChannelProvider(String className)
    {
        BaseTextChatChannelProvider  createdChannelProvider = null;
        try
        {
            // Any failure is caught by the Exception handler below, including an unknown class, a
            // class without an accessible no-argument constructor, an exception thrown by that
            // constructor, a class of the wrong type or a null name. For example, a name that
            // matches no class on the class path gives ClassNotFoundException, an error log entry
            // and a null result.
            createdChannelProvider = (BaseTextChatChannelProvider )Class.forName(className).newInstance();
        }
        catch (Exception e)
        {
            // Only the localised message is logged, not the stack trace, and the exception is not
            // rethrown, so callers learn of the failure only through the null return.
            ShipsLog.out.asError("Failed to create TextChatChannelProvider interface", e.getLocalizedMessage());
        }
        return createdChannelProvider;
    }

    public void sendMessage(TextChatInteraction textChatInteraction, ITextChatMessage textChatMessage) throws RemoteException
    {
        // Each forwarding method follows this pattern: the inherited isChannelProviderValid(true)
        // check decides whether the call reaches the provider. When the check fails, void methods
        // do nothing and the caller gets no sign that the request was dropped.
        if (isChannelProviderValid(true))
        {
            // Arguments pass through unchanged, and a RemoteException from the provider propagates
            // to the caller.
            getChannelProvider().sendMessage(textChatInteraction, textChatMessage);
        }
    }

    public void sendDropMessage(TextChatInteraction textChatInteraction, ITextChatMessage textChatMessage) throws RemoteException
    {
        if (isChannelProviderValid(true))
        {
            getChannelProvider().sendDropMessage(textChatInteraction, textChatMessage);
        }
    }

    public void whisper(TextChatInteraction textChatInteraction, String aliasName, String message) throws RemoteException
    {
        if (isChannelProviderValid(true))
        {
            getChannelProvider().whisper(textChatInteraction, aliasName, message);
        }
    }

    public void composing(TextChatInteraction textChatInteraction) throws RemoteException
    {
        if (isChannelProviderValid(true))
        {
            getChannelProvider().composing(textChatInteraction);
        }
    }

    public boolean isInteractionInProgress() throws RemoteException
    {
        if (isChannelProviderValid(true))
        {
            return getChannelProvider().isInteractionInProgress();
        }
        // false here means either that no interaction is in progress or that the validity check
        // failed; callers cannot tell these apart.
        return false;
    }

    public void setAvailable(String internal, int internalCode, int external, int externalCode) throws RemoteException
    {
        if (isChannelProviderValid(true))
        {
            getChannelProvider().setAvailable(internal, internalCode, external, externalCode);
        }
    }

    public void setUnavailable(String internal, int internalCode, int external, int externalCode) throws RemoteException
    {
        if (isChannelProviderValid(true))
        {
            getChannelProvider().setUnavailable(internal, internalCode, external, externalCode);
        }
    }


    public TextChatTranscript getTranscriptById(String transcriptID) throws RemoteException
    {
        if (isChannelProviderValid(true))
        {
            return getChannelProvider().getTranscriptById(transcriptID);
        }
        // A null result may come from this fallback or from the provider itself, so callers should
        // check for it.
        return null;
    }


    public void consultTransferStart(TextChatInteraction textChatInteraction, String target) throws RemoteException
    {
        if (isChannelProviderValid(true))
        {
            getChannelProvider().consultTransferStart(textChatInteraction, target);
        }
    }

    public void singleStepTransfer(TextChatInteraction textChatInteraction, String target) throws RemoteException
    {
        if (isChannelProviderValid(true))
        {
            getChannelProvider().singleStepTransfer(textChatInteraction, target);
        }
    }

    public void singleStepConference(TextChatInteraction textChatInteraction, String target) throws RemoteException
    {
        if (isChannelProviderValid(true))
        {
            getChannelProvider().singleStepConference(textChatInteraction, target);
        }
    }

    public void consultTransferExecute(TextChatInteraction textChatInteraction) throws RemoteException
    {
        if (isChannelProviderValid(true))
        {
            getChannelProvider().consultTransferExecute(textChatInteraction);
        }
    }

    public void makeConnection(TextChatInteraction textChatInteraction, String target) throws RemoteException
    {
        if (isChannelProviderValid(true))
        {
            getChannelProvider().makeConnection(textChatInteraction, target);
        }
    }


    public void startMonitoring(String GroupName, String toConnectURL) throws RemoteException
    {
        if (isChannelProviderValid(true))
        {
            getChannelProvider().startMonitoring(GroupName, toConnectURL);
        }
    }

    public void setIChannelStatus(String securityToken, boolean isOpen) throws RemoteException
    {
        if (isChannelProviderValid(true))
        {
            getChannelProvider().setIChannelStatus(securityToken, isOpen);
        }
    }
    public void sendGetAgentToGroupAssignmentRequest(String valueToPass) throws RemoteException
    {
        if (isChannelProviderValid(true))
        {
            getChannelProvider().sendGetAgentToGroupAssignmentRequest(valueToPass);
        }
    }

    public void getAgentsToMonitor() throws RemoteException
    {
        if (isChannelProviderValid(true))
        {
            getChannelProvider().getAgentsToMonitor();
        }
    }
    public void startCoBrowse(String agentId) throws RemoteException
    {
        if (isChannelProviderValid(true))
        {
            getChannelProvider().startCoBrowse(agentId);
        }
    }

    public boolean updateIChannelToAgentGroupAssignment(String agentGroupId, List assignedIChannels, List unassignedIChannels) throws RemoteException
    {
        if (isChannelProviderValid(true))
        {
            // The provider's answer is returned as is; false is also the fallback when the
            // validity check fails.
            return getChannelProvider().updateIChannelToAgentGroupAssignment(agentGroupId, assignedIChannels, unassignedIChannels);
        }
        return false;
    }
    public void startSessionMonitoring(String agent) throws RemoteException
    {
        if (isChannelProviderValid(true))
        {
            getChannelProvider().startSessionMonitoring(agent);
        }
    }

    public boolean sendSetAgentToGroupAssignmentRequest(List assignedAgentGroups, String agentLoginId) throws RemoteException
    {
        if (isChannelProviderValid(true))
        {
            getChannelProvider().sendSetAgentToGroupAssignmentRequest(assignedAgentGroups, agentLoginId);
        }
        return false;
    }

    public boolean sendSetAgentGroupToIChannelAssignmentRequest(List assignedAgentGroups, List unassignedAgentGroups, String agentLoginId) throws RemoteException
    {
        if (isChannelProviderValid(true))
        {
            getChannelProvider().sendSetAgentGroupToIChannelAssignmentRequest(assignedAgentGroups, unassignedAgentGroups, agentLoginId);
        }
        return false;
    }


    public void sendGetAgentGroupToIChannelAssignmentRequest(String valueToPass) throws RemoteException 
    {
        if (isChannelProviderValid(true))
        {
            getChannelProvider().sendGetAgentGroupToIChannelAssignmentRequest(valueToPass);
        }
    }


    public void stopSessionMonitoring(String iChannelId, boolean isInWebChatReports) throws RemoteException 
    {
        if (isChannelProviderValid(true))
        {
            // Both the channel id and the reports flag go to the provider unchanged; this wrapper
            // adds no handling of its own.
            getChannelProvider().stopSessionMonitoring(iChannelId, isInWebChatReports);
        }
    }

    public void bargeIn(TextChatInteraction textChatInteraction) throws RemoteException
    {
        if (isChannelProviderValid(true))
        {
            getChannelProvider().bargeIn(textChatInteraction);
        }
    }

	public void consultConferenceStart(TextChatInteraction textChatInteraction,
			String target) throws RemoteException {
        if (isChannelProviderValid(true))
        {
            getChannelProvider().consultConferenceStart(textChatInteraction, target);
        }
		
	}

	public void consultConferenceExecute(TextChatInteraction textChatInteraction)
			throws RemoteException {
        if (isChannelProviderValid(true))
        {
            getChannelProvider().consultConferenceExecute(textChatInteraction);
        }
		
	}


    public TextChatData createTextChatData(String oppositeChannel) throws RemoteException {
        if (isChannelProviderValid(true))
        {
            return getChannelProvider().createTextChatData(oppositeChannel);
        }
        // Callers get null instead of TextChatData when the validity check fails, so they must
        // check the result before use.
        return null;
    }

    public void escalateToCobrowse(TextChatInteraction textChatInteraction)throws RemoteException{
        if (isChannelProviderValid(true))
        {
            getChannelProvider().escalateToCobrowse(textChatInteraction);
        }
    }

	
}
