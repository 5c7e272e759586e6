/*
 * Builds the grasp link that suits a session proxy, through one shared factory instance created on
 * first use. createGraspLink checks the proxy's runtime type. A universal controller is wrapped
 * directly. For a JMS session proxy, its session ID is read and passed to a JMS link, which is
 * initialised before it is returned. A JMSException there is logged and rethrown as a
 * SessionProxyException, and _setTestInstance can swap the shared instance that getInstance
 * returns.
 */
package com.norlabex.j2ee.comms.mux;

import com.norlabex.common.comms.ISessionProxy;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.j2ee.comms.mux.IMux;
import com.norlabex.common.j2ee.comms.mux.SessionProxyException;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.j2ee.comms.jms.JMSGraspLink;
import com.norlabex.j2ee.comms.jms.JMSSessionProxy;

import javax.jms.JMSException;

/**
 * Creates GraspLinks
 */
public class GraspLinkFactory implements IGraspLinkFactory
{

    /*
     * ****************************************
     * STATIC METHODS
     * ****************************************
     */

    private static IGraspLinkFactory instance = null;

    /**
     * Private, so outside code gets the factory only through getInstance.
     */
    private GraspLinkFactory()
    {
    }

    public static IGraspLinkFactory getInstance()
    {
        // The instance is created only on the first call, or never if a test instance was set
        // before that call.
        if (GraspLinkFactory.instance == null)
        {
            GraspLinkFactory.instance = new GraspLinkFactory();
        }
        return GraspLinkFactory.instance;
    }

    /*
     * ****************************************
     * METHODS
     * ****************************************
     */

    public IGraspLink createGraspLink(ISessionProxy sessionProxy, IMux mux, int channelId) throws SessionProxyException
    {
        IGraspLink link = null;
        // IUniversalController is tested first, so a proxy of both types gets the universal
        // controller link. A proxy of neither type matches no branch and null is returned.
        if (sessionProxy instanceof IUniversalController)
        {
            link = new UniversalControllerGraspLink((IUniversalController) sessionProxy, mux, channelId);
        }
        else if (sessionProxy instanceof JMSSessionProxy)
        {
            JMSSessionProxy jmsProxy = (JMSSessionProxy) sessionProxy;
            String sessionID = jmsProxy.getSessionID();
            link = this.createJMSGraspLink(mux, channelId, sessionID);
        }
        return link;
    }

    private IGraspLink createJMSGraspLink(IMux mux, int channelId, String sessionID) throws SessionProxyException
    {
        IGraspLink link = null;
        try
        {
            // The link is initialised straight after construction, and any JMSException from this
            // block is logged and wrapped, so callers only ever see SessionProxyException.
            link = new JMSGraspLink(mux, channelId, sessionID);
            ((JMSGraspLink)link).initialise();
        }
        catch (JMSException e)
        {
            ShipsLog.out.asError("GLF 52: Error occured while initialising JMSGraspLink, error message " + e.getMessage());
            throw new SessionProxyException(e);
        }
        return link;
    }

    /**
     * Sets the Grasp Link Factory instance for testing.
     *
     * @param testInstance A test Grasp Link factory instance
     */
    protected static void _setTestInstance(IGraspLinkFactory testInstance)
    {
        // Replaces the shared instance outright; since it is then non-null, later getInstance
        // calls return this object.
        GraspLinkFactory.instance = testInstance;
    }
}
