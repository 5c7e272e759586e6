package com.norlabex.schemaConvertor.statements;

import com.norlabex.schemaConvertor.generator.IGenerator;

/**
 * A comment line of a script.
 */
public class SingleLineComment extends AbstractStatement
{
	private String text = "";

	public void setText(String text)
	{
		this.text = (text == null) ? "" : text.replace('\n', ' ').replace('\r', ' ');
	}

	@Override
	public void output(java.io.PrintWriter out, IGenerator generator,
		com.norlabex.schemaConvertor.translator.ITranslator[] translators)
	{
		// a comment takes no separator and no translation
		out.print(toSql(generator));
		out.flush();
	}

	@Override
	protected String toSql(IGenerator generator)
	{
		return "--" + text;
	}
}
