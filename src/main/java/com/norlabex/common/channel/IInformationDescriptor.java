package com.norlabex.common.channel;

public interface IInformationDescriptor
{
}
