package com.norlabex.common.bpd.interfaces;

/**
 * Definition element <code>IFieldDefinition</code> of the business process model.
 */
public interface IFieldDefinition
{

	boolean getIsTransient();

	String getName();
}
