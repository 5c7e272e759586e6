/*
 * Immutable tab prefix for nested output. Each call to next returns a new Indent one level deeper,
 * so two calls from the root give two tabs.
 */
package com.norlabex.pk.tpl.util;

public class Indent
{
	private int m_level;
	private String m_indentString;
	
	public Indent()
	{
		m_level = 0;
		m_indentString = "";
	}
	
	private Indent(int level)
	{
		StringBuffer temp = new StringBuffer(level);
		for (int i = 0; i < level; i++)
		{
			temp.append('\t');
		}
		m_indentString = temp.toString();
		m_level = level;
	}

	public String toString()
	{
		return m_indentString;
	}

	public Indent next()
	{
		return new Indent(m_level + 1);
	}
}
