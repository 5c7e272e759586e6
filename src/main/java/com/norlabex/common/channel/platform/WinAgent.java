package com.norlabex.common.channel.platform;

public class WinAgent
{
}
