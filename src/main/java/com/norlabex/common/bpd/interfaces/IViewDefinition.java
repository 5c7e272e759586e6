package com.norlabex.common.bpd.interfaces;

/**
 * Definition element <code>IViewDefinition</code> of the business process model.
 */
public interface IViewDefinition
{

	Object getConstructorIndex();

	String getName();
}
