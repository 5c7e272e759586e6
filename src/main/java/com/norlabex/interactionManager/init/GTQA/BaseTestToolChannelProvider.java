/*
 * Base class for the scripted test-tool telephony providers: most requests are answered at once by
 * posting a canned controller event on this provider's channel ID. Login, accept, hold, work-done,
 * set-data, release, availability changes, connect and shutdown post success events. Consult,
 * conference, transfer, alternate, retrieve and release-consult post failure events with an empty
 * reason, so a subclass overrides only the steps its scenario needs to succeed.
 * TestToolTelephonyDelegateChannelProvider uses an empty anonymous subclass of it as its default.
 */
package com.norlabex.interactionManager.init.GTQA;

import FESI.Data.ESNull;

import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.init.AbstractTelephonyChannelProvider;
import com.norlabex.interactionManager.init.LoginParameters;
import com.norlabex.j2ee.comms.TelephonyChannelProviderInterface;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTestToolChannelProvider extends AbstractTelephonyChannelProvider
{
    /**
     * serialVersionUID Declaration
     */
    private static final long serialVersionUID = 2591239966021326975L;

    protected static final int DELAY = 1000;

    public BaseTestToolChannelProvider()
    {
        super();
    }


    /**
     * Only the telephony interface is stored here; the controller is set separately, as the
     * delegate provider does in register and initialise.
     */
    public BaseTestToolChannelProvider(TelephonyChannelProviderInterface telephonyChannelProviderInterface)

    {
        super();
        setTelephonyChannelProviderInterface(telephonyChannelProviderInterface);
    }
    
    
    public void accept(InteractionInterface interaction)
    {
        postInteractionAcceptedEvent(getChannelID(), interaction);        
    }


    /**
     * Posts nothing, so custom method calls get no reply event.
     */
    public void execute(InteractionInterface interaction, String methodName, List methodParameters)
    {
    
    }


    public void execute(String methodName, List methodParameters)
    {
        
    }


    /**
     * Returns FESI's script-level null object rather than Java null.
     */
    public Object getProperty(InteractionInterface interaction, List parameters)
    {
        return ESNull.theNull;
    }


    /**
     * Builds a new empty list on every call and never returns null, so callers can iterate without
     * a null check.
     */
    public List getUserData(InteractionInterface interaction, String key)
    {
        return new ArrayList();
    }

    /**
     * The properties are ignored and a successful connect is reported straight away.
     */
    public void initialise(List initialiseProperties)
    {
        postConnectSuccessEvent(getChannelID());
    }


    /**
     * Unavailable unless a subclass overrides this.
     */
    public boolean isAvailable()
    {
        return false;
    }

    public void markWorkDone(InteractionInterface interaction)
    {
        postMarkWorkDoneSuccessEvent(getChannelID(), interaction);
    }

        /**
         * Login always succeeds and is followed at once by an unavailable event with additional
         * state 0, work mode 1 and reason code 0 (the same order setUnavailable uses), so the
         * agent starts out unavailable.
         */
        public void register(LoginParameters loginParams)
    {
        postLoginSuccessEvent(getChannelID());
        postSetUnavailableEvent(getChannelID(), 0, 1, 0);
    }


    public void release(InteractionInterface interaction)
    {
        postInteractionFinishedEvent(getChannelID(), interaction);
    }


    /**
     * reasonCode is dropped, and the event carries additionalState before workMode, the reverse of
     * this method's parameter order.
     */
    public void setAvailable(int reasonCode, int workMode, int additionalState)
    {
        postSetAvailableEvent(getChannelID(), additionalState, workMode);   
    }


    /**
     * The arguments are reordered for the event; for example, setUnavailable(5, 2, 7) posts
     * (channel, 7, 2, 5).
     */
    public void setUnavailable(int reasonCode, int workMode, int additionalState)
    {
        postSetUnavailableEvent(getChannelID(), additionalState, workMode, reasonCode);                 
    }

    
    /**
     * The string-reason variant posts no event.
     */
    public void setUnavailable(String reason, int workMode, int additionalState)
    {
    
    }


    public void shutdown()
    {
        postDisconnectSuccessEvent(getChannelID());   
    }


    public void unregister(int reasonCode)
    {
        postLogoutSuccessEvent(getChannelID());
    }

    /**
     * Fails with an empty reason; a scenario overrides this to let alternation succeed.
     */
    public void alternate(InteractionInterface interaction)
    {
        postInteractionAlternateFailureEvent(getChannelID(), "");                 
    }


    /**
     * The interaction is ignored, and the plain connect-success event is reused.
     */
    public void connect(InteractionInterface interaction)
    {
        postConnectSuccessEvent(getChannelID());
    }

    public void consultConferenceExecute(InteractionInterface interaction)
    {
        postInteractionConferenceFailureEvent(getChannelID(), "");
    }


    public void consultConferenceStart(InteractionInterface interaction)
    {
        postInteractionConsultFailureEvent(getChannelID(), "");
    }


    public void consultTransferExecute(InteractionInterface interaction)
    {
        postInteractionTransferFailureEvent(getChannelID(), "");
    }


    public void consultTransferStart(InteractionInterface interaction)
    {
        postInteractionConsultFailureEvent(getChannelID(), "");
    }


    public void hold(InteractionInterface interaction)
    {
        postInteractionHeldEvent(getChannelID(), interaction);
    }


    public void releaseConsult(InteractionInterface interaction)
    {
        postInteractionReleaseFailureEvent(getChannelID(), "");
    }


    /**
     * Retrieve fails even though hold succeeds, so a held call stays held unless a subclass
     * overrides this.
     */
    public void retrieve(InteractionInterface interaction)
    {
        postInteractionRetrieveFailureEvent(getChannelID(), "");
    }


    public void setUserData(InteractionInterface interaction, List nameValuePairList)
    {
        postInteractionSetDataSuccessEvent(getChannelID(), interaction);
    }


    public void singleStepConference(InteractionInterface interaction)
    {
        postInteractionConferenceFailureEvent(getChannelID(), "");
    }


    public void singleStepTransfer(InteractionInterface interaction)
    {
        postInteractionTransferFailureEvent(getChannelID(), "");
    }
    

    /**
     * Each call passes the same fixed customer-side values to makeInteraction.
     */
    protected InteractionInterface getCustomerInteraction()
    {
        return makeInteraction("customer", "call centre", false, "", "1");
    }

    
    /**
     * Consult-side counterpart of getCustomerInteraction, built from its own fixed values.
     */
    protected InteractionInterface getConsultInteraction()
    {
        return makeInteraction("consultAgent", "agentNumber", false, "", "2");
    }
}
