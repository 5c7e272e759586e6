package com.norlabex.common.bpd.base.analysers;

/**
 * Definition element <code>IReference</code> of the business process model.
 */
public interface IReference
{
}
