/*
 * Name and value are fixed at construction; toString gives name=value, such as count=3, and a null
 * part prints as the word null.
 */
package com.norlabex.common.metrics;

/**
 * A named value recorded with a metric.
 */
public class MetricData implements IMetricData {

	private static final long serialVersionUID = 1L;

	private final String name;

	private final String value;

	public MetricData(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String toString() {
		return name + "=" + value;
	}
}
