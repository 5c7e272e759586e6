/*
 * Contract for turning a ConnectedClientIdentifier into a ConnectedClient, with failure reported
 * as UniversalControllerException.
 */
package com.norlabex.j2ee.comms;

import com.norlabex.common.comms.ConnectedClient;
import com.norlabex.common.comms.ConnectedClientIdentifier;
import com.norlabex.common.comms.UniversalControllerException;

public interface IClientConnector {

    ConnectedClient connect(ConnectedClientIdentifier connectedClient) throws UniversalControllerException;

}
