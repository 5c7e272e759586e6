package com.norlabex.charting;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The data of a chart: its title, axis labels and series, each series a
 * value per category, in the order they were added.
 */
public class ChartModel
{
	private String title;
	private String categoryAxisLabel;
	private String valueAxisLabel;
	private final Map<String, Map<String, Number>> series = new LinkedHashMap<String, Map<String, Number>>();

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getCategoryAxisLabel() { return categoryAxisLabel; }
	public void setCategoryAxisLabel(String label) { this.categoryAxisLabel = label; }
	public String getValueAxisLabel() { return valueAxisLabel; }
	public void setValueAxisLabel(String label) { this.valueAxisLabel = label; }

	public void addValue(String seriesName, String category, Number value)
	{
		Map<String, Number> values = series.get(seriesName);
		if (values == null)
		{
			values = new LinkedHashMap<String, Number>();
			series.put(seriesName, values);
		}
		values.put(category, value);
	}

	/**
	 * @return the series by name, each a map of category to value
	 */
	public Map<String, Map<String, Number>> getSeries()
	{
		return series;
	}
}
