package com.norlabex.interactionManager.providers.genesys.textChat;

import com.genesyslab.ail.ServiceStatus;
import com.genesyslab.ail.event.ServiceListener;
import com.norlabex.common.interfaces.ILog;
import com.norlabex.interactionManager.common.server.IServerFSM;

/**
 * The chat service going ON drives the server state machine up, and going OFF drives it down.
 * Other service types are ignored.
 */
public class TextChatServiceListener implements ServiceListener
{
	//create required global variables
    private final IServerFSM serverFSM;
    private ILog log;
    
    /**
     * Constructor. Sets up listener
     * 
     * @param serverFSM
     * @param log
     */
    public TextChatServiceListener(IServerFSM serverFSM, ILog log)
    {
        //set global variables
        this.serverFSM = serverFSM;
        this.log = log;
    }

    @Override
    public void serviceStatusChanged(ServiceStatus.Type type, String serviceId, ServiceStatus.Status status)
    {
        //filter out non-chat signals
        if(type == ServiceStatus.Type.CHAT)
        {
        	//log
            log.asInfo("Service status changed for chat: " + serviceId + " " + status);
            if (status == ServiceStatus.Status.ON)
            {
                this.serverFSM.goUp();
            }
            else if (status == ServiceStatus.Status.OFF)
            {
                this.serverFSM.goDown();
            }
        }
    }

}
