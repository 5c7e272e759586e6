package com.norlabex.common.bpd.interfaces;

/**
 * Definition element <code>IRepresentation</code> of the business process model.
 */
public interface IRepresentation
{
}
