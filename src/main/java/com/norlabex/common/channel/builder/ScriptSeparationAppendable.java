package com.norlabex.common.channel.builder;

import FESI.Util.IAppendable;

/**
 * Collects the markup of a page fragment in a holder, and the scripts the fragment needs apart from
 * it; the scripts follow the markup in one script block.
 */
public class ScriptSeparationAppendable implements IAppendable
{
	private final IAppendable markup;
	private final StringBuffer scripts = new StringBuffer();
	private boolean incrementalLoader;

	public ScriptSeparationAppendable(IAppendable markup)
	{
		this.markup = markup;
	}

	public void setIncrementalLoader(boolean incrementalLoader)
	{
		this.incrementalLoader = incrementalLoader;
	}

	public boolean isIncrementalLoader()
	{
		return incrementalLoader;
	}

	/**
	 * Adds script the fragment runs once it is loaded.
	 */
	public void appendScript(String script)
	{
		scripts.append(script).append('\n');
	}

	public IAppendable append(String s)
	{
		markup.append(s);
		return this;
	}

	public IAppendable append(Object o)
	{
		markup.append(o);
		return this;
	}

	public IAppendable append(char c)
	{
		markup.append(c);
		return this;
	}

	public IAppendable append(IAppendable a)
	{
		markup.append(a);
		return this;
	}

	public IAppendable append(String s, int start, int end)
	{
		markup.append(s, start, end);
		return this;
	}

	public void clear()
	{
		markup.clear();
		scripts.setLength(0);
	}

	public int length()
	{
		return markup.length() + scripts.length();
	}

	public String toString()
	{
		return scripts.length() == 0 ? markup.toString() : markup.toString() + "<script>\n" + scripts + "</script>\n";
	}
}
