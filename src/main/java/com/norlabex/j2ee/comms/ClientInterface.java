package com.norlabex.j2ee.comms;

import com.norlabex.common.channel.ISendCommandDescriptor;
import com.norlabex.common.comms.ClientInterfaceException;
import com.norlabex.common.comms.IClientInterface;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.win.ClientLink;
import com.norlabex.win.OnInputEvent;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.List;

import javax.rmi.PortableRemoteObject;

/**
 * Remote client interface backed by a ClientLink.
 */
public class ClientInterface extends PortableRemoteObject implements
        IClientInterface, Serializable {

    /**
     * Keep this value fixed so that serialized forms stay compatible.
     */
    private static final long serialVersionUID = 5493651807264202300L;

    /**
     * This field is not serialized, so a deserialized copy has a null link. deActivate and
     * chooseSocket then do nothing.
     */
    private transient ClientLink clientLink;

    /**
     * Constructor : Registers the object
     * 
     * @param clientLink
     * @throws RemoteException
     */
    public ClientInterface(ClientLink clientLink) throws RemoteException {
        // The PortableRemoteObject constructor exports this object so it can receive remote calls.
        super();
        this.clientLink = clientLink;
    }

    /**
     * Update the client using provided send command descriptors.
     * 
     * @param sendCommandDescriptors
     */
    public void update(List sendCommandDescriptors)
            throws ClientInterfaceException {
        try {
            this.clientLink.processSendCommands(sendCommandDescriptors);
        } catch (IOException ioe) {
            // Callers see only ClientInterfaceException, with the IOException as its cause.
            throw new ClientInterfaceException(ioe);
        }

    }

    /**
     * Gets event from client. Used for notifying the Generic Client to terminate the client 
     * 
     * @return a send command descriptor for an input event, otherwise null.
     */
    public ISendCommandDescriptor getNextClientEvent(long timeOut) {

        IEvent nextEvent = this.clientLink.getUniversalController()
                .getNextClientEvent(timeOut);
        ISendCommandDescriptor retVal = null;
        // Only an OnInputEvent produces a descriptor. Any other event, or a null result after
        // timeOut, gives null.
        if (nextEvent instanceof OnInputEvent) {
            OnInputEvent oie = ((OnInputEvent) nextEvent);
            retVal = new SendCommandDescriptor(oie.getTransportCode(), oie
                    .getTransports());
        }
        return retVal;

    }

    /**
     * @see com.norlabex.common.comms.IClientInterface#deActivate()
     */
    public void deActivate() {
        if (this.clientLink != null) {
            clientLink.deActivate();
        }
    }
    public void clear() {

        // After this, deActivate and chooseSocket do nothing, because both check the link for
        // null.
        this.clientLink = null;
    }

    /**
     * {@inheritDoc}
     * @see com.norlabex.common.comms.IClientInterface#chooseSocket(int)
     */
    public void chooseSocket(final int mode) throws ClientInterfaceException {
        // When there is no link, the mode is ignored and no exception is thrown.
        if (this.clientLink != null) {
            try {
                this.clientLink.checkSocketMode(mode);
            } catch (IOException e) {
                throw new ClientInterfaceException (e);
            }
        }
    }

}
