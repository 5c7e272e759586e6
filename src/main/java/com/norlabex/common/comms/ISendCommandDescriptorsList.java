package com.norlabex.common.comms;

import com.norlabex.common.channel.ISendCommandDescriptor;

import java.util.List;

/**
 * An ordered list of command descriptors.
 */
public interface ISendCommandDescriptorsList extends List<ISendCommandDescriptor>
{
}
