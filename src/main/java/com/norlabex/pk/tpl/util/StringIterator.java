/*
 * Forward cursor over the characters of a string; pushBack steps back one place but never before
 * the start.
 */
package com.norlabex.pk.tpl.util;

public class StringIterator
{
	private String m_str;
	private int m_index;

	public StringIterator(String str)
	{
		m_str = str;
		m_index = 0;
	}

	public boolean hasNext()
	{
		return (m_index < m_str.length());
	}

	public char next()
	{
		return m_str.charAt(m_index++);
	}

	public void pushBack()
	{
		if (m_index > 0)
		{
			m_index--;
		}
	}
}
