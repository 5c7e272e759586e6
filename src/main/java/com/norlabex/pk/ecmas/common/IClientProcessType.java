/*
 * Subtype of IClientType for process types, declaring no members.
 */
package com.norlabex.pk.ecmas.common;

public interface IClientProcessType extends IClientType
{

}
