package com.norlabex.j2ee.comms;

import com.norlabex.common.comms.ICobrowseController;
import com.norlabex.common.comms.ICobrowseRequestListener;
import com.norlabex.common.comms.ICobrowseServerPushController;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.event.ICobrowseEvent;
import com.norlabex.common.util.logging.ShipsLog;

import java.util.Map;

/**
 * CobrowseController.java
 */
public class CobrowseController implements ICobrowseController {

    /**
     * This controller is used here only to check for session timeout.
     */
    private IUniversalController controller;

    /**
     * The COBROWS chanel writer strategy currently in use.
     */
    private ICobrowseRequestListener cobrowseRequestListener;

    /**
     * This class is the COBROWSE equivalent of the UIServerPushController. It
     * will aggregate messages to be sent to a client, then send them in bulk.
     * The CobrowseChannelWriter is a strategy and only reponsible for sending
     * the message to the client.
     */
    private CobrowseServerPushController pushController;

    /**
     * Construct the handler
     * 
     * @param controller
     */
    public CobrowseController(final IUniversalController controller) {

        this.controller = controller;
        // One push controller per instance. getCobrowseServerPushController always returns this
        // same object.
        this.pushController = new CobrowseServerPushController();
    }

    /**
     * @param requestListener
     *            The listener to where events will be directed to.
     */
    public void setChannelProviderCobrowseListener(
            ICobrowseRequestListener requestListener) {
        this.cobrowseRequestListener = requestListener;
    }

    /**
     * Removes the Cobrowse request listener
     */
    public void removeChannelProviderCobrowseListener() {
        this.cobrowseRequestListener = null;
    }

    /**
     * {@inheritDoc}
     */
    public String createInitialPageContent(final Map parameterMap) 
        throws NullPointerException {
        // Initial page content cannot be built until a listener has been set.
        if (null == this.cobrowseRequestListener) {
            throw new NullPointerException();
        }
        StringBuilder markup = new StringBuilder();
        markup.append(this.cobrowseRequestListener
                .generateInitialPage(parameterMap));
        return markup.toString();
    }

    /**
     * {@inheritDoc}
     */
    public void handleRequest(ICobrowseEvent event) {
        //TODO: Additionally we need to check the state of a previously attached client.
        //I.e., Did he/she close the browser abruptly?  How would we notify the chat
        //server that it ought to drop this client? Furthermore what if the
        //button to close the cobrowse window was hit (which closes the CW session)
        //but then the chat session goes forward?
        if (controller.isSessionTimedOut() || this.cobrowseRequestListener == null) {
            // The event is dropped. Nothing reaches the caller except a debug log line.
            ShipsLog.out.asDebug("Request Listener not attached or controller has timed out");
        } else {
            handleEvent(event); 
        }
    }

    /**
     * This handles a mouse click request for the cobrowse. It is sent off to
     * /from the cobrowse to the chat server and eventually the client.
     * 
     * @param event
     *            The cobrowse event to be handled
     */
    private void handleEvent(ICobrowseEvent event) {
        String message = event.getMessage();
        // The message is forwarded unchanged. handleRequest has already checked that the listener
        // is not null.
        cobrowseRequestListener.sendRequestToChatServer(message);
    }

    /**
     * Removes the Cobrowse request listener.
     */
    public void clean() {
        // Only the listener is detached. The push controller and any messages it has queued are
        // kept.
        removeChannelProviderCobrowseListener();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norlabex.common.comms.ICobrowseController#getCobrowseServerPushController()
     */
    public ICobrowseServerPushController getCobrowseServerPushController() {
        return this.pushController;
    }
}
