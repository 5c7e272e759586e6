/*
 * Turns a ChartModel into a JFreeChart of a named type. isKnownChartType checks the name
 * case-insensitively, and AxisModelProviderFactory validates with it. createChartComponentBuilder
 * wraps buildChart in a ChartBuilder bound to one type. Category charts take every series, while a
 * pie takes only the first.
 */
package com.norlabex.charting;

import java.util.Map;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;

/**
 * Builds JFreeChart charts: chart types "bar", "stackedBar", "line", "area"
 * and "pie" (the first series' values).
 */
public class JFreeChartBuilderFactory implements ChartBuilderFactory
{
	public static boolean isKnownChartType(String chartType)
	{
		// Null is rejected here; in buildChart a null type matches no branch and falls through to
		// a bar chart.
		return chartType != null && (chartType.equalsIgnoreCase("bar") || chartType.equalsIgnoreCase("stackedBar")
			|| chartType.equalsIgnoreCase("line") || chartType.equalsIgnoreCase("area")
			|| chartType.equalsIgnoreCase("pie"));
	}

	public ChartBuilder createChartComponentBuilder(final String chartType)
	{
		return new ChartBuilder()
		{
			public Object buildChart(ChartModel model)
			{
				// The type is captured when the builder is created, and each call builds a new
				// chart from the model it is given.
				return JFreeChartBuilderFactory.buildChart(chartType, model);
			}
		};
	}

	static JFreeChart buildChart(String chartType, ChartModel model)
	{
		if ("pie".equalsIgnoreCase(chartType))
		{
			DefaultPieDataset<String> pie = new DefaultPieDataset<String>();
			// An empty model gives an empty pie instead of failing on next(). The first series is
			// the one added first, because ChartModel keeps insertion order.
			if (!model.getSeries().isEmpty())
			{
				for (Map.Entry<String, Number> value : model.getSeries().values().iterator().next().entrySet())
				{
					pie.setValue(value.getKey(), value.getValue());
				}
			}
			// Legend on, tooltips and URLs off, the same as the category charts below.
			return ChartFactory.createPieChart(model.getTitle(), pie, true, false, false);
		}
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		for (Map.Entry<String, Map<String, Number>> series : model.getSeries().entrySet())
		{
			for (Map.Entry<String, Number> value : series.getValue().entrySet())
			{
				// The row key is the series name and the column key is the category, so series A,
				// category Q1, value 12.5 becomes one bar in group Q1.
				dataset.addValue(value.getValue(), series.getKey(), value.getKey());
			}
		}
		String x = model.getCategoryAxisLabel();
		String y = model.getValueAxisLabel();
		if ("line".equalsIgnoreCase(chartType))
		{
			return ChartFactory.createLineChart(model.getTitle(), x, y, dataset, PlotOrientation.VERTICAL, true, false, false);
		}
		if ("area".equalsIgnoreCase(chartType))
		{
			return ChartFactory.createAreaChart(model.getTitle(), x, y, dataset, PlotOrientation.VERTICAL, true, false, false);
		}
		if ("stackedBar".equalsIgnoreCase(chartType))
		{
			return ChartFactory.createStackedBarChart(model.getTitle(), x, y, dataset, PlotOrientation.VERTICAL, true, false, false);
		}
		// Any type not matched above, whether "bar" or an unknown name, gets a plain vertical bar
		// chart.
		return ChartFactory.createBarChart(model.getTitle(), x, y, dataset, PlotOrientation.VERTICAL, true, false, false);
	}
}
