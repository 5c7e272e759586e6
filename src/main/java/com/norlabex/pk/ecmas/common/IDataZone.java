/*
 * Empty marker interface that declares no members of its own.
 */
package com.norlabex.pk.ecmas.common;

public interface IDataZone
{
}
