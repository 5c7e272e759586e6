package com.norlabex.common.client.soap;

public class SapMessageResponse
{
}
