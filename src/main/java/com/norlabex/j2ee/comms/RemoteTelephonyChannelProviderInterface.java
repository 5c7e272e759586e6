package com.norlabex.j2ee.comms;

import com.norlabex.interactionManager.IChannelProviderController;
import com.norlabex.interactionManager.IRemoteTelephonyChannelProviderInterface;
import com.norlabex.interactionManager.init.AbstractTelephonyChannelProvider;

import java.rmi.Remote;

/**
 * 只是为了扩展远程和telephonyChannelProviderInterface; 使之成为一个远程对象，以便从调制解调器驱动程序接口中使用(invoked from within a modem driver interface)
 */
public class RemoteTelephonyChannelProviderInterface
        extends TelephonyChannelProviderInterface
        implements IRemoteTelephonyChannelProviderInterface, Remote
{
	private static final long serialVersionUID = 4211962548650694276L;

	/**
     * 创建RMI-IIOP范围映射的接口。
     * 
     * @param channelProvider the AbstractTelephonyChannelProvider for this interface.
     */
    public RemoteTelephonyChannelProviderInterface( AbstractTelephonyChannelProvider channelProvider )
    {
        // Adds only the Remote marker; the channel provider is passed unchanged to
        // TelephonyChannelProviderInterface.
        super(channelProvider);
    }
    

    /**
     * Creates a RMI-IIOP scope mapped interface.
     * 
     * @param controller the IChannelProviderController for this interface.
     * @param implementingClass the interacting IChannelProviderInterface implementing class.
     */   
    public RemoteTelephonyChannelProviderInterface( IChannelProviderController controller, String implementingClass )
    {
        // Same as above, for construction from a controller and an implementing class name.
        super(controller, implementingClass);
    }
}
