package com.norlabex.common.bpd.interfaces;

/**
 * Definition element <code>ILocatable</code> of the business process model.
 */
public interface ILocatable
{
}
