package com.norlabex.common.bpd.interfaces;

/**
 * Definition element <code>ITypeDefinition</code> of the business process model.
 */
public interface ITypeDefinition
{

	String getLogicalUrl();
}
