package com.norlabex.charting;

/**
 * Builds the model provider for a chart type and the URL of the service
 * that gives the model.
 */
public interface ModelProviderFactory
{
	public ModelProvider createModelProvider(String chartType, String serviceURL) throws CreateModelProviderException;
}
