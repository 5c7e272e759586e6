package com.norlabex.common.bpd.interfaces;

/**
 * Definition element <code>INameValuePair</code> of the business process model.
 */
public interface INameValuePair
{

	String getName();

	String getValue();
}
