package com.norlabex.common.auto;

public class CommonObjectViewDescriptor
{
}
