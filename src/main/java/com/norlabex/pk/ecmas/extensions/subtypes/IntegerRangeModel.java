/*
 * Models an integer range built from a Range's start and end text, where either side may be
 * unbounded. The constructor parses each bounded side once and keeps it both as an int and as a
 * cached ESNumber: the getters return the ESNumber, and the checks use the int. isInRange,
 * compareToRange and distanceFromRange convert each script value with toInt32 and test it against
 * whichever bounds exist. The setters check the new value against the opposite bound and then
 * refresh both copies. compareTo orders models by start only, with an unbounded start first.
 */
package com.norlabex.pk.ecmas.extensions.subtypes;

import FESI.Data.ESNumber;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.Range;
import com.norlabex.common.util.subtypes.IRangeDistance;
import com.norlabex.common.util.subtypes.RangeModel;

public class IntegerRangeModel extends AbstractRangeModel {
    /**
     * Meaningful only while the start is bounded; otherwise it keeps the default 0 and esStart
     * stays null. The same holds for end and esEnd.
     */
    private int start;

    private ESValue esStart;

    private int end;

    private ESValue esEnd;

    /**
     * Integer.parseInt throws NumberFormatException if a bounded side's text is not a decimal int.
     * The order check runs only when both sides are bounded, so start 10 with end 5 is rejected.
     */
    public IntegerRangeModel(Range range) {
        super(range);
        if (!isStartUnbounded()) {
            start = Integer.parseInt(range.getStart());
            esStart = ESNumber.valueOf(start);
        }
        if (!isEndUnbounded()) {
            end = Integer.parseInt(range.getEnd());
            esEnd = ESNumber.valueOf(end);
        }
        if (!isStartUnbounded() && !isEndUnbounded()) {
            if (end < start) {
                throw new IllegalArgumentException("Cannot create integer range type with end ("
                                + end + ") smaller than start (" + start + ")");
            }
        }
    }

    /**
     * A value that fails conversion counts as out of range rather than throwing. A missing bound
     * passes its half of the test, so a range with both sides unbounded accepts every convertible
     * value.
     */
    public boolean isInRange(ESValue value) {
        try {
            int val = value.toInt32();
            return (isStartUnbounded() || val >= start) && (isEndUnbounded() || val <= end);
        }
        catch (EcmaScriptException e) {
            return false;
        }
    }

    /**
     * Used by compareToRange and distanceFromRange. Unlike isInRange, they treat an unconvertible
     * value as a caller error and rethrow it with the script exception as cause.
     */
    private int getValue(ESValue value) {
        int other;
        try {
            other = value.toInt32();
        }
        catch (EcmaScriptException e) {
            IllegalArgumentException iae = new IllegalArgumentException(
                            "Programming Error: Cannot compare an non-integer to a integer range");
            iae.initCause(e);
            throw iae;
        }
        return other;
    }

    /**
     * The start is tested first. For range 5..10, the value 3 gives -1, 12 gives 1 and 7 gives 0.
     */
    public int compareToRange(ESValue value) {
        int other = getValue(value);
        if (!isStartUnbounded() && other < start) return -1;
        if (!isEndUnbounded() && other > end) return 1;
        return 0;
    }

    /**
     * Returns the signed offset from the bound that is crossed; a value below the start returns
     * val - start before the end is examined. For range 5..10, the value 3 gives -2 (below range)
     * and 12 gives 12 - 10 = 2.
     */
    public IRangeDistance distanceFromRange(ESValue value) {
        int val = getValue(value);
        int diff = isStartUnbounded() ? 0 : val - start;
        if (diff < 0) return new IntegerRangeDistance(diff);
        diff = isEndUnbounded() ? 0 : val - end;
        return new IntegerRangeDistance(diff);
    }

    public ESValue getStart() {
        return esStart;
    }

    /**
     * The new start may equal the end but not exceed it; with an unbounded end any int is
     * accepted. Conversion and the check both run before assignment, so a rejected value leaves
     * both cached copies unchanged.
     */
    public void setStart(ESValue newStart) {
        int newVal;
        try {
            newVal = newStart.toInt32();
        }
        catch (EcmaScriptException e) {
            IllegalArgumentException iae = new IllegalArgumentException(
                            "Cannot set integer range start with non-integer value: " + newStart);
            iae.initCause(e);
            throw iae;
        }
        if (!isEndUnbounded() && newVal > end) {
            throw new IllegalArgumentException(
                            "Cannot set integer range start (" + newVal + ")larger than its end ("
                                            + end + ")");
        }
        start = newVal;
        esStart = ESNumber.valueOf(start);
    }

    public ESValue getEnd() {
        return esEnd;
    }

    /**
     * Mirrors setStart: the new end may equal the start but not fall below it.
     */
    public void setEnd(ESValue newEnd) {
        int newVal;
        try {
            newVal = newEnd.toInt32();
        }
        catch (EcmaScriptException e) {
            IllegalArgumentException iae = new IllegalArgumentException(
                            "Cannot set integer range end with non-integer value: " + newEnd);
            iae.initCause(e);
            throw iae;
        }
        if (!isStartUnbounded() && newVal < start) {
            throw new IllegalArgumentException(
                            "Cannot set integer range end (" + newVal + ")larger than its start ("
                                            + start + ")");
        }
        end = newVal;
        esEnd = ESNumber.valueOf(end);
    }

    /**
     * Ends are ignored. A model starting at 3 orders before one starting at 8, and two unbounded
     * starts compare equal.
     */
    public int compareTo(RangeModel o) {
        if (!(o instanceof IntegerRangeModel)) {
            throw new IllegalArgumentException(
                            "Cannot compare an IntegerRangeModel to a non-IntegerRangeModel \"" + o
                                            + "\"");
        }
        if (isStartUnbounded()) return ((IntegerRangeModel) o).isStartUnbounded() ? 0 : -1;
        IntegerRangeModel other = (IntegerRangeModel) o;
        if (other.isStartUnbounded()) return 1;
        if (start == other.start) return 0;
        else return (start < other.start) ? -1 : 1;
    }

    /**
     * The unbounded flags are compared as well, because an unbounded side keeps the int 0 and
     * would otherwise match a real bound of 0.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof IntegerRangeModel) {
            IntegerRangeModel other = (IntegerRangeModel) o;
            return start == other.start && end == other.end
                            && isStartUnbounded() == other.isStartUnbounded()
                            && isEndUnbounded() == other.isEndUnbounded();
        } else {
            return false;
        }

    }

    public int hashCode() {
        return start + end;
    }

    static class IntegerRangeDistance implements IRangeDistance {
        private int diff;

        public IntegerRangeDistance(int diff) {
            this.diff = diff;
        }

        /**
         * Compares absolute offsets, so -2 counts as smaller than 3. The argument must be an
         * IntegerRangeDistance, or the cast throws ClassCastException.
         */
        public boolean magnitudeIsSmallerThan(IRangeDistance distance) {
            return Math.abs(diff) < Math.abs(((IntegerRangeDistance) distance).diff);
        }

        public boolean isBelowRange() {
            return diff < 0;
        }

        public boolean equals(Object o) {
            return o instanceof IntegerRangeDistance && ((IntegerRangeDistance) o).diff == diff;
        }

        public String toString() {
            return "[IntegerRangeDistance diff = " + diff + "]";
        }

        public int hashCode() {
            return diff;
        }
    }
}
