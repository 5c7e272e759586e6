package com.norlabex.common.bpd.interfaces;

/**
 * Definition element <code>IPane</code> of the business process model.
 */
public interface IPane
{
}
