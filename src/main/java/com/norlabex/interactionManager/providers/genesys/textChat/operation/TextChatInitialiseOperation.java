/*
 * Supplies chat-specific connection settings to BaseInitialiseOperation. The constructor hands the
 * base class the interaction manager's connection manager, and the four overrides return the
 * primary and backup chat host and port. Each value comes from getPropertyValueToUse on the
 * inherited initialiseProperties, with a fixed key and the configurator the base class passes in.
 */
package com.norlabex.interactionManager.providers.genesys.textChat.operation;

import com.genesyslab.ail.ServiceStatus;
import com.genesyslab.ail.event.ServiceListener;
import com.norlabex.interactionManager.IChannelProviderController;
import com.norlabex.interactionManager.common.ChannelProperties;
import com.norlabex.interactionManager.providers.configurator.IChannelProviderConfigurator;
import com.norlabex.interactionManager.providers.genesys.operation.BaseInitialiseOperation;
import com.norlabex.interactionManager.providers.genesys.textChat.IGenesysTextChatInteractionManager;

public class TextChatInitialiseOperation extends BaseInitialiseOperation
{
    /**
     * Constructor. Create initialise operation
     * 
     * @param channelProperties
     * @param textChatInteractionManager
     * @param listener
     * @param controller
     * @param type
     */
    public TextChatInitialiseOperation(ChannelProperties channelProperties,
            IGenesysTextChatInteractionManager textChatInteractionManager,
            ServiceListener listener, IChannelProviderController controller, ServiceStatus.Type type)
    {
        // The connection manager is read from the interaction manager at construction, so the
        // manager must already hold it when this operation is built.
        super(channelProperties, textChatInteractionManager.getConnectionManager(), listener, controller, type);
    }
    
    @Override
    protected String getPrimaryHost(IChannelProviderConfigurator channelProviderConfigurator)
    {
        // The four getters differ only in their key; the backup pair is read exactly like the
        // primary pair.
        return this.initialiseProperties.getPropertyValueToUse("PRIMARY_CHAT_HOST", channelProviderConfigurator);
    }
    
    @Override
    protected String getPrimaryPort(IChannelProviderConfigurator channelProviderConfigurator)
    {
        return this.initialiseProperties.getPropertyValueToUse("PRIMARY_CHAT_PORT", channelProviderConfigurator);
    }
    
    @Override
    protected String getBackupHost(IChannelProviderConfigurator channelProviderConfigurator)
    {
        return this.initialiseProperties.getPropertyValueToUse("BACKUP_CHAT_HOST", channelProviderConfigurator);
    }
    
    @Override
    protected String getBackupPort(IChannelProviderConfigurator channelProviderConfigurator)
    {
        return this.initialiseProperties.getPropertyValueToUse("BACKUP_CHAT_PORT", channelProviderConfigurator);
    }
    
}
