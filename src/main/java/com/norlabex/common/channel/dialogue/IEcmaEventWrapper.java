/*
 * Gives access to an event as a FESI script value.
 */
package com.norlabex.common.channel.dialogue;

import FESI.Data.ESValue;

public interface IEcmaEventWrapper
{
	ESValue getEvent();
}
