package com.norlabex.common.bpd.base;

/**
 * Definition element <code>RemoteEventProcedure</code> of the business process model.
 */
public class RemoteEventProcedure extends Definition
{
}
