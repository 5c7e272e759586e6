/*
 * Holds a foreign key's own columns, inherited from NameList, together with an optional constraint
 * name, the referenced table and columns, and a cascade flag. It renders the clause that
 * CreateTable appends.
 */
package com.norlabex.schemaConvertor.statements;

import com.norlabex.schemaConvertor.generator.IGenerator;

/**
 * A named foreign key, optionally deleting on cascade.
 */
public class ForeignKeyConstraint extends NameList
{
	/**
	 * Written exactly as given, not through the generator's naming, and left out when null.
	 */
	private String name;
	private ForeignKeyReference reference;
	private boolean onCascadeDelete = false;

	public void setName(String name)
	{
		this.name = name;
	}

	public void setReference(ForeignKeyReference reference)
	{
		this.reference = reference;
	}

	public void setOnCascadeDelete()
	{
		onCascadeDelete = true;
	}

	String toSql(IGenerator generator) throws InvalidStatementException
	{
		// Output fails without a referenced table; the referenced column list is not checked here.
		if (reference == null || reference.getTableName() == null)
		{
			throw new InvalidStatementException("Foreign key " + name + " refers to no table");
		}
		// Name fk1, column a referring to t(b), with cascade set, gives CONSTRAINT fk1 FOREIGN KEY
		// (a) REFERENCES t (b) ON DELETE CASCADE.
		return (name != null ? "CONSTRAINT " + name + " " : "") + "FOREIGN KEY ("
			+ AbstractStatement.join(columnNames, generator) + ") REFERENCES " + generator.getName(reference.getTableName())
			+ " (" + AbstractStatement.join(reference.getColumnNames(), generator) + ")"
			+ (onCascadeDelete ? " ON DELETE CASCADE" : "");
	}
}
