/*
 * Test telephony provider that picks a scripted behaviour by login username. setController builds
 * a map from fixed usernames to subclass instances, and register forwards the login to the
 * matching one or posts a login failure. The class also supplies the helpers those subclasses
 * call: threads that post a new inbound call, a call followed by a hangup, or a delayed logout,
 * plus a factory for an inbound interaction with fixed CLI and DNIS. Events use the fixed channel
 * ID TELEPHONY. isAvailable also defers to the instance mapped to the last registered username, so
 * setController must run before register.
 */
package com.norlabex.interactionManager.init.GTQA;

import com.norlabex.interactionManager.IChannelProviderController;
import com.norlabex.interactionManager.IConnectionData;
import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.TelephonyChannelProvider;
import com.norlabex.interactionManager.TelephonyData;
import com.norlabex.interactionManager.TelephonyInteraction;
import com.norlabex.interactionManager.init.AbstractTelephonyChannelProvider;
import com.norlabex.interactionManager.init.LoginParameters;

import java.util.HashMap;
import java.util.List;

public class GTQAChannelProvider extends AbstractTelephonyChannelProvider
{   
    /**
     * serialVersionUID Declaration
     */
    private static final long serialVersionUID = -6838059073690843714L;

    /**
     * Usernames that select a scripted behaviour in initialiseProviders. They must match exactly,
     * case included, because HashMap compares keys with String.equals.
     */
    private static final String AVAILAFTERWRAP = "AVAILAFTERWRAP";
    private static final String UNAVAILAFTERWRAP = "UNAVAILAFTERWRAP";
    private static final String FAILING_USERNAME = "FAIL";
    private static final String INBOUND_CALL_USERNAME = "SEARCH";
    private static final String CALL_THEN_HANGUP_PROMPTLY = "HANGUPPROMPTLY";
    private static final String SETAVAILABLE = "SETAVAILABLE";
    private static final String LOGOUT = "LOGOUT";
    private static final String ONCALLLOGOUT = "ONCALLLOGOUT";
    private static final String PREVIOUSINTERACTION = "PREVIOUSINTERACTION";

    /**
     * Pause before a new inbound call is posted; at 0 the call is posted as soon as its thread
     * runs.
     */
    protected static final long WAIT_DELAY = 0;
    
    /**
     * Fixed caller and dialled numbers placed on every interaction from
     * createInboundTelephoneInteraction.
     */
    protected static final String CLI = "123456789";

    protected static final String DNIS = "987654321";
    
    /**
     * Username to scripted provider; null until setController runs.
     */
    private HashMap providers;
    
    /**
     * Last username passed to register, kept so isAvailable asks the same scripted provider.
     */
    private String username;
    
    
    /**
     * Each new controller also rebuilds the scripted-provider map, so every mapped instance shares
     * this controller.
     */
    public void setController(IChannelProviderController controller)
    {
        super.setController(controller);
        
        initialiseProviders();
    }


    /**
     * Every call replaces the map with new instances. Their own maps stay unbuilt because their
     * constructors assign controller directly instead of calling setController.
     */
    private void initialiseProviders()
    {
        providers = new HashMap();
    
        providers.put(FAILING_USERNAME, new FailedLogin(controller));
        
        providers.put(INBOUND_CALL_USERNAME, new InboundCall(controller));
        
        providers.put(CALL_THEN_HANGUP_PROMPTLY, new CallThenHangup(controller));
        
        providers.put(SETAVAILABLE, new SetAvailable(controller));
        
        providers.put(LOGOUT, new ChannelProviderLogsOut(controller));
        
        providers.put(ONCALLLOGOUT, new OnCallThenUnexpectedLogout(controller));
        
        providers.put(PREVIOUSINTERACTION, new PreviousInteraction(controller));
        
        providers.put(UNAVAILAFTERWRAP, new UnavailableAfterWrap(controller));
        
        providers.put(AVAILAFTERWRAP, new AvailableAfterWrap(controller));
    }

    public void accept(InteractionInterface interaction)
    {
        postInteractionAcceptedEvent("TELEPHONY", interaction);
    }


    /**
     * Posts no event; connect, unregister, alternate and the consult, conference and transfer
     * methods below are likewise silent.
     */
    public void markWorkDone(InteractionInterface interaction)
    {
        
    }


    public void hold(InteractionInterface interaction)
    {
        postInteractionHeldEvent("TELEPHONY", interaction);
    }


    public void initialise(List initialiseProperties)
    {
        postConnectSuccessEvent("TELEPHONY");
    }


    public void connect(InteractionInterface interaction)
    {
        
    }


    /**
     * For example, "FAIL" forwards to the FailedLogin instance, which posts the failure, while an
     * unmapped name such as "bob" gets the failure posted here. The cast is needed because the raw
     * map returns Object. If setController has not run, providers is null and containsKey throws
     * NullPointerException.
     */
    public void register(LoginParameters loginParams)
    {
        username = loginParams.getUsername();
        
        if(providers.containsKey(username))
        {
            ((TelephonyChannelProvider) providers.get(username)).register(loginParams);
        }
        else
        {
            postLoginFailureEvent("TELEPHONY", loginParams.getUsername());
        }
    }

    
    /**
     * Posts a new call, waits 3000 ms on the worker thread, then posts the finished event with a
     * null interaction, not a reference to the posted call. An interrupt in either sleep ends the
     * thread quietly, and then no finished event is sent.
     */
    protected void startCallThenHangupThread()
    {
        Thread callThread = new Thread()
        {

            @Override
            public void run()
            {
                try
                {
                    postNewInboundTelephonyInteraction();
                    
                    sleep(3000);
                    
                    postInteractionFinishedEvent("TELEPHONY", null);
                }
                catch (InterruptedException err)
                {
                    return;
                }
            }
        };
        
        callThread.start();
    }
    

    /**
     * Each call builds a new TelephonyInteraction owned by this provider, with type
     * INBOUND_TELEPHONE, the CLI and DNIS constants, and a null last argument.
     */
    protected InteractionInterface createInboundTelephoneInteraction()
    {
        InteractionInterface interaction = new TelephonyInteraction(this);
        
        IConnectionData telephoneData = new TelephonyData("INBOUND_TELEPHONE", CLI, DNIS, null);
        
        interaction.setConnectionData(telephoneData);

        return interaction;
    }


    /**
     * @throws InterruptedException
     */
    protected void postNewInboundTelephonyInteraction() throws InterruptedException
    {
        // Thread.sleep throws if the thread is interrupted, and then no new-interaction event is
        // posted.
        Thread.sleep(WAIT_DELAY);
        
        postNewInteractionEvent("TELEPHONY", createInboundTelephoneInteraction());
    }
    

    /**
     * Like startCallThenHangupThread but leaves the call open; the thread ends right after
     * posting.
     */
    protected void startCallThread()
    {
        Thread callThread = new Thread()
        {

            @Override
            public void run()
            {
                try
                {
                    postNewInboundTelephonyInteraction();
                }
                catch (InterruptedException err)
                {
                    return;
                }
            }
        };
        
        callThread.start();
    }


    public void release(InteractionInterface interaction)
    {
        postInteractionFinishedEvent("TELEPHONY", interaction);
    }


    public void retrieve(InteractionInterface interaction)
    {
        postInteractionRetrievedEvent("TELEPHONY", interaction);
    }


    public void shutdown()
    {
        postDisconnectSuccessEvent("TELEPHONY");
    }


    public void unregister(int reasonCode)
    {
        
    }


    /**
     * All arguments are ignored; -1 is posted for both additional state and work mode.
     */
    public void setAvailable(int reasonCode, int workMode, int additionalState)
    {
        postSetAvailableEvent("TELEPHONY", -1, -1);
    }


    public void consultConferenceExecute(InteractionInterface interaction)
    {
        
    }


    public void consultConferenceStart(InteractionInterface interaction)
    {
        
    }


    public void consultTransferExecute(InteractionInterface interaction)
    {
        
    }


    public void consultTransferStart(InteractionInterface interaction)
    {
        
    }


    public void singleStepConference(InteractionInterface interaction)
    {
        
    }


    public void singleStepTransfer(InteractionInterface interaction)
    {
        
    }


    public void releaseConsult(InteractionInterface interaction)
    {
        
    }
    
    
    /**
     * Waits 3000 ms off the caller's thread, then posts logout success; an interrupt during the
     * wait ends the thread with no logout.
     */
    protected void startLogoutThread()
    {
        Thread logoutThread = new Thread()
        {

            @Override
            public void run()
            {
                try
                {
                    sleep(3000);
                    
                    postLogoutSuccessEvent("TELEPHONY");
                }
                catch (InterruptedException err)
                {
                    return;
                }
            }
        };
        
        logoutThread.start();
    }


    /**
     * Returns false before setController, before register, or for an unmapped name. For example,
     * after a login as AVAILAFTERWRAP this returns true. After a login as SEARCH it returns false,
     * because InboundCall's own map is null.
     */
    public boolean isAvailable()
    {
        if(providers != null && providers.containsKey(username))
        {
            return  ((TelephonyChannelProvider) providers.get(username)).isAvailable();
        }

        return false;
    }


    protected String getSystemPropertiesMapName()
    {
        return null;
    }


    protected void initialiseConfigurators()
    {
        
    }


    public void execute(InteractionInterface interaction, String methodName, List methodParameters)
    {
        
    }


    public void execute(String methodName, List methodParameters)
    {
        
    }


    public String getChannelID()
    {
        return "TELEPHONY";
    }

    /**
     * Posts -1 for additional state, work mode and reason code, whatever is passed.
     */
    public void setUnavailable(int reasonCode, int workMode, int additionalState)
    {
        postSetUnavailableEvent(this.getChannelID(), -1, -1, -1);
    }

    public void setUnavailable(String reason, int workMode, int additionalState)
    {
        
    }

    public void alternate(InteractionInterface interaction)
    {
        
    }


    public List getUserData(InteractionInterface interaction, String key)
    {
        // Returns null, unlike BaseTestToolChannelProvider, which returns an empty list.
        return null;
    }


    public void setUserData(InteractionInterface interaction, List nameValuePair)
    {
        
    }


    public Object getProperty(InteractionInterface interaction, List parameters)
    {
        return null;
    }
}
