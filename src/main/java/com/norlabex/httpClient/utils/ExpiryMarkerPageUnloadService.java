package com.norlabex.httpClient.utils;

import com.norlabex.common.util.logging.ShipsLog;

import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.http.HttpSession;

/**
 * A PageUnloadExpiry service implementation that sets a flag when the page
 * unload event has occured and when the future timer task has ran. The marked
 * for expiry flag is set to false prior to a cancel expiry.
 */
public class ExpiryMarkerPageUnloadService extends PageUnloadExpiryService{

    /**
     * A timer execution.
     */
    private Timer timer = new Timer("PageUnloadExpiryTimer");

    /**
     * Cancel any sceduled expiry operation.
     */
    void cancelExpiry(final HttpSession session) {
       
        // The flag is cleared first. A cancelled Timer cannot schedule again, so a new one
        // replaces it.
        setMarkedForExpiry(false);
       
        timer.cancel();
        timer = new Timer("SessionExpiryTimer");
    }

    /**
     * Schedule the expiry flag to be set after the given delay.
     * @param delay The delay to wait until activation.
     * @param session The HTTP Session.
     */
    void scheduleExpiry(final long delay, final HttpSession session) {
        timer.schedule(new ExpiryTimerTask(), delay);
    }

    /**
     * Clean up resources held by this service. 
     */
    void cleanUp() {
        // After this, scheduleExpiry throws IllegalStateException unless cancelExpiry has
        // installed a new timer.
        timer.cancel();
    }

    /**
     * Implementation of the TimerTask to set the expiry flag to true.
     */
    private class ExpiryTimerTask extends TimerTask{

        /**
         * Timer callback. Set the marked for expiry flag to true.
         */
        public void run() {
            // The flag is set only while inValidState holds; otherwise the firing has no effect.
            if (inValidState()){
                ShipsLog.out.asDebug("PageUnloadExpiryService", "FIRED scheduled timer for expiry");
                setMarkedForExpiry(true);
            }
        }
    }
}
