/*
 * An ordered map from request parameter names to string values.
 */
package com.norlabex.common.util.dynamicResource;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of a dynamic resource request, in order.
 */
public class DynamicRequestParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Insertion order is kept, so encoding lists parameters as they were added; re-adding a name
	 * replaces its value in place.
	 */
	private final Map<String, String> parameters = new LinkedHashMap<String, String>();

	public void addParameter(String name, String value) {
		parameters.put(name, value);
	}

	public String getParameterValue(String name) {
		return parameters.get(name);
	}

	public int getNumParameters() {
		return parameters.size();
	}

	/**
	 * Hands out the live map, not a copy.
	 */
	public Map<String, String> getParameters() {
		return parameters;
	}
}
