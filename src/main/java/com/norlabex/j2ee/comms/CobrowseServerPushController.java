package com.norlabex.j2ee.comms;

import com.norlabex.common.comms.ICobrowseResponseUpdater;
import com.norlabex.common.comms.ICobrowseServerPushController;
import com.norlabex.common.util.logging.ShipsLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A CobrowseServerPushController. This class handles messages to be sent to the
 * cobrowse client
 * 
 * @see ICobrowseServerPushController
 */
public class CobrowseServerPushController implements
        ICobrowseServerPushController {

    /** Wait two minutes max for a message */
    private static final int TWO_MINUTE_WAIT = 120;

    /** A list of messages to eventually put back to front servlet */
    private BlockingQueue<String> messageList = new LinkedBlockingQueue<String>();

    /**
     * Deposits a message in the messageList.
     * 
     * @param msg
     *            message to be put back to the front servlet as a list of
     *            strings
     */
    public void depositPushMessage(String msg) {
        try {
            // The queue is unbounded, so put does not wait for space. If interrupted, the message
            // is not queued.
            this.messageList.put(msg);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * {@inheritDoc}
     */
    public void withdrawPushMessages(ICobrowseResponseUpdater responseUpdater) {

        List<String> messages = new ArrayList<String>();

        String rlMessage = null;
        try {
            // This waits up to 120 seconds for the first message only. drainTo then takes whatever
            // else is queued without waiting, so one response carries a batch in arrival order.
            rlMessage = this.messageList.poll(TWO_MINUTE_WAIT,
                    TimeUnit.SECONDS);

            if (rlMessage != null) {
                messages.add(rlMessage);
                this.messageList.drainTo(messages);
            }

        } catch (InterruptedException e) {

            ShipsLog.out.asWarning("Unexpected exception! Nested exception is:\n"
                    + e);
        }

        // sendResponse is called even with an empty list, after a timeout or an interrupt.
        processCobrowseMessages(responseUpdater, messages);
    }

    public void processCobrowseMessages(
            ICobrowseResponseUpdater responseUpdater, List<String> msgs) {
        responseUpdater.sendResponse(msgs);
    }
}
