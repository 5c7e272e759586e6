package com.norlabex.schemaConvertor.statements;

import com.norlabex.schemaConvertor.generator.IGenerator;
import com.norlabex.schemaConvertor.translator.ITranslator;

import java.io.PrintWriter;

/**
 * A SQL statement the schema convertor writes.
 */
public interface IStatement
{
	/**
	 * Writes the statement in the generator's SQL, passed through the
	 * translators in turn; a statement the generator's filter refuses is not
	 * written.
	 */
	public void output(PrintWriter out, IGenerator generator, ITranslator[] translators) throws InvalidStatementException;
}
