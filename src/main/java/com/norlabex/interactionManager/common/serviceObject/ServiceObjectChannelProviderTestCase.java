package com.norlabex.interactionManager.common.serviceObject;

import com.norlabex.api.broker.GtBrokerException;
import com.norlabex.api.broker.GtBrokerSession;
import com.norlabex.api.so.GtRequestException;
import com.norlabex.api.so.GtServiceSession;
import com.norlabex.common.interfaces.ILog;
import com.norlabex.interactionManager.IChannelProviderController;
import com.norlabex.interactionManager.TelephonyData;
import com.norlabex.interactionManager.TelephonyInteraction;
import com.norlabex.interactionManager.common.ChannelProperties;
import com.norlabex.interactionManager.common.agent.IAgentStateFSM;
import com.norlabex.interactionManager.common.server.IServerFSM;
import com.norlabex.interactionManager.common.serviceObject.utils.IServiceSessionAdapter;
import com.norlabex.interactionManager.common.serviceObject.utils.StringPair;
import com.norlabex.interactionManager.init.ConfiguratorStore;
import com.norlabex.interactionManager.init.LoginParameters;
import com.norlabex.interactionManager.providers.configurator.IChannelProviderConfigurator;

import org.jmock.Mock;
import org.jmock.cglib.MockObjectTestCase;
import org.jmock.core.Constraint;
import org.jmock.core.Stub;

/**
 * This class holds constants and utility methods which can be used by
 * all ServiceObjectChannelProvider tests
 *  
 */
public abstract class ServiceObjectChannelProviderTestCase extends MockObjectTestCase
{
    /**
     * These are the values that the configurator mocks return. Code under test sees them as the
     * configured properties.
     */
    static final String SERVICE_OBJECT_NAME = "CCTSO";
    /**
     * These are strings because getProperty on the configurator returns property values as
     * strings.
     */
    static final String POLLING_STR = "5";
    static final String TIMEOUT_STR = "7000";
    static final String NCCTSERVER = "NCCTSERVER";

    static final String CALL_ID = "callID";

    static final String ERROR_MESSAGE = "Error Message";
    static final String PASSWORD = "password";
    static final String USERNAME = "username";

    /** Failure message */
    static final String FAILED_BROKER_REGISTRATION = "Failed to register with broker";

    static final String INBOUND_TELEPHONE = "INBOUND_TELEPHONE";
    static final String CLASSNAME = "Kernel";
    static final String BROKER_PORT_NUMBER = "5001";
    static final String AGENT_ID = "1000";
    static final String PORT_NUMBER = "29373";
    static final String BROKER_SERVER = "10.77.41.21";
    /**
     * DOMAIN is the same value that setUpConfigurator returns for the "domain" property, so either
     * constant matches.
     */
    static final String DOMAIN = NCCTSERVER;
    static final String WORKSTATION = "testworkstation";
    static final String CCT_SERVER = "10.77.41.21";
    static final String VALUE2 = "value2";
    static final String NAME2 = "name2";
    static final String VALUE = "value";
    static final String NAME = "name";
    static final String DNIS="dnis";
    static final String CLI="cli";
    
    /**
     * This is used to build the GtBrokerSession that the adapter mock returns from
     * getBrokerSession.
     */
    static final int SESSION_ID=1;

    Mock mockAdapter;
    IServiceSessionAdapter adapter;

    IServiceObjectRequestHandler requestHandler;

    /**
     * provider must be assigned before calling setUpLog, setUpMockController or
     * setUpAgentStateFSM. Each of these installs its mock into provider.
     */
    ServiceObjectChannelProvider provider;

    GtBrokerSession gtBrokerSession;
    /**
     * The anonymous providers read this field only when createEventHandler is called. So it can be
     * set after the provider is built, as long as that happens before the provider asks for its
     * event handler.
     */
    IServiceObjectEventHandler eventHandler;
    TelephonyInteraction interaction;

    Mock mockRequestHandler;


    /**
     * @see MockObjectTestCase#tearDown()
     */
    protected void tearDown() throws Exception
    {
        super.tearDown();
        // These static hooks outlive a single test, so they are cleared here. That stops one
        // test's adapter, session or configurator mocks from reaching the next test.
        ServiceObjectChannelProvider.setAdapterInstance(null);
        ServiceObjectChannelProvider.setServiceSession(null);
        ConfiguratorStore.setConfigConfigurator(null);
        ConfiguratorStore.setDesktopConfigurator(null);
    }

    /**
     * Returns the a mock LoginParameters object keyed to the appropriate
     * parameters
     * 
     * @return The mock LoginParameters object
     */
    public Mock mockLoginParameters()
    {
        // Each of the three calls is expected exactly once. Verification fails if the code under
        // test reads any value twice or never reads it.
        Mock mockParams = mock(LoginParameters.class);
        mockParams.expects(once()).method("getTelephonyUsername").will(returnValue(AGENT_ID));
        mockParams.expects(once()).method("getAdditionalParameter").with(
                eq("TELEPHONY_PLACE")).will(
                returnValue(WORKSTATION));

        mockParams.expects(once()).method("telephonyUsernameSupplied").will(returnValue(true));

        return mockParams;
    }

    /**
     * Sets up a mock adapter. Sets up a stack of method expectations for the
     * method that should be called.
     * The instance is also set in the ServiceObjectChannelProvider for convenance.
     */
    public void setUpAdapter(boolean success, String brokerServerName, String brokerPortNumber,
            String brokerClassName)
    {
        mockAdapter = createMockAdapter(success, brokerServerName, brokerPortNumber, brokerClassName);

        // This is added after createMockAdapter has set gtBrokerSession, so the service session
        // wraps the same broker session that getBrokerSession returns.
        mockAdapter.expects(once()).method("getServiceSession").will(returnValue(new GtServiceSession(gtBrokerSession)));

        adapter = (IServiceSessionAdapter) mockAdapter.proxy();
        // It is installed statically so the provider finds it. tearDown resets it to null.
        ServiceObjectChannelProvider.setAdapterInstance(adapter);
    }

    /**
     * Returns a mock Adapter.
     * Specifies that the given name will be passed to the register method. The
     * adapter will thrown an exception if parameter success is false The given
     * broker session will be returned when getBrokerSession is called.
     */
    public Mock createMockAdapter(boolean success, String brokerServerName, String brokerPortNumber,
            String brokerClassName)
    {
        Mock mockAdapter = mock(IServiceSessionAdapter.class);

        // On failure, register throws GtBrokerException. getBrokerSession is still expected once
        // in both branches, so the tested path must ask for the broker session even after a failed
        // registration.
        if (success)
        {
            mockAdapter.expects(once()).method("register").with(
                    eq(brokerServerName), eq(brokerPortNumber), eq(brokerClassName));
        }
        else
        {
            mockAdapter.expects(once()).method("register").with(
                    eq(brokerServerName), eq(brokerPortNumber), eq(brokerClassName)).will(
                    throwException(new GtBrokerException(FAILED_BROKER_REGISTRATION)));
        }

        // A new session is made on every call and overwrites the field. setUpAdapter depends on
        // this order.
        gtBrokerSession = new GtBrokerSession(SESSION_ID);

        mockAdapter.expects(once()).method("getBrokerSession").will(returnValue(gtBrokerSession));
        return mockAdapter;
    }

    /**
     * Returns a channel provider using a stubbed out event handler.
     */
    public ServiceObjectChannelProvider createProviderUsingMockEventHandler(
            boolean stubServerFSM, IServiceObjectRequestHandler handler)
    {
        // This anonymous subclass supplies the shared eventHandler field. handleUserEvent is given
        // an empty body, so user events do nothing here.
        ServiceObjectChannelProvider provider = new ServiceObjectChannelProvider()
        {
            private static final long serialVersionUID = 8907517169735228030L;

            protected IServiceObjectEventHandler createEventHandler()
            {
                return ServiceObjectChannelProviderTestCase.this.eventHandler;
            }
            
         public void handleUserEvent()
        {	}

        };

        if (stubServerFSM)
        {
            // This accepts calls on the server FSM mock without requiring any.
            Mock mockServerFSM = mock(IServerFSM.class);
            mockServerFSM.stubs();
            provider.setServerFSM((IServerFSM) mockServerFSM.proxy());
        }
        // The request handler is injected directly here. In createProviderUsingMockHandlers it is
        // returned from createRequestHandler instead.
        provider.setRequestHandler(handler);
        return provider;
    }

    /**
     * Returns a channel provider with stubbed handlers.
     * <br>
     * Also stubs the ServerFSM if stubServerFSM is true.
     */
    public ServiceObjectChannelProvider createProviderUsingMockHandlers(boolean stubServerFSM, final IServiceObjectRequestHandler handler )
    {
        //use local class to return stubbed request handler.
        ServiceObjectChannelProvider provider = new ServiceObjectChannelProvider()
        {
            private static final long serialVersionUID = 4543500890511105706L;

            protected IServiceObjectRequestHandler createRequestHandler(ChannelProperties channelProperties)
            {
                // The value read here is discarded. The read satisfies the configurator mock's
                // once() expectation for serviceObjectName.
                channelProperties.getPropertyValueToUse("serviceObjectName", ConfiguratorStore.getConfigConfigurator());
                return handler;		
            }

            protected IServiceObjectEventHandler createEventHandler()
            {
                return ServiceObjectChannelProviderTestCase.this.eventHandler;
            }
            
             public void handleUserEvent()
            {    }
        };
        if (stubServerFSM)
        {
            Mock mockServerFSM = mock(IServerFSM.class);
            mockServerFSM.stubs();
            provider.setServerFSM((IServerFSM) mockServerFSM.proxy());
        }
        return provider;
    }

    /**
     * Returns an event handler with all methods stubbed.
     */
    public IServiceObjectEventHandler createStubbedHandler()
    {
        Mock mockEventHandler = mock(IServiceObjectEventHandler.class);
        mockEventHandler.stubs();

        return (IServiceObjectEventHandler) mockEventHandler.proxy();
    }

    /**
     * Returns a mock request handler that expects the given logon method
     * once and answers it with the given stub.
     * 
     * @param throwException
     *            The stub to use when the method is called
     * @param agentLogonStr
     *            The name of the method expected
     */
    public Mock createMockRequestHandler(Stub throwException, String agentLogonStr)
    {
        Mock mockRequestHandler = createMockRequestHandler();
        // The method is named as a string, and jMock matches by name only. So either agentLogon
        // overload meets this expectation.
        mockRequestHandler.expects(once()).method(agentLogonStr).will(throwException);
        return mockRequestHandler;    	
    }

    /**
     * Returns an interaction with a null data field
     */
    public  TelephonyInteraction createInteractionNoData(){
        // test for null data field in interaction
        Mock mockInteraction = mock(TelephonyInteraction.class);
        // Any call to getConnectionData fails the test. Mocking the concrete TelephonyInteraction
        // class relies on the cglib MockObjectTestCase this class extends.
        mockInteraction.expects(never()).method("getConnectionData");
        return (TelephonyInteraction) mockInteraction.proxy();
    }
    /**
     * Returns a GtRequestException with the error message.
     */
    public  GtRequestException createGtRequestException(){
        return new GtRequestException(ERROR_MESSAGE);
    }

    /**
     * Returns a TelephonyData object using the parameters given
     * @param type The type of the data
     * @param transferTo The transfer destination
     * @param conferenceWith The conference destination
     * @param callID The callID to use
     * @param setUCID Indicates if the callID is also set as the UCID
     */
    public TelephonyData createTelephonyData(
            String cli, String dnis, String callID, String type, String transferTo, String conferenceWith, boolean setUCID)
    {
        TelephonyData data = new TelephonyData(type);
        data.setTelephonySystemCallID(callID);
        data.setCLI(cli);
        data.setDNIS(dnis);
        data.setTransferTo(transferTo); 
        data.setConferenceWith(conferenceWith);
        // The callID is copied into the UCID only when setUCID is true.
        if (setUCID){
        	data.setUCID(callID);
        }
        return data;
    }

    /**
     * Returns a TelephonyInteraction object using the parameters given
     * @param type The type of the data
     * @param transferTo The transfer destination
     * @param conferenceWith The conference destination
     * @param callID The callID to use
     * @param setUCID Indicates if the callID is also set as the UCID
     */
    public TelephonyInteraction createTelephonyInteraction(
            String cli, String dnis, String callID, String type, String transferTo, String conferenceWith, boolean setUCID)
    {
        TelephonyInteraction interaction = new TelephonyInteraction();
        interaction.setConnectionData(createTelephonyData(cli, dnis, callID, type, transferTo, conferenceWith, setUCID));
        return interaction;
    }

    /**
     * Returns a stub Log that expects each of the given messages once with
     * the given category.
     * 
     * @param expectations
     *            Array of StringPairs to be used as the expectations
     * @return ILog The log
     */
    public ILog setUpLog(StringPair[] expectations)
    {
        Mock mockLog = mock(ILog.class);
        // The blanket stub lets other log calls through. Each listed message is still expected
        // exactly once.
        mockLog.stubs();

        for (int i = 0; i < expectations.length; i++)
        {
            StringPair expection = expectations[i];
            // key is the ILog method name, such as "asInfo", and value is the exact message
            // expected.
            mockLog.expects(once()).method(expection.key).with(eq(expection.value));
        }
        ILog retval = (ILog) mockLog.proxy();
        // This needs provider to be set already. If it is null, a NullPointerException is thrown
        // here.
        provider.setLog(retval);
        return retval;
    }

    /**
     * Returns a stub Log that only expects a single message with the given
     * category.
     * 
     * @param methodName
     *            The type of message expected
     * @param message
     *            The message in the log
     * @return ILog The log
     */
    public ILog setUpLog(String methodName, String message)
    {
        return setUpLog(new StringPair[]
        { new StringPair(methodName, message) });
    }

    /**
     * Sets up a mock controller. Also use this controller for the channel provider.
     * @param errorMethod THe method to call on the controller
     * @param errorMessage The message to check
     * @param alsoExpectOutOfService Indicates if OutOfService is also expected
     *  
     */
    public IChannelProviderController setUpMockController(String errorMethod,
            String errorMessage, boolean alsoExpectOutOfService)
    {
        Mock mockController = mock(IChannelProviderController.class);

        // postInteractionFailureEvent takes a third argument, which is matched with ANYTHING.
        // Every other error method is matched on the channel ID and the message only.
        if (errorMethod.equals("postInteractionFailureEvent"))
        {
            // The channel ID is read from provider now, so provider must exist and keep the same
            // ID for the rest of the test.
            mockController.expects(once()).method(errorMethod).with(
                    eq(provider.getChannelID()), eq(errorMessage), ANYTHING);
        }
        else
        {
            mockController.expects(once()).method(errorMethod).with(
                    eq(provider.getChannelID()), eq(errorMessage));
        }
        if (alsoExpectOutOfService)
        {
            // The out-of-service event is expected with the same channel ID and message as the
            // error event.
            mockController.expects(once()).method("postOutOfServiceEvent").with(
                    eq(provider.getChannelID()), eq(errorMessage));
        }
        IChannelProviderController controllerProxy = (IChannelProviderController) mockController.proxy();

        provider.setController(controllerProxy);
        return controllerProxy;
    }

    /**
     * Sets up a mock configurator  
     * @param doLoginParams Indicates if login parameters should be set up
     */
    void setUpConfigurator(boolean doLoginParams,
            boolean usingInitialiseProperties)
    {
        Mock mockConfigurator = mock(IChannelProviderConfigurator.class);
        // Each property is expected exactly once, so the code under test must read each of them a
        // single time.
        mockConfigurator.expects(once()).method("getProperty").with(
                eq("serviceObjectName")).will(
                returnValue(SERVICE_OBJECT_NAME));
        mockConfigurator.expects(once()).method("getProperty").with(
                eq("requestTimeoutPeriod")).will(
                returnValue(TIMEOUT_STR));
        mockConfigurator.expects(once()).method("getProperty").with(
                eq("pollingPeriod")).will(
                returnValue(POLLING_STR));

        // When usingInitialiseProperties is true, the broker properties and portNumber, domain and
        // serverName are not expected. Reading any of them from this configurator then fails the
        // test.
        if (!usingInitialiseProperties)
        {
            getBrokerProperties(mockConfigurator);
        }
        if (doLoginParams)
        {
            // The credential properties are expected only when doLoginParams is true.
            mockConfigurator.expects(once()).method("getProperty").with(
                    eq("CCTUsername")).will(
                    returnValue(USERNAME));
            mockConfigurator.expects(once()).method("getProperty").with(
                    eq("CCTPassword")).will(
                    returnValue(PASSWORD));

            if (!usingInitialiseProperties)
            {
                mockConfigurator.expects(once()).method("getProperty").with(
                        eq("portNumber")).will(
                        returnValue(PORT_NUMBER));
                mockConfigurator.expects(once()).method("getProperty").with(
                        eq("domain")).will(
                        returnValue(NCCTSERVER));
                mockConfigurator.expects(once()).method("getProperty").with(
                        eq("serverName")).will(
                        returnValue(BROKER_SERVER));
            }

        }
        // It is installed statically. tearDown resets it to null.
        ConfiguratorStore.setConfigConfigurator((IChannelProviderConfigurator) mockConfigurator.proxy());
    }

    /**
     * Outputs the broker properties to be expected to the given configurator
     */
    void getBrokerProperties(Mock mockConfigurator)
    {
        mockConfigurator.expects(once()).method("getProperty").with(
                eq("brokerServerName")).will(
                returnValue(BROKER_SERVER));
        mockConfigurator.expects(once()).method("getProperty").with(
                eq("brokerPortNumber")).will(
                returnValue(BROKER_PORT_NUMBER));
        mockConfigurator.expects(once()).method("getProperty").with(
                eq("brokerClassName")).will(
                returnValue(CLASSNAME));
    }

    /**
     * Sets up a mock configurator with the username agentID_abcd, where abcd is
     * the current username. Expects these parameters workstation_abcd.
     * 
     * @param returnedAgentID The agentID to be returned for this username
     */
    void setUpDesktopConfigurator(String desktopConfigUsername, String returnedAgentID)
    {
        Mock mockDesktopConfigurator = mock(IChannelProviderConfigurator.class);
        // The keys are built from the username. For example, "abcd" gives "agentID_abcd" and
        // "workstation_abcd".
        mockDesktopConfigurator.expects(once()).method("getProperty").with(
                eq("agentID_" + desktopConfigUsername)).will(
                returnValue(returnedAgentID));

        mockDesktopConfigurator.expects(once()).method("getProperty").with(
                eq("workstation_" + desktopConfigUsername)).will(
                returnValue(WORKSTATION));
        ConfiguratorStore.setDesktopConfigurator((IChannelProviderConfigurator) mockDesktopConfigurator.proxy());
    }

    /**
     * Sets up a mock event handler. If startHandler is true, startHandler is
     * expected to be called once.
     */
    protected void setUpEventHandlerForInitialise(boolean startHandler)
    {
        Mock mockEventHandler = mock(IServiceObjectEventHandler.class);
        // setChannelProvider and setBrokerSession may be called any number of times, or not at
        // all. Any other call, such as stopHandler, is unexpected and fails the test.
        mockEventHandler.stubs().method("setChannelProvider");
        mockEventHandler.stubs().method("setBrokerSession");

        if (startHandler)
        {
            // When startHandler is true, it must be called exactly once.
            mockEventHandler.expects(once()).method("startHandler");
        }
        eventHandler = (IServiceObjectEventHandler) mockEventHandler.proxy();
    }

    /**
     * Sets up a stubbed FSM. Expects the given method to be executed once. If
     * constraints is null then a no constraint expects is set
     * 
     * @param method
     *            The method on the FSM
     * @param constraints
     *            The constraints
     */
    protected void setUpAgentStateFSM(String method, Constraint[] constraints)
    {
        Mock mockAgentStateFSM = mock(IAgentStateFSM.class);
        // isLoggedIn always answers true, so code that checks login first goes on to the expected
        // method.
        mockAgentStateFSM.stubs().method("isLoggedIn").will(returnValue(true));
        // A null constraints array lets any arguments match.
        if (constraints == null)
        {
            mockAgentStateFSM.expects(once()).method(method);
        }
        else
        {
            mockAgentStateFSM.expects(once()).method(method).with(constraints);
        }
        provider.setAgentStateFSM((IAgentStateFSM) mockAgentStateFSM.proxy());
    }

    /**
     * Returns an IServiceObjectRequestHandler mock.
     *  
     */
    protected Mock createMockRequestHandler()
    {
        return mock(IServiceObjectRequestHandler.class);
    }

    /**
     * Sets up a mock configurator to also return the request timeout period
     *  
     */
    protected void setUpConfiguratorForTimeout()
    {
        Mock mockConfigurator = mock(IChannelProviderConfigurator.class);
        // Only requestTimeoutPeriod is expected. This replaces any configurator stored earlier.
        mockConfigurator.expects(once()).method("getProperty").with(
                eq("requestTimeoutPeriod")).will(
                returnValue(TIMEOUT_STR));
        ConfiguratorStore.setConfigConfigurator((IChannelProviderConfigurator) mockConfigurator.proxy());
    }

    /**
     * Returns an array of StringPairs, each pairing "asInfo" with the
     * corresponding element from messages.
     * 
     * @param messages
     *            The info messages to expect.
     *  
     */
    protected StringPair[] createInfoLogMessages(String[] messages)
    {
        // For example, {"a", "b"} gives the pairs ("asInfo", "a") and ("asInfo", "b"), ready for
        // setUpLog.
        StringPair[] infoLogMessages = new StringPair[messages.length];
        for (int i = 0; i < messages.length; i++)
        {
            infoLogMessages[i] = new StringPair("asInfo", messages[i]);
        }
        return infoLogMessages;
    }

    
}
