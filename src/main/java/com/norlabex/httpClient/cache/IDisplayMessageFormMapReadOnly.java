package com.norlabex.httpClient.cache;

import com.norlabex.common.comms.ISendCommandDescriptorsList;

public interface IDisplayMessageFormMapReadOnly
{
	int appendTransportablesForForm(ISendCommandDescriptorsList arg0, int arg1, int arg2);
}

