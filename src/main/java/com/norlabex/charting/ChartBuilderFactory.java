package com.norlabex.charting;

/**
 * Builds the chart builder for a chart type.
 */
public interface ChartBuilderFactory
{
	public ChartBuilder createChartComponentBuilder(String chartType);
}
