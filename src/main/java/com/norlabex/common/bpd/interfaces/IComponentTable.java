package com.norlabex.common.bpd.interfaces;

/**
 * Definition element <code>IComponentTable</code> of the business process model.
 */
public interface IComponentTable
{
}
