package com.norlabex.common.channel.configuration;

public interface IClientSidePlatformConfigurable
{
	String consumeRedirectUrl();
}
