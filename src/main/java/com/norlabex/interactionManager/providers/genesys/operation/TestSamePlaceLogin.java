/*
 * A manual harness run from main that logs a text chat provider and a telephony provider into the
 * same login parameters, and so the same place. Threading is switched off so operations run on the
 * calling thread. A jMock proxy stands in for the controller, while real ServerFSM and
 * AgentStateFSM instances are built on top of it. Both providers are initialised from one shared
 * list of key=value connection settings. The telephony provider is an anonymous subclass that
 * prints each Dn and interaction event to standard error. Registration goes text first, then
 * telephony.
 */
package com.norlabex.interactionManager.providers.genesys.operation;

import com.genesyslab.ail.event.DnEvent;
import com.genesyslab.ail.event.InteractionEvent;
import com.norlabex.common.util.logging.NullLog;
import com.norlabex.interactionManager.ChannelProviderConnectFailureException;
import com.norlabex.interactionManager.IChannelProviderController;
import com.norlabex.interactionManager.common.agent.AgentStateFSM;
import com.norlabex.interactionManager.common.agent.IAgentStateFSM;
import com.norlabex.interactionManager.common.server.IServerFSM;
import com.norlabex.interactionManager.common.server.ServerFSM;
import com.norlabex.interactionManager.init.LoginParameters;
import com.norlabex.interactionManager.providers.genesys.GTGenesysChannelProvider;
import com.norlabex.interactionManager.providers.genesys.textChat.GenesysTextChatChannelProvider;
import com.norlabex.interactionManager.providers.util.OperationThreadRunner;

import java.util.ArrayList;

import org.jmock.Mock;

public class TestSamePlaceLogin {


    public static void main(String[] args) throws Exception {

        // This static flag is switched off before any provider exists, so every operation those
        // providers start runs synchronously inside main.
        OperationThreadRunner.threadingOn = false;

        ArrayList<String> initialiseProperties = createInitialiseProperties();
        Mock controller = new Mock(IChannelProviderController.class);
        controller.stubs();
        // The same proxy is given to both state machines and both providers, so every controller
        // callback in the run goes to this one mock.
        IChannelProviderController mockController = (IChannelProviderController)controller.proxy();
        IServerFSM serverFSM = new ServerFSM(mockController, "");
        IAgentStateFSM agentStateFSM = new AgentStateFSM(mockController, new NullLog(), "");

        GenesysTextChatChannelProvider textProvider = createTextProvider(initialiseProperties,
                mockController);

        GTGenesysChannelProvider telephonyProvider = createTelephonyProvider(
                initialiseProperties, mockController, serverFSM);
        // The agent state machine is set only on the telephony provider, after it has been
        // initialised.
        telephonyProvider.setAgentStateFSM(agentStateFSM);
        
        LoginParameters lp = createLoginParameters();

        // Text chat registers first, so the telephony login in the next call meets a place the
        // chat login has already used.
        textProvider.register(lp);

        telephonyProvider.register(lp);
    }

    private static GTGenesysChannelProvider createTelephonyProvider(
            ArrayList<String> initialiseProperties, IChannelProviderController mockController,
            IServerFSM serverFSM) {
        // Overriding both handlers makes incoming Dn and interaction events visible on standard
        // error without a real handling path.
        GTGenesysChannelProvider provider = new GTGenesysChannelProvider() {
            private static final long serialVersionUID = 1L;

            @Override
            public void handleDnEvent(DnEvent event) {
                System.err.println("handleDnEvent " + event.toString());
            }

            @Override
            public void handleInteractionEvent(InteractionEvent event) {
                System.err.println("handleInteractionEvent " + event.toString());
            }
        };
        provider.setController(mockController);
        // Threading is also turned off on this provider instance, alongside the global runner flag
        // set in main.
        provider.setThreadingOn(false);
        provider.setServerFSM(serverFSM);

        // Initialisation runs before the method returns, so the caller receives a provider that
        // has already attempted its connection.
        provider.initialise(initialiseProperties);
        return provider;
    }

    private static GenesysTextChatChannelProvider createTextProvider(
            ArrayList<String> initialiseProperties, IChannelProviderController mockController)
            throws ChannelProviderConnectFailureException {
        GenesysTextChatChannelProvider provider = new GenesysTextChatChannelProvider();
        provider.setController(mockController);
        // This method gets a null first argument and the mock controller, and is called before
        // initialise.
        provider.initialiseTextChatChannelProvider(null, mockController);
        provider.initialise(initialiseProperties);
        return provider;
    }

    /**
     * Each entry is a key=value string whose key matches a name BaseInitialiseOperation resolves:
     * the host and port pairs, credentials, application name and type, period and timeout.
     */
    private static ArrayList<String> createInitialiseProperties() {
        ArrayList<String> initialiseProperties = new ArrayList<String>();

        initialiseProperties.add("primary_host=10.77.40.64");
        initialiseProperties.add("primary_port=2020");
        initialiseProperties.add("backup_host=10.77.40.64");
        initialiseProperties.add("backup_port=2020");
        initialiseProperties.add("user_name=default");
        initialiseProperties.add("password=password");
        initialiseProperties.add("application_name=Agent_Interaction_Client_750");
        initialiseProperties.add("application_type=1");
        initialiseProperties.add("period=0");
        initialiseProperties.add("timeout=0");

        return initialiseProperties;
    }
    
    /**
     * The list carries channel-specific credentials: CHAT_USERNAME, an empty CHAT_PASSWORD, and a
     * TELEPHONY_USERNAME of 1003.
     */
    private static LoginParameters createLoginParameters() {
    	ArrayList<String> propertyValuePairList = new ArrayList<String>();
    	
        propertyValuePairList.add("CHAT_USERNAME=Agent_MM_1");
        propertyValuePairList.add("CHAT_PASSWORD=");
        propertyValuePairList.add("TELEPHONY_USERNAME=1003");
        
        LoginParameters lp = new LoginParameters("Agent_MM_1", "", null, propertyValuePairList);
        // The place is set explicitly here, and both providers register with this same object,
        // which gives the scenario its single shared place.
        lp.setPlace("Place_MM_1");
        
        return lp;
    }
}
