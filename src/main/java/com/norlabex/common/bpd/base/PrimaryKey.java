package com.norlabex.common.bpd.base;

/**
 * Definition element <code>PrimaryKey</code> of the business process model.
 */
public class PrimaryKey extends Definition
{
}
