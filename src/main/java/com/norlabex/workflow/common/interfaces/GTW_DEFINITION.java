package com.norlabex.workflow.common.interfaces;

/**
 * A workflow definition loaded in the workflow server.
 */
public interface GTW_DEFINITION extends java.io.Serializable
{
	public String getUrl();

	public String getXml();

	public long getLoaded();
}
