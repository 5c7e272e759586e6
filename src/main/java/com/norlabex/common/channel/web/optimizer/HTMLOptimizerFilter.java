package com.norlabex.common.channel.web.optimizer;

/**
 * Makes markup smaller: white space between tags goes, and runs of white space elsewhere become one
 * space. The content of pre, textarea and script elements is kept as it is.
 */
public class HTMLOptimizerFilter
{
	public static String optimizeHTML(String markup)
	{
		if (markup == null)
		{
			return null;
		}
		StringBuffer out = new StringBuffer(markup.length());
		String lower = markup.toLowerCase();
		int i = 0;
		while (i < markup.length())
		{
			String keep = null;
			for (String tag : new String[] { "pre", "textarea", "script" })
			{
				if (lower.startsWith("<" + tag, i))
				{
					keep = tag;
				}
			}
			if (keep != null)
			{
				int end = lower.indexOf("</" + keep, i);
				end = end < 0 ? markup.length() : end;
				out.append(markup, i, end);
				i = end;
				continue;
			}
			char c = markup.charAt(i);
			if (Character.isWhitespace(c))
			{
				int j = i;
				while (j < markup.length() && Character.isWhitespace(markup.charAt(j)))
				{
					j++;
				}
				boolean betweenTags = out.length() > 0 && out.charAt(out.length() - 1) == '>' && j < markup.length() && markup.charAt(j) == '<';
				if (!betweenTags && out.length() > 0 && j < markup.length())
				{
					out.append(' ');
				}
				i = j;
				continue;
			}
			out.append(c);
			i++;
		}
		return out.toString();
	}
}
