/*
 * Read-only view that appends a form's transportables to a list of send-command descriptors.
 */
package com.norlabex.httpClient.cache;

import com.norlabex.common.comms.ISendCommandDescriptorsList;

public interface IDisplayMessageFormMapReadOnly
{
	int appendTransportablesForForm(ISendCommandDescriptorsList descriptors, int index, int formID);
}

