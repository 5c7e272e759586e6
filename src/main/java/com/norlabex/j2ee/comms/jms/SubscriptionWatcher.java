/*
 * Tracks which subscriber sessions follow one controller's session, and cleans the controller up
 * once none remain. Each update arrives through updateSubscription, which adds or removes an entry
 * keyed by the subscriber session ID.
 */
package com.norlabex.j2ee.comms.jms;

import com.norlabex.common.client.grasp.SUBSCRIBE_Transportable;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.util.logging.ShipsLog;

import java.util.HashMap;
import java.util.Map;

public class SubscriptionWatcher {
    /**
     * Keys are SubscriberSessionID values; each value is the SUBSCRIBE_Transportable that first
     * registered that key.
     */
    private Map subscriptions;

    private IUniversalController controller;

    protected SubscriptionWatcher(IUniversalController universalController) {
        subscriptions = new HashMap();
        controller = universalController;
    }

    /**
     * Returns the live map, not a copy, so changes made by a caller affect this watcher.
     */
    public Map getSubscribers() {
        return subscriptions;
    }

    public void updateSubscription(SUBSCRIBE_Transportable subscriptionTrans) {
        // Any Subscribe value of zero or below is treated as an unsubscribe.
        if (subscriptionTrans.Subscribe > 0) {
            subscribe(subscriptionTrans);
        } else {
            unSubscribe(subscriptionTrans);
        }
    }

    private void subscribe(SUBSCRIBE_Transportable subscriptionTrans) {
        // A repeat subscribe for the same session is ignored and keeps the earlier transportable.
        if (!subscriptions.containsKey(subscriptionTrans.SubscriberSessionID)) {
            subscriptions.put(subscriptionTrans.SubscriberSessionID, subscriptionTrans);
            ShipsLog.out.asDebug("SubscriptionWatcher: subscribing [" + subscriptionTrans.SubscriberID
                    + "] to session [" + controller.getSessionID() + "] - new subscriber count ["
                    + subscriptions.size() + "]");
        }
    }

    private void unSubscribe(SUBSCRIBE_Transportable subscriptionTrans) {
        // The emptiness check below runs even when the session was not subscribed, so an
        // unsubscribe on an empty watcher still calls cleanUp.
        if (subscriptions.containsKey(subscriptionTrans.SubscriberSessionID)) {
            subscriptions.remove(subscriptionTrans.SubscriberSessionID);
            ShipsLog.out.asDebug("SubscriptionWatcher: unsubscribing [" + subscriptionTrans.SubscriberID
                    + "] from session [" + controller.getSessionID() + "] - new subscriber count ["
                    + subscriptions.size() + "]");
        }
        // if we have no more subscribers left, call cleanup.
        if (subscriptions.size() == 0) {
            ShipsLog.out.asDebug("SubscriptionWatcher: last subscriber unsubscribed from session ["
                    + controller.getSessionID() + "] - cleaning up");
            controller.cleanUp();
        }
    }
}
