package com.norlabex.common.channel;

/**
 * The channel constants that forms share.
 */
public interface IConstants
{
}
