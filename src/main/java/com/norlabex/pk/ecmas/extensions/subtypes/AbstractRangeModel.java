/*
 * Keeps a Range and lets subclasses open either end by writing the marker "*" in place of that
 * bound's text, saving the replaced text so a later call can put it back.
 */
package com.norlabex.pk.ecmas.extensions.subtypes;

import com.norlabex.common.bpd.base.Range;
import com.norlabex.common.util.subtypes.RangeModel;

public abstract class AbstractRangeModel implements RangeModel {
    protected static final String UNBOUNDED = "*";
    
    private Range range;
    
    /**
     * Bound text saved when the start was first marked open; a second open call leaves it as is,
     * because the range then already holds the marker.
     */
    private String boundedStart;
    
    private String boundedEnd;
    
    public AbstractRangeModel(Range range) {
        if (range == null)
            throw new IllegalArgumentException("Programming Error: Cannot create a range model for a null range");
        this.range = range;
    }
    
    public Range getRange() {
        return range;
    }
    
    public boolean isStartUnbounded() {
        return UNBOUNDED.equals(range.getStart());
    }

    public void setStartUnbounded(boolean unbounded) {
        if (unbounded) {
            if (!isStartUnbounded())
                boundedStart = range.getStart();
            range.setStart(UNBOUNDED);
        } else if (isStartUnbounded() && boundedStart != null) {
            range.setStart(boundedStart);
        }
    }
    
    public boolean isEndUnbounded() {
        return UNBOUNDED.equals(range.getEnd());
    }

    public void setEndUnbounded(boolean unbounded) {
        if (unbounded) {
            if (!isEndUnbounded())
                boundedEnd = range.getEnd();
            range.setEnd(UNBOUNDED);
        } else if (isEndUnbounded() && boundedEnd != null) {
            range.setEnd(boundedEnd);
        }
    }
}
