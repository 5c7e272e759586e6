/*
 * Holds one mux channel's client push interface, mapper manager and link to a remote session.
 * Mapping and claim checks go to the mapper manager, which must be set before any routing. Sends
 * go through the link created by setSessionProxy. A missing link or a send error is reported to
 * the mux, whose failure handling calls cleanup on this channel. Cleanup stops the link and marks
 * the channel inactive, and sendGrasp then refuses all further sends.
 */
package com.norlabex.j2ee.comms.mux;

import com.norlabex.common.comms.IClientInterface;
import com.norlabex.common.comms.ISessionProxy;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.j2ee.comms.mux.IMapperManager;
import com.norlabex.common.j2ee.comms.mux.IMux;
import com.norlabex.common.j2ee.comms.mux.IMuxChannel;
import com.norlabex.common.j2ee.comms.mux.SessionProxyException;
import com.norlabex.common.util.logging.ShipsLog;

import java.rmi.RemoteException;

public class MuxChannel implements IMuxChannel {
    protected IMux					mux;
    protected int                   channelID;
    protected IClientInterface      pushInterface;
    /**
     * Null until setSessionProxy succeeds; while it is null every send fails and triggers
     * channel-failure handling.
     */
    protected IGraspLink            graspLink;
    protected IMapperManager        mapperManager;
    protected String				hostNodePath;
    /**
     * Cleared only by cleanup, and it is never set back to true.
     */
    protected boolean               active = true;

    //~--- constructors -----------------------------------------------------------------------

    public MuxChannel(IMux mux, int channelID, IClientInterface pushInterface) {
        this.mux             = mux;
        this.channelID       = channelID;
        this.pushInterface   = pushInterface;
    }

    //~--- methods -------------------------------------------------------------------------

    
    /**
     * @see com.norlabex.common.j2ee.comms.mux.IMuxChannel#getPushInterface()
     */
    public IClientInterface getPushInterface() {
        return (this.pushInterface);
    }

    public int getChannelID() {
        return (this.channelID);
    }

    /**
     * @see com.norlabex.common.j2ee.comms.mux.IMuxChannel#setSessionProxy(com.norlabex.common.comms.ISessionProxy)
     */
    public void setSessionProxy(ISessionProxy sessionProxy) throws SessionProxyException {
        // If the factory throws SessionProxyException, the assignment does not happen and any
        // earlier link stays in place.
        this.graspLink = GraspLinkFactory.getInstance().createGraspLink(sessionProxy, this.mux, this.channelID);
    }

    /**
     * @see com.norlabex.common.j2ee.comms.mux.IMuxChannel#sendGrasp(com.norlabex.common.comms.SendCommandDescriptor[], java.lang.String)
     */
    public synchronized boolean sendGrasp(SendCommandDescriptor[] descriptors, String eventID) {
        // Sends on one channel are serialized by the lock; an inactive channel returns false
        // without reporting a failure, so a cleaned-up channel does not trigger removal again.
        if (!this.active) {
            ShipsLog.out.asWarning("Channel [" + this.channelID + "] is inactive - failed to send command descriptors [" + 
                                  descriptors.length + "]");

            return (false);
        }

        boolean graspSent = sendToGraspLink(descriptors, eventID);

        if (!graspSent) {
            // The mux responds by cleaning up and removing this channel, so after one failed send
            // this channel refuses every later send.
            handleChannelFailure(descriptors, eventID);
        }

        return (graspSent);
    }

    /**
     * @param descriptors
     * @param eventID
     */
    protected void handleChannelFailure(SendCommandDescriptor[] descriptors, String eventID) {
        String failureMsg = "Channel [" + this.channelID + "] failed to send command descriptors [length:" + 
                            descriptors.length + "] to remote session";

        this.mux.handleChannelFailure(descriptors, eventID, this.channelID, failureMsg);
    }

    /**
     * @param descriptors
     * @param eventID
     * @return true if the descriptors were passed to the grasp link
     */
    protected boolean sendToGraspLink(SendCommandDescriptor[] descriptors, String eventID) {
        boolean graspSent = false;

        // A missing link gives false without a log line; only a SendGraspException is logged.
        if (this.graspLink != null) {
            try {
                this.graspLink.sendInputGrasp(descriptors, eventID);

                graspSent = true;
            } catch (SendGraspException e) {
                ShipsLog.out.asError("Channel [" + this.channelID + "] failed to send [" + descriptors.length + 
                                      "] descriptors to connected session");
            }
        }

        return (graspSent);
    }

    /**
     * @see com.norlabex.common.j2ee.comms.mux.IMuxChannel#isGraspForChannel(com.norlabex.common.comms.SendCommandDescriptor[])
     */
    public boolean isGraspForChannel(SendCommandDescriptor[] graspStream) {
        // Requires setMapperManager to have been called; the mux calls this while scanning slots
        // to choose a channel.
        return (this.mapperManager.isMapped(graspStream));
    }

    /**
     * @see com.norlabex.common.j2ee.comms.mux.IMuxChannel#mapGrasp(com.norlabex.common.comms.SendCommandDescriptor[])
     */
    public SendCommandDescriptor[] mapGrasp(SendCommandDescriptor[] grasp) {
        SendCommandDescriptor mappedGrasp[]  = this.mapperManager.map(grasp);

        return (mappedGrasp);
    }

    /**
     * @see com.norlabex.common.j2ee.comms.mux.IMuxChannel#unmapGrasp(com.norlabex.common.comms.SendCommandDescriptor[])
     */
    public SendCommandDescriptor[] unmapGrasp(SendCommandDescriptor[] grasp) {
        return (this.mapperManager.unmap(grasp));
    }

    /**
     * @see com.norlabex.common.j2ee.comms.mux.IMuxChannel#setMapperManager(com.norlabex.common.j2ee.comms.mux.IMapperManager)
     */
    public void setMapperManager(IMapperManager mapperManager) {
        this.mapperManager = mapperManager;
    }

    /**
     * @see com.norlabex.common.j2ee.comms.mux.IMuxChannel#getMapperManager()
     */
    public IMapperManager getMapperManager() {
        return (this.mapperManager);
    }

	/**
	 * @see com.norlabex.common.j2ee.comms.mux.IMuxChannel#getHostNodePath()
	 */
	public String getHostNodePath() {
		return this.hostNodePath;
	}

	/**
	 * @see com.norlabex.common.j2ee.comms.mux.IMuxChannel#setHostNodePath(java.lang.String)
	 */
	public void setHostNodePath(String hostNodePath) {
		this.hostNodePath = hostNodePath;
        ShipsLog.out.asDebug("Channel ID [" + this.channelID + 
                "] manages connection for host node [" + this.hostNodePath + "]");
				
	}
	
    /**
     * Can run more than once, as Mux.handleChannelFailure calls it directly and then again through
     * removeChannel.
     */
    public void cleanup()  {
        ShipsLog.out.asTrace("Channel cleanup for channel [" + this.channelID + 
                             "] - stopping JMS connection, have grasp link [" + ((this.graspLink != null) 
                             ? "Y" : "N") + "]");

        if (this.graspLink != null) {
            this.graspLink.stop();
        }

        this.active = false;

        // Remote channels are created with a null push interface, so only push-backed channels are
        // cleared.
        if (this.pushInterface != null) {
            try {
                this.pushInterface.clear();
            } catch (RemoteException e) {

                // nothing we can do about this - log it and continue
                e.printStackTrace();
            }
        }
    }

    public boolean isActive() {
        return (this.active);
    }
    
	public void stopListening() {
	
        // Needs a link from a successful setSessionProxy.
        this.graspLink.stopListening();
	}
}
