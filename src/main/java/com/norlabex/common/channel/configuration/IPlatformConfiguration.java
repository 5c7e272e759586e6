/*
 * An empty interface; it declares no methods for implementers to provide.
 */
package com.norlabex.common.channel.configuration;

public interface IPlatformConfiguration
{
}
