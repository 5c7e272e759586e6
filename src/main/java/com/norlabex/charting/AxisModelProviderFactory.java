package com.norlabex.charting;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Builds model providers that fetch the model from a web service: the
 * request's parameters are sent to the service URL as a query, and the
 * service answers with the model as XML:
 * <pre>
 * &lt;chartModel title="..." categoryAxisLabel="..." valueAxisLabel="..."&gt;
 *   &lt;series name="..."&gt;&lt;value category="..."&gt;12.5&lt;/value&gt;...&lt;/series&gt;...
 * &lt;/chartModel&gt;
 * </pre>
 */
public class AxisModelProviderFactory implements ModelProviderFactory
{
	public ModelProvider createModelProvider(String chartType, String serviceURL) throws CreateModelProviderException
	{
		if (!JFreeChartBuilderFactory.isKnownChartType(chartType))
		{
			throw new CreateModelProviderException("Unknown chart type: " + chartType);
		}
		try
		{
			return new XmlServiceModelProvider(new URL(serviceURL));
		}
		catch (MalformedURLException e)
		{
			throw new CreateModelProviderException("Invalid service URL: " + serviceURL, e);
		}
	}
}
