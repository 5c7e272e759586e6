package com.norlabex.common.channel.configuration;

public interface IServerSideDecorated
{
	void addDecoration(String arg0, IDecoration arg1);
}

