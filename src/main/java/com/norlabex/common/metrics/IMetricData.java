package com.norlabex.common.metrics;

import java.io.Serializable;

/**
 * A named value recorded with a metric.
 */
public interface IMetricData extends Serializable {

	String getName();

	String getValue();
}
