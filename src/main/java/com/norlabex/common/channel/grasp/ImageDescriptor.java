package com.norlabex.common.channel.grasp;

import com.norlabex.common.util.dynamicResource.DynamicResourceRequest;

import java.io.Serializable;

/**
 * An image of a form component as a dynamic resource request: the resource and the parameters it
 * is drawn with (label, colours, font...). It holds the request encoded.
 */
public class ImageDescriptor implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String encodedRequest;

	/**
	 * @param encodedRequest the request as DynamicResourceRequest.encodeRequest writes it
	 */
	public ImageDescriptor(String encodedRequest)
	{
		this.encodedRequest = encodedRequest;
	}

	private DynamicResourceRequest request()
	{
		return DynamicResourceRequest.decodeRequest(encodedRequest);
	}

	public String getResourceName()
	{
		String name = request().getResourceName();
		return name == null ? "" : name;
	}

	public void setResourceName(String resourceName)
	{
		DynamicResourceRequest request = request();
		request.setResourceName(resourceName);
		encodedRequest = request.encodeRequest();
	}

	public String getParameterValue(String name)
	{
		return request().getParameters().getParameterValue(name);
	}

	public void setParameterValue(String name, String value)
	{
		DynamicResourceRequest request = request();
		request.getParameters().addParameter(name, value);
		encodedRequest = request.encodeRequest();
	}

	/**
	 * @return the request, encoded
	 */
	public String toString()
	{
		return encodedRequest;
	}
}
