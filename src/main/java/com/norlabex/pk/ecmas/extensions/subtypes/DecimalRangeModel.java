/*
 * Models a range of decimal numbers, built the same way as the date range: bound text is parsed to
 * BigDecimal and also wrapped as a script decimal for getStart and getEnd. Range tests and
 * ordering use BigDecimal.compareTo, so scale is ignored there and 1.0 matches 1.00. Model
 * equality instead uses BigDecimal.equals, where scale counts. Distances keep the exact BigDecimal
 * difference.
 */
package com.norlabex.pk.ecmas.extensions.subtypes;

import FESI.Data.ESValue;

import com.norlabex.common.bpd.base.Range;
import com.norlabex.common.util.subtypes.IRangeDistance;
import com.norlabex.common.util.subtypes.RangeModel;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.GTDecimalPrototype;

import java.math.BigDecimal;

public class DecimalRangeModel extends AbstractRangeModel {
    private BigDecimal start;
    private GTDecimalPrototype esStart;
    private BigDecimal end;
    private GTDecimalPrototype esEnd;
    
    /**
     * new BigDecimal rejects text that is not a decimal number with NumberFormatException, which
     * is an IllegalArgumentException. Open ends leave their fields null and skip the ordering
     * check; equal bounds are allowed.
     */
    public DecimalRangeModel(Range range, IEcmascriptInterpreter ecmasImpl) {
        super(range);
        if (!isStartUnbounded()) {
            start = new BigDecimal(range.getStart());
            esStart = (GTDecimalPrototype) ecmasImpl.newDecimal(start);
        }
        if (!isEndUnbounded()) {
            end = new BigDecimal(range.getEnd());
            esEnd = (GTDecimalPrototype) ecmasImpl.newDecimal(end);
        }
        
        if (isStartUnbounded() || isEndUnbounded()) {
            return;
        } else if (start == null || end == null) {
            throw new IllegalArgumentException("Cannot create a decimal range with a null end point:\n(" 
                    + start + ", " + end+ ")");
        } else if (end.compareTo(start) < 0) {
            throw new IllegalArgumentException("Cannot set decimal range start (" + start + ")" +
                    "larger than its end (" + end + ")");
        }
    }

    public boolean isInRange(ESValue value) {
        BigDecimal other;
        if (!(value instanceof GTDecimalPrototype)) {
            // Convert other values through their double value when possible.
            try {
                // BigDecimal.valueOf takes the double's shortest decimal form, so 0.1 becomes 0.1
                // and matches a bound of 0.1. A NaN or infinite double makes this throw, which
                // ends in the catch.
                other = BigDecimal.valueOf(value.doubleValue());
            } catch (Exception e) {
                // Not a decimal type
                return false;
            }
        } else {
            other = ((GTDecimalPrototype) value).toBigDecimal();
        }
        // compareTo != -1 means at or above the start, and != 1 means at or below the end, so both
        // bounds are inclusive: with a range of 1.5 to 3, both 1.5 and 3.00 are in, but 3.01 is
        // not.
        return (isStartUnbounded() || other.compareTo(start) != -1)
                && (isEndUnbounded() || other.compareTo(end) != 1);
    }

    /**
     * Unlike isInRange, only script decimals are accepted here; any other value throws. The result
     * is -1 below the start, 1 above the end, and 0 otherwise.
     */
    public int compareToRange(ESValue value) {
        if (!(value instanceof GTDecimalPrototype)) {
            throw new IllegalArgumentException("Programming Error: Cannot compare a non-decimal to a decimal range");
        }
        BigDecimal other = ((GTDecimalPrototype) value).toBigDecimal();
        
        if (!isStartUnbounded() && other.compareTo(start) == -1)
            return -1;
        else if (!isEndUnbounded() && other.compareTo(end) == 1)
            return 1;
        return 0;
    }
    
    /**
     * Same scheme as the date range but exact: value minus start if that is negative, otherwise
     * value minus end, each taken as 0 when that side is open. With a range of 1.0 to 5.0, 0.25
     * gives -0.75, 7.5 gives 2.5, and 3 inside the range gives -2.0.
     */
    public IRangeDistance distanceFromRange(ESValue value) {
        if (!(value instanceof GTDecimalPrototype)) {
            throw new IllegalArgumentException("Programming Error: Cannot compare a non-decimal to a decimal range");
        }
        
        BigDecimal val = ((GTDecimalPrototype) value).toBigDecimal();
        BigDecimal diff = isStartUnbounded() ? BigDecimal.ZERO : val.subtract(start);
        if (diff.signum() < 0)
            return new DecimalRangeDistance(diff);
        diff = isEndUnbounded() ? BigDecimal.ZERO : val.subtract(end);
        return new DecimalRangeDistance(diff);
    }
    
    public ESValue getStart() {
        return esStart;
    }

    /**
     * Accepts a start equal to the end; the end is checked only when it is bounded.
     */
    public void setStart(ESValue newStart) {
        if (!(newStart instanceof GTDecimalPrototype)) {
            throw new IllegalArgumentException("Cannot set decimal range start with non-decimal value: " + newStart);
        }
        GTDecimalPrototype decimalProto = (GTDecimalPrototype) newStart;
        BigDecimal decimalVal = decimalProto.toBigDecimal();
        if (!isEndUnbounded() && decimalVal.compareTo(end) == 1) {
            throw new IllegalArgumentException("Cannot set the start of a decimal range (" + decimalVal + ") " +
                    "to a value larger than its end (" + end + ")");
        }
        start = decimalVal;
        esStart = decimalProto;
    }

    public ESValue getEnd() {
        return esEnd;
    }

    public void setEnd(ESValue newEnd) {
        if (!(newEnd instanceof GTDecimalPrototype)) {
            throw new IllegalArgumentException("Cannot set decimal range end with non-date value: " + newEnd);
        }
        GTDecimalPrototype decimalProto = (GTDecimalPrototype) newEnd;
        BigDecimal decimalVal = decimalProto.toBigDecimal();
        if (!isStartUnbounded() && decimalVal.compareTo(start) == -1) {
            throw new IllegalArgumentException("Cannot set the end of a decimal range (" + decimalVal + ") " +
                    "to a value smaller than its start (" + start + ")");
        }
        end = decimalVal;
        esEnd = decimalProto;
    }

    /**
     * Orders by start alone; an open start sorts before any bounded one. Bounded starts use
     * compareTo, so 2.0 and 2.00 compare as 0.
     */
    public int compareTo(RangeModel o) {
        if (!(o instanceof DecimalRangeModel)) {
            throw new IllegalArgumentException("Cannot compare a DateRangeModel to a non-DateRangeModel \"" + o + "\"");
        }
        
        DecimalRangeModel other = (DecimalRangeModel) o;
        if (isStartUnbounded())
            return other.isStartUnbounded() ? 0 : -1;
        if (other.isStartUnbounded())
            return 1;

        return start.compareTo(other.start);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o instanceof DecimalRangeModel) {
            DecimalRangeModel other = (DecimalRangeModel) o;
            return boundEquals(start, other.start) && boundEquals(end, other.end);
        }
        return false;
    }

    /**
     * Null-safe BigDecimal.equals: two null bounds match, and 2.0 does not equal 2.00 because
     * their scales differ.
     */
    private static boolean boundEquals(BigDecimal a, BigDecimal b) {
        return a == null ? b == null : a.equals(b);
    }
    
    @Override
    public int hashCode() {
        // Sums the bounds' hashes, with null counting as 0, in step with the scale-sensitive
        // equals.
        return (start == null ? 0 : start.hashCode()) + (end == null ? 0 : end.hashCode());
    }

    /**
     * Exact signed difference from distanceFromRange; a negative value means below the start.
     */
    static class DecimalRangeDistance implements IRangeDistance {
        private BigDecimal difference;

        public DecimalRangeDistance(BigDecimal diff) {
            this.difference = diff;
        }

        /**
         * Compares absolute values, so -0.75 is smaller than 2.5; the argument must be a
         * DecimalRangeDistance or the cast throws.
         */
        public boolean magnitudeIsSmallerThan(IRangeDistance distance) {
            BigDecimal other = ((DecimalRangeDistance) distance).difference;
            return this.difference.abs().compareTo(other.abs()) < 0;
        }

        public boolean isBelowRange() {
            return difference.signum() < 0;
        }

        @Override
        public boolean equals(Object o) {
            // Uses compareTo, so 2.5 and 2.50 count as equal distances.
            return o instanceof DecimalRangeDistance &&
                ((DecimalRangeDistance) o).difference.compareTo(this.difference) == 0;
        }

        @Override
        public String toString() {
            return "[DecimalRangeDistance difference = " + this.difference + "]";
        }

        @Override
        public int hashCode() {
            // Zero is handled on its own so every zero hashes to 0; other values drop trailing
            // zeros first, so 2.50 and 2.5 hash alike, matching the compareTo-based equals.
            return this.difference.signum() == 0 ? 0 : this.difference.stripTrailingZeros().hashCode();
        }
    }
}
