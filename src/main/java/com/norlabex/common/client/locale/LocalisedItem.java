package com.norlabex.common.client.locale;

import com.norlabex.common.util.DataHolder;
import java.util.List;

public class LocalisedItem
{
	public LocalisedItem(int arg0, int arg1)
	{
	}

	public List getData()
	{
		return null;
	}

	public int getLocaleId()
	{
		return 0;
	}
}
