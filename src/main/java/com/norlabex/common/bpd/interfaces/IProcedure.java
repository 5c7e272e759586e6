package com.norlabex.common.bpd.interfaces;

/**
 * Definition element <code>IProcedure</code> of the business process model.
 */
public interface IProcedure
{
}
