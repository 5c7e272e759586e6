/*
 * Collects event payloads per thread and publishes them as one batch. A non-empty payload is
 * buffered and reports true, while a null or empty payload is the flush signal that sends the
 * buffer through EventsBatchPublishHelper and then discards it.
 */
package com.soltedex.ruleEngine.actions.eventPublisher;

import com.norlabex.common.util.logging.ShipsLog;
import com.soltedex.ruleEngine.runtime.actions.ActionType;
import com.soltedex.ruleEngine.runtime.actions.IEventPublishAction;
import com.soltedex.ruleEngine.runtime.actions.datastore.IDataStore;
import com.soltedex.ruleEngine.runtime.actions.params.IImmediateActionParameters;

import java.util.ArrayList;
import java.util.List;

public class EventPublishAction implements IEventPublishAction, IImmediateActionParameters {
    private String actionName;
    /**
     * Each thread gets its own list, created on first get and again after remove, so batches from
     * different threads never mix.
     */
    private static final ThreadLocal<List<String>> threadLocal = new ThreadLocal<List<String>>() {
        @Override
        protected List<String> initialValue() {
            return new ArrayList<String>();
        }
    };

    public EventPublishAction(final String actionName, String... parameters) {
        this.actionName = actionName;
    }

    public ActionType getActionType() {
        return ActionType.PUBLISH_EVENT;
    }

    public IDataStore getDataStore() {
        return null;
    }

    public boolean publishEvent(String payload) {
        boolean success = false;
        final List<String> events = threadLocal.get();
        ShipsLog.out.asInfo("logEvent " + payload);
        // On flush the result is the helper's success, or false when nothing was buffered; the
        // buffer is cleared even when publishing fails, so failed events are not retried.
        if (payload == null || payload.isEmpty()) {
            if (!events.isEmpty()) {
                EventsBatchPublishHelper helper = new EventsBatchPublishHelper();
                try {
                    success = helper.publishEvent(events);
                } catch (Exception e) {
                    ShipsLog.out.asError(e);
                }
            }
            //remove content
            events.clear();
            threadLocal.remove();
        } else {
            events.add(payload);
            success = true;
        }
        return success;
    }
    @Override
    public IImmediateActionParameters getParameters() {
        return this;
    }

    public String getActionName() {
        return actionName;
    }
}
