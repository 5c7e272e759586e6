/*
 * Connects a client through a multiplexer. It adds a mux channel for the client interface and
 * routes that channel to the universal controller. It then puts a push interface for the channel
 * into the shared init values, runs the base connect, and hands the mux to the controller.
 */
package com.norlabex.j2ee.comms;

import com.norlabex.common.comms.ConnectedClient;
import com.norlabex.common.comms.ConnectedClientIdentifier;
import com.norlabex.common.comms.IClientInterface;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.UniversalControllerException;
import com.norlabex.common.comms.initialisation.ProcEngEJBInitVals;
import com.norlabex.common.j2ee.comms.mux.IMux;
import com.norlabex.common.j2ee.comms.mux.IMuxChannel;
import com.norlabex.common.j2ee.comms.mux.SessionProxyException;
import com.norlabex.j2ee.comms.mux.Mux;
import com.norlabex.j2ee.comms.mux.MuxChannelPushInterface;

import java.rmi.RemoteException;

public class MuxedClientConnector extends ClientConnector {
  private IClientInterface clientInterface;
  public MuxedClientConnector(ProcEngEJBInitVals initVals, IUniversalController universalController,
                              IClientInterface clientInterface) {
    super(initVals, universalController);
    this.clientInterface = clientInterface;
  }

  @Override
  public ConnectedClient connect(ConnectedClientIdentifier identifier) throws UniversalControllerException {
    ConnectedClient connectedClient = null;
    try {
      IMux mux = createMux();
      IMuxChannel channel = mux.addChannel(clientInterface);
      channel.setSessionProxy(universalController);
      // This assignment happens before super.connect, and setMux runs only after that call
      // returns, so if the base connect throws, the controller never receives the mux.
      initVals.getEjbInitVals().clientInterface = new MuxChannelPushInterface(mux, channel.getChannelID());
      connectedClient = super.connect(identifier);
      universalController.setMux(mux);
      return connectedClient;
    } catch (RemoteException e) {
      throw new UniversalControllerException(e);
    } catch (SessionProxyException e) {
      throw new UniversalControllerException(e);
    }
  }

  /**
   * Protected so that a subclass can supply a different IMux.
   */
  protected IMux createMux() {
    return new Mux();
  }
}
