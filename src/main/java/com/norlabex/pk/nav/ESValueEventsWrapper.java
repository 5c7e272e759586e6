/*
 * Wraps a list of IEvent objects as an ESValue, so the events can travel through script-value
 * channels and be read back with getEventList. Equality and hashing follow the list contents. The
 * conversion methods return null, false or 0, so the object has no script behaviour of its own.
 */
package com.norlabex.pk.nav;

import FESI.Data.ESValue;
import FESI.Data.ValueDescription;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.pk.ecmas.common.IEvent;

import java.util.Collections;
import java.util.List;

/**
 * ESValue class representing an unmodifiable List of IEvents.
 *
 *
 */
public class ESValueEventsWrapper extends ESValue {
    public static final String key = "_ESValueEventsWrapper_";

    /**
     * Holds a read-only view of the caller's list, not a copy. Later changes made through the
     * original list still show here.
     */
    private final List<IEvent> eventList;

    public ESValueEventsWrapper(List<IEvent> eventList) {
        // Collections.unmodifiableList throws NullPointerException on a null list, so a wrapper
        // cannot be built around null.
        this.eventList = Collections.unmodifiableList(eventList);
    }

    /**
     * Any attempt to add or remove through the returned list throws UnsupportedOperationException.
     */
    public List<IEvent> getEventList() {
        return this.eventList;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ESValueEventsWrapper{");
        sb.append("eventList=").append(eventList);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Uses List.equals, so two wrappers are equal when their lists hold equal events in the same
     * order, even if the lists are different objects.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ESValueEventsWrapper that = (ESValueEventsWrapper) o;

        if (eventList != null ? !eventList.equals(that.eventList) : that.eventList != null) return false;

        return true;
    }

    /**
     * Takes the list's own hash, which stays consistent with equals.
     */
    @Override
    public int hashCode() {
        return eventList != null ? eventList.hashCode() : 0;
    }

    // Not implemented - not required
    @Override
    public String toDetailString() {
        return null;
    }

    /**
     * Returns null here, so this method cannot be used to reach the events.
     */
    @Override
    public Object toJavaObject() {
        return null;
    }

    // Not implemented - not required
    @Override
    public boolean isPrimitive() {
        return false;
    }

    // Not implemented - not required
    public ESValue toESPrimitive() throws EcmaScriptException {
        return null;
    }

    // Not implemented - not required
    public ESValue toESPrimitive(int i) throws EcmaScriptException {
        return null;
    }

    // Not implemented - not required
    @Override
    public int getTypeOf() {
        // Returns 0 as a placeholder type code, and the typeof string below is null.
        return 0;
    }

    // Not implemented - not required
    @Override
    public String getTypeofString() {
        return null;
    }

    // Not implemented - not required
    @Override
    public boolean isComposite() {
        return false;
    }

    // Not implemented - not required
    public ValueDescription getDescription(String s) {
        return null;
    }


}
