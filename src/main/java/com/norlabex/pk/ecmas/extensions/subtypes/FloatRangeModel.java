package com.norlabex.pk.ecmas.extensions.subtypes;

import FESI.Data.ESNumber;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.Range;
import com.norlabex.common.util.subtypes.IRangeDistance;
import com.norlabex.common.util.subtypes.RangeModel;

/**
 * Numeric range over doubles. A side that is unbounded leaves its double at 0.0 and its ESNumber
 * null, so the ES fields may only be read after checking the matching isXUnbounded() flag.
 */
public class FloatRangeModel extends AbstractRangeModel
{

	private ESNumber esStart;
	private double start;
	private ESNumber esEnd;
	private double end;
	

	public FloatRangeModel(Range range)
	{
		super(range);
		// Since infinite values can be represented, only use a value if its
		// corresponding bound is bounded
		if (!isStartUnbounded())
		{
			// A bound string that is not a number makes parseDouble throw NumberFormatException
			// out of the constructor.
			start = Double.parseDouble(range.getStart());			
			esStart = ESNumber.valueOf(start);
		}
		if (!isEndUnbounded())
		{
			end = Double.parseDouble(range.getEnd());
			esEnd = ESNumber.valueOf(end);
			// End cannot be set lower than start
		}
		// Both sides must be bounded, because esStart is null when the start is unbounded. Equal
		// bounds are accepted.
		if (!isStartUnbounded() && !isEndUnbounded())
		{
			if (end < esStart.doubleValue())
			{
				throw new IllegalArgumentException("Cannot set a float range's end("
						+ end + ") to be less than its start(" + esStart + ")");
			}
		}
	}

	public boolean isInRange(ESValue value)
	{
		try
		{
			// A value that cannot be converted to a number is reported as out of range rather than
			// thrown.
			final double val = value.toESNumber().doubleValue();
			// If start or end are unbounded, then their respective test is
			// always true unless both are unbounded
			return (isStartUnbounded() || val >= esStart.doubleValue())
					&& (isEndUnbounded() || val <= esEnd.doubleValue());
		}
		catch (EcmaScriptException e)
		{
			return false;
		}
	}

	/**
	 * Converts to a double, or wraps the script exception as an IllegalArgumentException with the
	 * original as its cause.
	 */
	private double getValue(ESValue value)
	{
		double val = 0.0;
		try
		{
			val = value.doubleValue();
		}
		catch (EcmaScriptException e)
		{
			IllegalArgumentException iae = new IllegalArgumentException("Programming Error: Cannot compare a non-float to a float range");
			iae.initCause(e);
			throw iae;
		}
		return val;
	}
	
	/**
	 * Compare a number to a float range.
	 */
	public int compareToRange(ESValue value)
	{
		final double val = getValue(value);
		// Compares against the stored doubles. For the range 1.0..5.0: 0.5 gives -1, 7.0 gives 1,
		// and 3.0 gives 0.
		if (!isStartUnbounded() && val < start)
		{
			return -1;
		}
		else if (!isEndUnbounded() && val > end)
		{
			return 1;
		}
		else
		{
			return 0;
		}
	}

	/**
	 * Distance is the signed distance from the range start or end.
	 */
	public IRangeDistance distanceFromRange(ESValue value)
	{
		final double val = getValue(value);
		// Negative against the start is returned at once; otherwise the distance is against the
		// end. For start -3, end 5: a value of -4 gives -4-(-3) = -1, and 7 gives 7-5 = 2.
		double diff = isStartUnbounded() ? 0.0 : val - start;
		if (diff < 0.0)
		{
			return new FloatRangeDistance(diff);
		}
		diff = isEndUnbounded() ? 0.0 : val - end;
		return new FloatRangeDistance(diff);
	}

	/**
	 * Gets the start as number.
	 * 
	 * @return the start as number
	 */
	public ESValue getStart()
	{
		return esStart;
	}

	/**
	 * Sets the start from an ESValue, by converting it with doubleValue()
	 * 
	 * @param newStart the new start
	 */
	public void setStart(ESValue newStart)
	{
		final double newVal;
		try
		{
			newVal = newStart.doubleValue();
		}
		catch (EcmaScriptException e)
		{
			IllegalArgumentException iae = new IllegalArgumentException("Cannot set float range start with non-float value: " + newStart);
			iae.initCause(e);
			throw iae;
		}
		// Equal to the end is allowed. The double and ESNumber forms are updated together so they
		// stay in step.
		if (!isEndUnbounded() && newVal > end)
		{
			throw new IllegalArgumentException("Cannot set float range start (" + newVal
					+ ")larger than its end (" + end + ")");
		}
		else
		{
			start = newVal;
			esStart = ESNumber.valueOf(start);
		}
	}

	/**
	 * Gets the end as a number.
	 * 
	 * @return the end as a number
	 */
	public ESValue getEnd()
	{
		return esEnd;
	}

	/**
	 * Sets the end from an ESValue, by converting it with doubleValue()
	 * 
	 * @param newEnd the new end
	 */
	public void setEnd(ESValue newEnd)
	{
		final double newVal;
		try
		{
			newVal = newEnd.doubleValue();
		}
		catch (EcmaScriptException e)
		{
			IllegalArgumentException iae = new IllegalArgumentException("Cannot set float range end with non-float value: " + newEnd);
			iae.initCause(e);
			throw iae;
		}
		// Equal to the start is allowed. Both forms of the end are updated together.
		if (!isStartUnbounded() && newVal < start)
		{
			throw new IllegalArgumentException("Cannot set float range end (" + newVal
					+ ")larger than its start (" + start + ")");
		}
		else
		{
			end = newVal;
			esEnd = ESNumber.valueOf(end);
		}
	}

	public int compareTo(RangeModel o)
	{
		if (!(o instanceof FloatRangeModel))
		{
			throw new IllegalArgumentException(
					"Cannot compare a FloatRangeModel to a non-FloatRangeModel \"" + o + "\"");
		}
		// Ordering uses only the start. An unbounded start sorts before a bounded one.
		if (isStartUnbounded())
		{
			return ((FloatRangeModel) o).isStartUnbounded() ? 0 : -1;
		}
		final FloatRangeModel other = (FloatRangeModel) o;
		if (other.isStartUnbounded())
		{
			return 1;
		}
		// Equal starts compare as 0 whatever the ends are.
		if (esStart.equals(other.esStart))
		{
			return 0;
		}
		else
		{
			return start < other.start ? -1 : 1;
		}
	}

	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		else if (o instanceof FloatRangeModel)
		{
			final FloatRangeModel other = (FloatRangeModel) o;
			// Equality uses the double bounds and which sides are unbounded. hashCode folds
			// start+end, so equal models hash alike, while (1,4) and (2,3) share a hash without
			// being equal.
			return (start == other.start && end == other.end
					&& isStartUnbounded() == other.isStartUnbounded()
					&& isEndUnbounded() == other.isEndUnbounded());
		}
		else
		{
			return false;
		}
	}

	public int hashCode()
	{
		// fold the 64-bit value into an int, as Double.hashCode does
		long bits = Double.doubleToLongBits(start + end);
		return (int) (bits ^ (bits >>> 32));
	}

	static class FloatRangeDistance implements IRangeDistance
	{

		private double distance;

		/**
		 * Instantiates a new float range distance.
		 * 
		 * @param distance the signed distance; negative means the value is
		 *            below the range, positive means it is above the range.
		 */
		public FloatRangeDistance(double distance)
		{
			this.distance = distance;
		}

		public boolean magnitudeIsSmallerThan(IRangeDistance distance)
		{
			// The argument must be a FloatRangeDistance; any other IRangeDistance throws
			// ClassCastException.
			return Math.abs(this.distance) < Math.abs(((FloatRangeDistance) distance).distance);
		}

		public boolean isBelowRange()
		{
			return distance < 0;
		}

		public boolean equals(Object o)
		{
			return (o instanceof FloatRangeDistance && ((FloatRangeDistance) o).distance == distance);
		}

		public String toString()
		{
			return "[FloatRangeDistance distance = " + distance + "]";
		}

		public int hashCode()
		{
			// fold the 64-bit value into an int, as Double.hashCode does
			long bits = Double.doubleToLongBits(distance);
			return (int) (bits ^ (bits >>> 32));
		}
	}
}
