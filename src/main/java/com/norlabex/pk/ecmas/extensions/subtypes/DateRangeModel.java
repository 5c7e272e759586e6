/*
 * Models a range of dates: the Range's bound text is parsed into Java Dates at construction, and
 * each bound is kept both as a Date for comparisons and as the script-side date object returned by
 * getStart and getEnd. isInRange, compareToRange, distanceFromRange and the setters check the open
 * flags before they touch a bound. Distances are signed whole seconds, negative below the start,
 * wrapped in DateRangeDistance.
 */
package com.norlabex.pk.ecmas.extensions.subtypes;

import FESI.Data.DatePrototype;
import FESI.Data.ESValue;

import com.norlabex.common.bpd.base.Range;
import com.norlabex.common.util.subtypes.IRangeDistance;
import com.norlabex.common.util.subtypes.RangeModel;
import com.norlabex.common.util.subtypes.RangeSubtypeUtil;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;

import java.util.Date;

public class DateRangeModel extends AbstractRangeModel {
    private Date start;
    private DatePrototype esStart;
    private Date end;
    private DatePrototype esEnd;
    
    /**
     * Only bounded ends are parsed; an open end leaves its fields null, and the ordering check is
     * then skipped. Equal start and end are accepted.
     */
    public DateRangeModel(Range range, IEcmascriptInterpreter evaluator) {
        super(range);
        if (!isStartUnbounded()) {
            start = RangeSubtypeUtil.parseDate(range.getStart());
            esStart = (DatePrototype) evaluator.newDate(start);
        }
        if (!isEndUnbounded()) {
            end = RangeSubtypeUtil.parseDate(range.getEnd());
            esEnd = (DatePrototype) evaluator.newDate(end);
        }
        
        if (isStartUnbounded() || isEndUnbounded()) {
            return;
        } else if (start == null || end == null) {
            throw new IllegalArgumentException("Cannot create a date range with a null end point:\n(" 
                    + start + ", " + end+ ")");
        } else if (end.before(start)) {
            throw new IllegalArgumentException("Cannot set date range start (" + start + ")" +
                    "larger than its end (" + end + ")");
        }
    }

    /**
     * A value that is not a date is simply out of range. Both bounds are inclusive, so a value
     * equal to the start or the end is in, and an open side passes its half of the test.
     */
    public boolean isInRange(ESValue value) {
        if (!(value instanceof DatePrototype)) {
            return false;
        }
        Date val = (Date) ((DatePrototype) value).toJavaObject();
        return (isStartUnbounded() || !val.before(start)) && (isEndUnbounded() || !val.after(end));
    }

    /**
     * Unlike isInRange, a non-date here is a caller error. Returns -1 below the start, 1 above the
     * end, and 0 otherwise, including any value on an open side.
     */
    public int compareToRange(ESValue value) {
        if (!(value instanceof DatePrototype)) {
            throw new IllegalArgumentException("Programming Error: Cannot compare a non-date to a date range");
        }
        Date other = (Date) ((DatePrototype) value).toJavaObject();
        
        if (!isStartUnbounded() && other.before(start))
            return -1;
        else if (!isEndUnbounded() && other.after(end))
            return 1;
        return 0;
    }
    
    /**
     * Measures from the start first and returns at once if the value lies before it; otherwise the
     * result is the value minus the end, so a value inside the range gives a negative or zero
     * distance. An open side counts as 0. With start 10:00:00 and end 11:00:00, 09:59:30 gives
     * -30000 ms, or -30 s, while 11:00:45 is 3645 s past the start, so the end is used and the
     * result is 45 s.
     */
    public IRangeDistance distanceFromRange(ESValue value) {
        if (!(value instanceof DatePrototype)) {
            throw new IllegalArgumentException("Programming Error: Cannot compare a non-date to a date range");
        }
        
        Date other = (Date) ((DatePrototype) value).toJavaObject();
        
        long diff = isStartUnbounded() ? 0 : other.getTime() - start.getTime();
        int distance = millisecondsToSeconds(diff);
        if (distance < 0)
            return new DateRangeDistance(distance);

        diff = isEndUnbounded() ? 0 : other.getTime() - end.getTime();
        distance = millisecondsToSeconds(diff);
        return new DateRangeDistance(distance);
    }
    
    /**
     * Rounds to the nearest second with Math.round, where halves go up: 2500 ms gives 3 and -1500
     * ms gives -1.
     */
    private int millisecondsToSeconds(long milliseconds) {
        return (int) Math.round(milliseconds / 1000.00);
    }

    public ESValue getStart() {
        return esStart;
    }

    /**
     * Checks against the end only when the end is bounded; a start equal to the end is allowed.
     */
    public void setStart(ESValue newStart) {
        if (!(newStart instanceof DatePrototype)) {
            throw new IllegalArgumentException("Cannot set date range start with non-date value: " + newStart);
        }
        DatePrototype dateProto = (DatePrototype) newStart;
        Date dateVal = (Date) dateProto.toJavaObject();
        if (!isEndUnbounded() && dateVal.after(end)) {
            throw new IllegalArgumentException("Cannot set the start of a date range (" + dateVal + ") " +
                    "to a value larger than its end (" + end + ")");
        }
        start = dateVal;
        esStart = dateProto;
    }

    public ESValue getEnd() {
        return esEnd;
    }

    public void setEnd(ESValue newEnd) {
        if (!(newEnd instanceof DatePrototype)) {
            throw new IllegalArgumentException("Cannot set date range end with non-date value: " + newEnd);
        }
        DatePrototype dateProto = (DatePrototype) newEnd;
        Date dateVal = (Date) dateProto.toJavaObject();
        if (!isStartUnbounded() && dateVal.before(start)) {
            throw new IllegalArgumentException("Cannot set the end of a date range (" + dateVal + ") " +
                    "to a value smaller than its start (" + start + ")");
        }
        end = dateVal;
        esEnd = dateProto;
    }

    /**
     * Orders models by start alone: an open start sorts first, two open starts compare equal, and
     * ends are ignored.
     */
    public int compareTo(RangeModel o) {
        if (!(o instanceof DateRangeModel)) {
            throw new IllegalArgumentException("Cannot compare a DateRangeModel to a non-DateRangeModel \"" + o + "\"");
        }
        
        DateRangeModel other = (DateRangeModel) o;
        if (isStartUnbounded())
            return other.isStartUnbounded() ? 0 : -1;
        if (other.isStartUnbounded())
            return 1;
        
        if (start.equals(other.start))
            return 0;
        return start.before(other.start) ? -1 : 1;
    }

    /**
     * Compares the parsed Date bounds; null bounds, as for ends that were open at construction,
     * match each other.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o instanceof DateRangeModel) {
            DateRangeModel other = (DateRangeModel) o;
            return sameDate(start, other.start) && sameDate(end, other.end);
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        return (start == null ? 0 : start.hashCode()) + (end == null ? 0 : end.hashCode());
    }

    private static boolean sameDate(Date a, Date b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Signed second count from distanceFromRange; a negative value means below the start.
     */
    static class DateRangeDistance implements IRangeDistance {
        private final long timeDifference;
        
        public DateRangeDistance(long timeDifference) {
            super();
            this.timeDifference = timeDifference;
        }
        
        /**
         * Compares absolute values, so -30 is smaller than 45; the argument must be a
         * DateRangeDistance or the cast throws.
         */
        public boolean magnitudeIsSmallerThan(IRangeDistance distance) {
            return Math.abs(this.timeDifference) < 
                    Math.abs(((DateRangeDistance) distance).timeDifference);
        }

        public boolean isBelowRange() {
            return timeDifference < 0;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof DateRangeDistance && 
                ((DateRangeDistance) o).timeDifference == this.timeDifference;
        }

        @Override
        public String toString() {
            return "[DateRangeDistance timeDifference = " + this.timeDifference + "]";
        }

        @Override
        public int hashCode() {
            // A hash code will naturally drop off any precision beyond what int can hold.
            return (int) this.timeDifference;
        }
    }
}
