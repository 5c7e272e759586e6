/*
 * Lets the server attach a decoration to a process, keyed by its path.
 */
package com.norlabex.common.channel.configuration;

public interface IServerSideDecorated
{
	void addDecoration(String processPath, IDecoration decoration);
}

