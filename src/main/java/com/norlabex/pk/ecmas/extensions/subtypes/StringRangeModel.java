/*
 * Represents a string range for the script engine. The constructor strips quotes from the Range's
 * bounds, stores them as ESStrings and rejects a start that sorts after the end. Every check
 * converts the incoming value with toString and compares it using String.compareTo, so ordering
 * follows UTF-16 code units and is case-sensitive. A side that is unbounded at construction keeps
 * a null field, and setStart, setEnd, equals and hashCode test for that null. distanceFromRange
 * reports the raw compareTo result as its distance.
 */
package com.norlabex.pk.ecmas.extensions.subtypes;

import FESI.Data.ESString;
import FESI.Data.ESValue;

import com.norlabex.common.bpd.base.Range;
import com.norlabex.common.util.subtypes.IRangeDistance;
import com.norlabex.common.util.subtypes.RangeModel;

/**
 * Range model whose start/end values are the range's Java strings, with surrounding quotes
 * removed, wrapped as ESStrings.  Values are compared by plain lexicographical comparison
 * of their string forms.
 */
public class StringRangeModel extends AbstractRangeModel {

    private ESString start;

    private ESString end;

    /**
     * The order check uses the trimmed texts, so quoted bounds 'b' and 'a' are compared as b and a
     * and then rejected.
     */
    public StringRangeModel(Range stringRange) {
        super(stringRange);
        String startVal = null;
        if (!isStartUnbounded()) {
            startVal = trimSpeechmarks(stringRange.getStart());
          start = new ESString(startVal);
        }
        String endVal = null;
        if (!isEndUnbounded()) {
            endVal = trimSpeechmarks(stringRange.getEnd());
            end = new ESString(endVal);
        }
        if (!isStartUnbounded() && !isEndUnbounded()) {
          if (startVal.compareTo(endVal) > 0) {
            throw new IllegalArgumentException(
                "Cannot create date range type with start (" + startVal + 
                    ") larger than end (" + endVal + ")");
          }
        }
    }

    /**
     * Removes a leading and/or a trailing quote character (" or ') from the supplied value.
     * Values shorter than two characters, including null and the empty string, are returned unchanged.
     */
    static String trimSpeechmarks(String value) {
        // For 'ab' the result is ab. Only one mark is removed from each end, and the two ends need
        // not use the same mark, so "ab' also gives ab.
        if (value == null || value.length() < 2) {
            return value;
        }
        char ch = value.charAt(0);
        int beginIndex = 0;
        if (ch == '"' || ch == '\'') {
            beginIndex = 1;
        }
        ch = value.charAt(value.length() - 1);
        int endIndex;
        if (ch == '"' || ch == '\'') {
            endIndex = value.length() - 1;
        } else {
            endIndex = value.length();
        }
        return value.substring(beginIndex, endIndex);
    }

    /**
     * Both overrides only delegate to the superclass.
     */
    public void setEndUnbounded(boolean unbounded) {
        super.setEndUnbounded(unbounded);
    }

    public void setStartUnbounded(boolean unbounded) {
        super.setStartUnbounded(unbounded);
    }

    /**
     * Each bounded side is tested on its own, and a string equal to a bound counts as inside. For
     * range b..d, c passes, while a and e fail.
     */
    public boolean isInRange(ESValue value) {
        return (isStartUnbounded() || value.toString().compareTo(start.toString()) >= 0)
                        && (isEndUnbounded() || value.toString().compareTo(end.toString()) <= 0);
    }

    public int compareToRange(ESValue value) {
        String other = value.toString();
        if (!isStartUnbounded() && other.compareTo(start.toString()) < 0) return -1;
        if (!isEndUnbounded() && other.compareTo(end.toString()) > 0) return 1;
        return 0;
    }

    /**
     * The start is checked first, and only a negative offset returns there. For range b..d, a
     * gives a.compareTo(b) = -1 (below range), and f gives f.compareTo(d) = 2, the difference of
     * the first differing characters. If the start offset is not negative and the end is
     * unbounded, the result is 0.
     */
    public IRangeDistance distanceFromRange(ESValue value) {
        String val = value.toString();
        if (!isStartUnbounded()) {
            int diff = getDifference(val, start.toString());
            if (diff < 0) return new StringRangeDistance(diff);
        }
        if (!isEndUnbounded()) {
            int diff = getDifference(val, end.toString());
            return new StringRangeDistance(diff);
        } else return new StringRangeDistance(0);
    }

    private int getDifference(String a, String b) {
        return a.compareTo(b);

    }

    public ESValue getStart() {
        return start;
    }

    /**
     * Unlike setEnd, this accepts any value and converts it with toESString. A new start equal to
     * the end is allowed.
     */
    public void setStart(ESValue newStart) {
        ESValue string = newStart.toESString();
        if (end != null && string.toString().compareTo(end.toString()) > 0) {
            throw new IllegalArgumentException(
                            "Cannot set the start of a string range (" + newStart +
                                ") to a value larger than it's end (" + end + ")");
        }
        start = (ESString) string;
    }

    public ESValue getEnd() {
        return end;
    }

    /**
     * Only ESString instances are accepted, with no conversion. A new end equal to the start is
     * allowed.
     */
    public void setEnd(ESValue newEnd) {
        if (!(newEnd instanceof ESString)) {
            throw new IllegalArgumentException(
                            "Cannot set the end of a string range to a non-ESString value: \""
                                            + newEnd + "\"");
        }
        if (start != null && newEnd.toString().compareTo(start.toString()) < 0) {
            throw new IllegalArgumentException(
                            "Cannot set the end of a string range (" + newEnd + 
                                ") to a value smaller than it's start (" + start + ")");
        }
        end = (ESString) newEnd;
    }

    /**
     * Orders by start text only, so a start of apple sorts before banana. Two unbounded starts
     * compare equal.
     */
    public int compareTo(RangeModel o) {
        if (!(o instanceof StringRangeModel)) {
            throw new IllegalArgumentException(
                            "Cannot compare a StringRangeModel to a non-StringRangeModel \"" + o +
                                "\"");
        }
        if (isStartUnbounded()) return ((StringRangeModel) o).isStartUnbounded() ? 0 : -1;
        StringRangeModel other = (StringRangeModel) o;
        if (other.isStartUnbounded()) return 1;
        return start.toString().compareTo(other.getStart().toString());
    }

    /**
     * Bounds are compared with ESString.equals, and a null bound matches only another null bound.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof StringRangeModel) {
            StringRangeModel other = (StringRangeModel) o;
            return (start == null ? other.start == null : start.equals(other.start))
                            && (end == null ? other.end == null : end.equals(other.end));
        } else {
            return false;
        }
    }

    /**
     * Sums the bound hashes, counting a null bound as 0, so equal models hash alike.
     */
    public int hashCode() {
        return (start == null ? 0 : start.hashCode()) + (end == null ? 0 : end.hashCode());
    }

    /**
     * Holds a String.compareTo result, so its size reflects the first differing character or the
     * length difference, not a count of strings in between.
     */
    static class StringRangeDistance implements IRangeDistance {
        private final int diff;

        public StringRangeDistance(int diff) {
            this.diff = diff;
        }

        /**
         * The argument must be a StringRangeDistance, or the cast throws ClassCastException.
         */
        public boolean magnitudeIsSmallerThan(IRangeDistance distance) {
            return Math.abs(diff) < Math.abs(((StringRangeDistance) distance).diff);
        }

        public boolean isBelowRange() {
            return diff < 0;
        }

        public boolean equals(Object o) {
            return o instanceof StringRangeDistance && ((StringRangeDistance) o).diff == diff;
        }

        public String toString() {
            return "[StringRangeDistance diff = " + diff + "]";
        }

        public int hashCode() {
            return diff;
        }
    }

}
