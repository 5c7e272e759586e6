package com.norlabex.common.util.subtypes;

import FESI.Data.ESValue;
import java.io.Serializable;

/**
 * A range of values of a subtype, with bounds that may be open.
 */
public interface RangeModel extends Comparable<RangeModel>, Serializable {

	boolean isInRange(ESValue value);

	/** @return negative below the range, 0 within it, positive above it. */
	int compareToRange(ESValue value);

	IRangeDistance distanceFromRange(ESValue value);

	ESValue getStart();

	void setStart(ESValue start);

	ESValue getEnd();

	void setEnd(ESValue end);

	boolean isStartUnbounded();

	void setStartUnbounded(boolean unbounded);

	boolean isEndUnbounded();

	void setEndUnbounded(boolean unbounded);
}
