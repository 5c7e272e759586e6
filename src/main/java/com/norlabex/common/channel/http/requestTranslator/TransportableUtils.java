package com.norlabex.common.channel.http.requestTranslator;

public class TransportableUtils
{
}
