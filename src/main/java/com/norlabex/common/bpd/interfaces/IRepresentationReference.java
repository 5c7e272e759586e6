package com.norlabex.common.bpd.interfaces;

/**
 * Definition element <code>IRepresentationReference</code> of the business process model.
 */
public interface IRepresentationReference
{

	String getName();
}
