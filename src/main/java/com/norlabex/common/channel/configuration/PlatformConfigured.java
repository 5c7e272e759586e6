/*
 * An empty class that declares no fields, constructors or methods.
 */
package com.norlabex.common.channel.configuration;

public class PlatformConfigured
{
}
