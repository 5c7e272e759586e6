/*
 * Remote client interface tied to one channel ID that feeds pushed updates back into the mux as
 * that channel's output. It keeps no state apart from the mux reference and the ID, and clear
 * drops the mux reference.
 */
package com.norlabex.j2ee.comms.mux;

import com.norlabex.common.channel.ISendCommandDescriptor;
import com.norlabex.common.comms.ClientInterfaceException;
import com.norlabex.common.comms.IClientInterface;
import com.norlabex.common.j2ee.comms.mux.IMux;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.List;

import javax.rmi.PortableRemoteObject;

public class MuxChannelPushInterface extends PortableRemoteObject implements IClientInterface, Serializable {

	private static final long serialVersionUID = 2424495900539558731L;

	//~--- fields -----------------------------------------------------------------------

    private IMux                            mux;
    private final int                       channelID;

    //~--- constructors -----------------------------------------------------------------

    public MuxChannelPushInterface(IMux mux,int channelID) throws RemoteException {
        this.mux               = mux;
        this.channelID         = channelID;
    }

    //~--- methods -------------------------------------------------------------------------

    /**
     * @see com.norlabex.common.comms.IClientInterface#deActivate()
     */
    public void deActivate() throws RemoteException {
        // Called by clear, which MuxChannel.cleanup invokes on its push interface.
        this.mux    = null;
    }

    /**
     * @see com.norlabex.common.comms.IClientInterface#getNextClientEvent(long)
     */
    public ISendCommandDescriptor getNextClientEvent(long timeout) throws RemoteException, 
        ClientInterfaceException {
        // Always null, so this interface never supplies client events.
        return (null);
    }

    /**
     * @see com.norlabex.common.comms.IClientInterface#update(java.util.List)
     */
    public void update(List commandDescriptors) throws RemoteException {
        // Passes an empty event ID, so unless an event is stored under that ID, the mux delivers
        // the output to the master channel's push interface.
        this.mux.handleChannelOutput(this.channelID,commandDescriptors,"");
    }

    /**
     * @see com.norlabex.common.comms.IClientInterface#chooseSocket(int)
     */
    public void chooseSocket(int socketType) throws ClientInterfaceException {
    }    
    /**
     * @see com.norlabex.common.comms.IClientInterface#clear()
     */
    public void clear() throws RemoteException {
        this.deActivate();
    }

}
