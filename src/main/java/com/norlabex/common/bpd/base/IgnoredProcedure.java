package com.norlabex.common.bpd.base;

/**
 * Definition element <code>IgnoredProcedure</code> of the business process model.
 */
public class IgnoredProcedure extends Definition
{
}
