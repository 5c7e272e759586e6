package com.norlabex.j2ee.comms;

import com.norlabex.common.util.logging.ShipsLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Used by the Kernel thread to block waiting for messages from the SIP thread.
 */
public class SIPMessageWaiter {

    public static final int REASON_NOT_FOUND = -1;
    public static final int REASON_ACK = 1;
    public static final int REASON_NOTIFY_OK = 2;
    public static final int REASON_REGISTER_OK = 3;
    public static final int REASON_UNREGISTER_OK = 4;
    public static final int REASON_MESSAGE_OK = 5;
    public static final int REASON_QUEUE_LENGTH_MESSAGE_RECVD = 6;

    
    private List reasonList = new ArrayList();
    /** The reason each thread in waitForMessage waits for. */
    private List waitingReasons = new ArrayList();
    
    /**
     * Returns true only if the reason was posted. The list is checked before waiting, so a reason
     * posted before this call counts. A timeout of zero or less never waits.
     */
    public synchronized boolean waitForMessage(long timeout, int reason) {
        ShipsLog.out.asDebug("SIPMessageWaiter - about to start wait for reason [" + reason + "] timeout [" + timeout + "] ms");
        waitingReasons.add(Integer.valueOf(reason));
        boolean msgReceived = containsReason(reason);

        long waitStart = System.currentTimeMillis();
        long localTimeout = timeout;	
        
        while (localTimeout > 0 && !msgReceived) {
            try {
            		long localStartTime = System.currentTimeMillis();
                // wait releases this monitor, which lets notifyOnMessage enter while this thread
                // is blocked.
                wait(localTimeout);
                //There may be other threads waiting for other messages, need to loop around till correct message is found
                if(containsReason(reason))
                {
                    msgReceived = true;
                }                
                else
                {
                	// Only the time actually spent is subtracted. For example, a 5000 ms timeout
                	// that wakes after 1200 ms for another reason leaves 3800 ms.
                	long delta = System.currentTimeMillis() - localStartTime;
                	localTimeout = localTimeout - delta;
                }
            } catch (InterruptedException e) {
                // An interrupt does not end the wait, and the loop goes on.
                ShipsLog.out.asTrace("SIPMessageWaiter - wait interrupted");
            }
        }
        waitingReasons.remove(Integer.valueOf(reason));
        
        ShipsLog.out.asDebug("SIPMessageWaiter - finished wait for reason [" + reason + "] message received ["+ msgReceived + "] after [" + (System.currentTimeMillis() - waitStart) + " ms]");
        return msgReceived;
    }

    protected boolean containsReason(Integer reason) {
        boolean found = false;
        
        synchronized(reasonList) {
            // Takes this reason. Of the others, only those another thread waits for are kept; the
            // rest are dropped, so each posted reason can satisfy at most one check.
            found = reasonList.removeAll(Collections.singleton(reason));
            reasonList.retainAll(waitingReasons);
        }
        return found;
    }

    /**
     * Notifies that a message is received.
     */
    public synchronized void notifyOnMessage(int reason) { 
        ShipsLog.out.asDebug("SIPMessageWaiter - message received, reason [" + reason + "]: notifying mutex");
        synchronized(reasonList) {
            reasonList.add(Integer.valueOf(reason));
        }
        // Every waiting thread wakes, so the one waiting for this reason finds it.
        notifyAll();
    }
    
    
}
