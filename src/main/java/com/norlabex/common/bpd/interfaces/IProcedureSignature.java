package com.norlabex.common.bpd.interfaces;

/**
 * Definition element <code>IProcedureSignature</code> of the business process model.
 */
public interface IProcedureSignature
{

	String getName();
}
