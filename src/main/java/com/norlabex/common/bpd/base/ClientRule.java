package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ClientRule</code> of the business process model.
 */
public class ClientRule extends Definition
{
}
