package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ClientObject</code> of the business process model.
 */
public class ClientObject extends ServiceObject
{
}
