/*
 * Exposes DiallerChannelProviderInterface as a remote object by adding the remote dialler
 * interface and the java.rmi.Remote marker, with no behaviour of its own.
 */
package com.norlabex.j2ee.comms;

import com.norlabex.interactionManager.IChannelProviderController;
import com.norlabex.interactionManager.IRemoteDiallerChannelProviderInterface;

import java.rmi.Remote;

/**
 * 只是扩展 Remote and DiallerChannelProviderInterface; 将其实现为远程接口
 * for the IRemoteDiallerChannelProviderInterface
 */
public class RemoteDiallerChannelProviderInterface
        extends DiallerChannelProviderInterface
        implements IRemoteDiallerChannelProviderInterface, Remote
{
	private static final long serialVersionUID = 728536313566217877L;

	/**
	 * Setup is left wholly to the superclass constructor.
	 */
	public RemoteDiallerChannelProviderInterface( IChannelProviderController controller, String implementingClass )
    {
        super(controller, implementingClass);
    }
}
