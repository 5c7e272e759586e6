package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ClassicScript</code> of the business process model.
 */
public class ClassicScript extends RemoteObject
{
}
