/*
 * Gives the name of the event that a transition carries.
 */
package com.norlabex.common.auto;

public interface ICommonEventDescriptor
{
	String getName();
}
