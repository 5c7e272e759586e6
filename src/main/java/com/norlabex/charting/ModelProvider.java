package com.norlabex.charting;

import java.util.Map;

/**
 * Fetches the model of a chart.
 */
public interface ModelProvider
{
	/**
	 * @param parameters the request's parameters, one value each
	 */
	public ChartModel getModel(Map parameters) throws ModelFetchException;
}
