/*
 * Connects to the Genesys Agent Interaction Layer using connection settings resolved from the
 * channel properties and the configurator held in ConfiguratorStore. If no factory is returned, it
 * posts a connect-failure event to the controller for this channel. Otherwise it registers
 * serviceListener with the shared event worker for serviceType. It also records the queue and work
 * mode name-value pairs on the connection manager, where AbstractLoginOperation later parses the
 * work mode. The four host and port lookups sit in protected methods, so a subclass can change
 * where those values come from without touching the connection sequence.
 */
package com.norlabex.interactionManager.providers.genesys.operation;

import com.genesyslab.ail.AilFactory;
import com.genesyslab.ail.ServiceStatus;
import com.genesyslab.ail.event.ServiceListener;
import com.norlabex.interactionManager.IChannelProviderController;
import com.norlabex.interactionManager.common.BlockingOperation;
import com.norlabex.interactionManager.common.ChannelProperties;
import com.norlabex.interactionManager.init.ConfiguratorStore;
import com.norlabex.interactionManager.providers.configurator.IChannelProviderConfigurator;
import com.norlabex.interactionManager.providers.genesys.AilFactoryLoader;
import com.norlabex.interactionManager.providers.genesys.GTGenesysConnectionManager;
import com.norlabex.interactionManager.providers.genesys.GenesysEventWorker;

public class BaseInitialiseOperation implements BlockingOperation {

    /**
     * Holds both the configurable properties and the name-value pairs read for queue and workmode;
     * getPropertyValueToUse is always given the configurator so it can pick the value to use.
     */
    protected final ChannelProperties initialiseProperties;
    ServiceListener channelProvider;
    private GTGenesysConnectionManager connectionDetails;
    /**
     * Registered with the event worker for serviceType only after a factory has been obtained.
     */
    private ServiceListener serviceListener;
    private IChannelProviderController controller;
    private ServiceStatus.Type serviceType = ServiceStatus.Type.TELEPHONY;

    public BaseInitialiseOperation(ChannelProperties channelProperties, GTGenesysConnectionManager connectionDetails,
            ServiceListener sl, IChannelProviderController controller, ServiceStatus.Type serviceType) {
        super();
        this.connectionDetails = connectionDetails;
        initialiseProperties = channelProperties;
        serviceListener = sl;
        this.controller = controller;
        this.serviceType = serviceType;
    }

    @Override
    public void performOperation() {
        IChannelProviderConfigurator configurator = ConfiguratorStore.getConfigConfigurator();

        // Each getter is an overridable method; the default reads the property of the matching
        // name, for example getPrimaryHost reads primary_host.
        String primary_host = getPrimaryHost(configurator);
        String primary_port = getPrimaryPort(configurator);
        String backup_host = getBackupHost(configurator);
        String backup_port = getBackupPort(configurator);
        String userName = initialiseProperties.getPropertyValueToUse("user_name", configurator);
        String password = initialiseProperties.getPropertyValueToUse("password", configurator);
        String app_name = initialiseProperties.getPropertyValueToUse("application_name", configurator);
        String app_type = initialiseProperties.getPropertyValueToUse("application_type", configurator);
        String period = initialiseProperties.getPropertyValueToUse("period", configurator);
        String timeout = initialiseProperties.getPropertyValueToUse("timeout", configurator);
        // This key is spelled noLog4jSettings, with a lower-case j, and the lookup must match it
        // exactly.
        String noLog4JSettings = initialiseProperties.getPropertyValueToUse("noLog4jSettings",
                configurator);

        // All eleven values are passed as the strings resolved above, with no parsing here; a null
        // result is treated as a failed connection.
        AilFactory ailFactory = AilFactoryLoader.getInstance(primary_host, primary_port, backup_host, backup_port, userName,
                password, app_name, app_type, period, timeout, noLog4JSettings);

        if (ailFactory == null) {
            // Only the failure event is posted: no listener is registered and no queue or work
            // mode is stored, so a later login parses a work mode that was never set.
            controller.postConnectFailureEvent(initialiseProperties.getChannelID(),
                    "Could not connect to Genesys Agent Interaction Layer");
        } else {
            GenesysEventWorker.getSingleton().addServiceListener(serviceListener, serviceType);
            // The queue and work mode are stored only on success; the work mode must be numeric
            // for AbstractLoginOperation's parseInt to succeed.
            connectionDetails.setQueueName(initialiseProperties.getValueFromNameValuePairList("queue"));
            connectionDetails.setWorkMode(initialiseProperties.getValueFromNameValuePairList("workmode"));
        }
    }

    protected String getBackupPort(IChannelProviderConfigurator configurator) {
        return initialiseProperties.getPropertyValueToUse("backup_port", configurator);
    }

    protected String getBackupHost(IChannelProviderConfigurator configurator) {
        return initialiseProperties.getPropertyValueToUse("backup_host", configurator);
    }

    protected String getPrimaryPort(IChannelProviderConfigurator configurator) {
        return initialiseProperties.getPropertyValueToUse("primary_port", configurator);
    }

    protected String getPrimaryHost(IChannelProviderConfigurator configurator) {
        return initialiseProperties.getPropertyValueToUse("primary_host", configurator);
    }

}
