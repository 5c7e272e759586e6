/*
 * Test telephony provider that forwards each operation to one inner provider chosen at login. The
 * constructor registers the alternate and conference scenario providers under fixed usernames and
 * starts with an anonymous BaseTestToolChannelProvider as the inner provider. register swaps in
 * the scenario for the login username, or a FakeChannelProviderForTesting when none matches, and
 * gives it this object's controller and telephony interface. Every call except the string-reason
 * setUnavailable and isLoggedIn is delegated, so results depend on which provider register last
 * selected.
 */
package com.norlabex.interactionManager.init.GTQA;

import com.norlabex.interactionManager.ChannelProviderConnectFailureException;
import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.TelephonyChannelProvider;
import com.norlabex.interactionManager.init.AbstractTelephonyChannelProvider;
import com.norlabex.interactionManager.init.FakeChannelProviderForTesting;
import com.norlabex.interactionManager.init.GTQA.alternate.Scenario1;
import com.norlabex.interactionManager.init.GTQA.alternate.Scenario2;
import com.norlabex.interactionManager.init.GTQA.alternate.Scenario3;
import com.norlabex.interactionManager.init.GTQA.alternate.Scenario4;
import com.norlabex.interactionManager.init.GTQA.alternate.Scenario5;
import com.norlabex.interactionManager.init.GTQA.alternate.Scenario6;
import com.norlabex.interactionManager.init.GTQA.conference.ConferenceScenario1;
import com.norlabex.interactionManager.init.LoginParameters;
import com.norlabex.j2ee.comms.TelephonyChannelProviderInterface;

import java.util.HashMap;
import java.util.List;

public class TestToolTelephonyDelegateChannelProvider extends AbstractTelephonyChannelProvider
{
	private static final long serialVersionUID = 3863848351263958903L;

	/**
	 * Scenario providers keyed by login username, filled once in the constructor; lookups are
	 * exact string matches.
	 */
	HashMap<String, TelephonyChannelProvider> channelProviders = new HashMap<String, TelephonyChannelProvider>();
    
    /**
     * Receives every delegated call; replaced on each register.
     */
    TelephonyChannelProvider telephonyChannelProvider;

    private String userName;
    
    public TestToolTelephonyDelegateChannelProvider()
    {
        // Read while this object is still being constructed, so the scenarios receive whatever the
        // getter returns at that point; register later sets the current interface on the chosen
        // provider.
        TelephonyChannelProviderInterface telephonyInterface = (TelephonyChannelProviderInterface) this
                .getTelephonyChannelProviderInterface();
        // Each scenario is built once here, so repeated logins with the same username reuse the
        // same instance.
        BaseTestToolChannelProvider scenario1 = new Scenario1(telephonyInterface);
        channelProviders.put("Alternate1", scenario1);

        BaseTestToolChannelProvider scenario2 = new Scenario2(telephonyInterface);
        channelProviders.put("Alternate2", scenario2);

        BaseTestToolChannelProvider scenario3 = new Scenario3(telephonyInterface);
        channelProviders.put("Alternate3", scenario3);

        BaseTestToolChannelProvider scenario4 = new Scenario4(telephonyInterface);
        channelProviders.put("Alternate4", scenario4);

        BaseTestToolChannelProvider scenario5 = new Scenario5(telephonyInterface);
        channelProviders.put("Alternate5", scenario5);
        
        BaseTestToolChannelProvider scenario6 = new Scenario6(telephonyInterface);
        channelProviders.put("Alternate6", scenario6);
                
        BaseTestToolChannelProvider conferenceScenario1 = new ConferenceScenario1(telephonyInterface);
        channelProviders.put("Conference1", conferenceScenario1);
        
        // Default inner provider used before any login, with the base class's canned events; its
        // controller is set only when initialise runs.
        telephonyChannelProvider = new BaseTestToolChannelProvider(telephonyInterface)
        {

            /**
             * serialVersionUID Declaration
             */
            private static final long serialVersionUID = -5263275765650028162L;
            
        };

    }

    /**
     * This and the other delegating methods act on the provider register last chose, or on the
     * default if register has not run.
     */
    public void alternate(InteractionInterface interaction)
    {
        telephonyChannelProvider.alternate(interaction);

    }


    public void connect(InteractionInterface interaction)
    {
        telephonyChannelProvider.connect(interaction);

    }


    public void consultConferenceExecute(InteractionInterface interaction)
    {
        telephonyChannelProvider.consultConferenceExecute(interaction);
    }


    public void consultConferenceStart(InteractionInterface interaction)
    {
        telephonyChannelProvider.consultConferenceStart(interaction);
    }


    public void consultTransferExecute(InteractionInterface interaction)
    {
        telephonyChannelProvider.consultTransferExecute(interaction);
    }

    public void consultTransferStart(InteractionInterface interaction)
    {
        telephonyChannelProvider.consultTransferStart(interaction);

    }


    public void hold(InteractionInterface interaction)
    {
        telephonyChannelProvider.hold(interaction);

    }


    public void releaseConsult(InteractionInterface interaction)
    {
        telephonyChannelProvider.releaseConsult(interaction);

    }


    public void retrieve(InteractionInterface interaction)
    {
        telephonyChannelProvider.retrieve(interaction);

    }


    public void setUserData(InteractionInterface interaction, List nameValuePairList)
    {
        telephonyChannelProvider.setUserData(interaction, nameValuePairList);

    }


    public void singleStepConference(InteractionInterface interaction)
    {
        telephonyChannelProvider.singleStepConference(interaction);

    }


    public void singleStepTransfer(InteractionInterface interaction)
    {
        telephonyChannelProvider.singleStepTransfer(interaction);

    }


    public void accept(InteractionInterface interaction)
    {
        telephonyChannelProvider.accept(interaction);
    }


    public void execute(InteractionInterface interaction, String methodName, List methodParameters)
    {
        telephonyChannelProvider.execute(interaction, methodName, methodParameters);
    }


    public void execute(String methodName, List methodParameters)
    {
        telephonyChannelProvider.execute(methodName, methodParameters);

    }


    public Object getProperty(InteractionInterface interaction, List parameters)
    {
        return telephonyChannelProvider.getProperty(interaction, parameters);
    }


    public List getUserData(InteractionInterface interaction, String key)
    {
        return telephonyChannelProvider.getUserData(interaction, key);
    }


    /**
     * The controller is passed on first because the default inner provider was created without
     * one; after register, this reaches the selected provider instead. The cast relies on the
     * inner provider extending AbstractTelephonyChannelProvider, as register also assumes.
     */
    public void initialise(List initialiseProperties) throws ChannelProviderConnectFailureException
    {
        ((AbstractTelephonyChannelProvider) telephonyChannelProvider).setController(controller);
        telephonyChannelProvider.initialise(initialiseProperties);

    }


    /**
     * With the default inner provider this is false, from BaseTestToolChannelProvider.
     */
    public boolean isAvailable()
    {
        return telephonyChannelProvider.isAvailable();
    }


    public void markWorkDone(InteractionInterface interaction)
    {
        telephonyChannelProvider.markWorkDone(interaction);

    }


    public void register(LoginParameters loginParams)
    {
        userName = loginParams.getUsername();
        // For example, "Alternate3" selects the Scenario3 instance and "Conference1" selects
        // ConferenceScenario1; any other name, including null, gets a new
        // FakeChannelProviderForTesting.
        telephonyChannelProvider = channelProviders.get(userName);

        if (telephonyChannelProvider == null)
        {
            telephonyChannelProvider = new FakeChannelProviderForTesting();
        }

        // The chosen provider receives this object's controller and current telephony interface
        // before the login is forwarded, so its login events go through the controller this
        // delegate holds.
        AbstractTelephonyChannelProvider abstractTelephonyChannelProvider = (AbstractTelephonyChannelProvider) telephonyChannelProvider;
        abstractTelephonyChannelProvider.setController(controller);
        abstractTelephonyChannelProvider
                .setTelephonyChannelProviderInterface(this.getTelephonyChannelProviderInterface());
        telephonyChannelProvider.register(loginParams);
    }


    public void release(InteractionInterface interaction)
    {
        telephonyChannelProvider.release(interaction);

    }


    public void setAvailable(int reasonCode, int workMode, int additionalState)
    {
        telephonyChannelProvider.setAvailable(reasonCode, workMode, additionalState);
    }


    public void setUnavailable(int reasonCode, int workMode, int additionalState)
    {
        telephonyChannelProvider.setUnavailable(reasonCode, workMode, additionalState);

    }


    /**
     * Not forwarded; this variant does nothing here.
     */
    public void setUnavailable(String reason, int workMode, int additionalState)
    {

    }


    public void shutdown()
    {
        telephonyChannelProvider.shutdown();
    }


    public void unregister(int reasonCode)
    {
        telephonyChannelProvider.unregister(reasonCode);
    }


    /**
     * Reports logged in whether or not register has run and whatever the inner provider is.
     */
    public boolean isLoggedIn()
    {
        return true;
    }

}
