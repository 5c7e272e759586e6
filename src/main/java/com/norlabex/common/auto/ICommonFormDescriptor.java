/*
 * Lets callers check whether a form already holds a component of a given name.
 */
package com.norlabex.common.auto;

public interface ICommonFormDescriptor
{
	boolean containsComponentNamed(String name);
}

