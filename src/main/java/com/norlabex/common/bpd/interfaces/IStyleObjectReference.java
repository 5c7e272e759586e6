package com.norlabex.common.bpd.interfaces;

/**
 * Definition element <code>IStyleObjectReference</code> of the business process model.
 */
public interface IStyleObjectReference
{
}
