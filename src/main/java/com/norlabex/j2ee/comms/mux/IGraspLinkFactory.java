/*
 * Declares the one factory operation that turns a session proxy, a mux and a channel ID into a
 * grasp link.
 */
package com.norlabex.j2ee.comms.mux;

import com.norlabex.common.comms.ISessionProxy;
import com.norlabex.common.j2ee.comms.mux.IMux;
import com.norlabex.common.j2ee.comms.mux.SessionProxyException;

/**
 * Creates GraspLinks
 */
public interface IGraspLinkFactory
{
    public IGraspLink createGraspLink(ISessionProxy sessionProxy, IMux mux, int channelId) throws SessionProxyException;
}
