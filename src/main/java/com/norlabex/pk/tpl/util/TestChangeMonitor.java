/*
 * Provider that always reports modification number 0 and sets the public m_changed flag whenever
 * it is queried.
 */
package com.norlabex.pk.tpl.util;

import com.norlabex.pk.tpl.dictionary.IModificationNumberProvider;

public class TestChangeMonitor implements IModificationNumberProvider
{
	public boolean m_changed = false;

	public int getModificationNumber()
	{
		m_changed = true;
		return 0;
	}
}
