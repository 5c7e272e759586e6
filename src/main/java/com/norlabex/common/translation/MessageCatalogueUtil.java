package com.norlabex.common.translation;

import com.norlabex.common.bpd.base.MessageCatalogue;

public class MessageCatalogueUtil
{
	public static String getMessage(MessageCatalogue arg0, String arg1, String arg2, Object[] arg3)
	{
		return null;
	}
}

