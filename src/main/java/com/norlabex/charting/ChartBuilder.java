package com.norlabex.charting;

/**
 * Builds a chart object from a model.
 */
public interface ChartBuilder
{
	public Object buildChart(ChartModel model);
}
