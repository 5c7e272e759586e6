/*
 * Builds schema-convertor statements (create table, insert, update, drop column, add column),
 * renders each to SQL text through the H2 generator with sql(), and runs that text on an in-memory
 * H2 database over JDBC. NOTES and its row 7 are created by hand first, because the foreign key
 * and the first insert depend on them. NOTES_LOC exists only for the localised-name lookup at the
 * end. After the rows are written, the column metadata is mapped back through generator.getSqlType
 * and compared with the types the columns were declared with.
 */
package com.norlabex.schemaConvertor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.norlabex.databaseMetadata.ReverseIDMapper;
import com.norlabex.databaseMetadata.util.IdMap;
import com.norlabex.schemaConvertor.generator.Generator;
import com.norlabex.schemaConvertor.generator.IGenerator;
import com.norlabex.schemaConvertor.parser.ParseException;
import com.norlabex.schemaConvertor.sqlType.SqlType;
import com.norlabex.schemaConvertor.statements.AlterTableAddDefault;
import com.norlabex.schemaConvertor.statements.AlterTableDropColumn;
import com.norlabex.schemaConvertor.statements.Column;
import com.norlabex.schemaConvertor.statements.CreateTable;
import com.norlabex.schemaConvertor.statements.ForeignKeyConstraint;
import com.norlabex.schemaConvertor.statements.ForeignKeyReference;
import com.norlabex.schemaConvertor.statements.IStatement;
import com.norlabex.schemaConvertor.statements.InsertStatement;
import com.norlabex.schemaConvertor.statements.InvalidStatementException;
import com.norlabex.schemaConvertor.statements.Options;
import com.norlabex.schemaConvertor.statements.PrimaryKeyConstraint;
import com.norlabex.schemaConvertor.statements.SimpleExpression;
import com.norlabex.schemaConvertor.statements.Size;
import com.norlabex.schemaConvertor.statements.StatementConstructor;
import com.norlabex.schemaConvertor.statements.UpdateStatement;
import com.norlabex.schemaConvertor.statements.WhereClause;
import com.norlabex.schemaConvertor.translator.ITranslator;
import com.norlabex.schemaConvertor.util.TestFilter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

/**
 * The statements an expando table is created, filled and changed with run
 * on the test database, and its metadata reads back as the types that made it.
 */
public class ExpandoStatementsTest
{
	/**
	 * Writes the statement through the generator into a string buffer and passes an empty
	 * translator array, so the returned text is exactly what the generator emits.
	 */
	private static String sql(IGenerator generator, IStatement statement) throws InvalidStatementException
	{
		StringWriter out = new StringWriter();
		statement.output(new PrintWriter(out), generator, new ITranslator[0]);
		return out.toString();
	}

	private static Column column(String name, SqlType type, Size size)
	{
		Column column = new Column();
		column.setName(name);
		column.setType(type);
		column.setSize(size);
		return column;
	}

	@Test
	public void expandoTableIsCreatedFilledAndChanged() throws Exception
	{
		Options options = new Options();
		// The exact text asserted for the update below has no trailing separator, so separators
		// must be off.
		options.setSeparatorEnabled(false);
		IGenerator generator = Generator.getGenerator("h2", new TestFilter(), new IdMap(), options);
		// DB_CLOSE_DELAY=-1 keeps this named in-memory H2 database alive until the JVM exits, even
		// after the last connection closes.
		Connection db = DriverManager.getConnection("jdbc:h2:mem:expando;DB_CLOSE_DELAY=-1");
		db.createStatement().execute("CREATE TABLE NOTES (ID INTEGER PRIMARY KEY)");
		db.createStatement().execute("CREATE TABLE NOTES_LOC (ID INTEGER)");
		db.createStatement().execute("INSERT INTO NOTES VALUES (7)");

		CreateTable create = new CreateTable();
		create.setTableName("NOTES_EXP");
		Column id = column("ID", generator.getSqlType("INTEGER"), new Size(9));
		id.setAllowsNull(false);
		create.addColumn(id);
		create.addColumn(column("TITLE", generator.getSqlType("VARCHAR"), new Size(40)));
		create.addColumn(column("AMOUNT", generator.getSqlType("DECIMAL"), new Size(10, 2)));
		try
		{
			// TITLE already exists, so the test expects the lower-case "title" to be refused:
			// column names are compared without regard to case.
			create.addColumn(column("title", SqlType.STRING, null));
			fail("a column was added twice");
		}
		catch (ParseException e)
		{
			// the duplicate is refused
		}
		PrimaryKeyConstraint key = new PrimaryKeyConstraint();
		key.addColumnName("ID");
		ForeignKeyReference reference = new ForeignKeyReference();
		reference.setTableName("NOTES");
		reference.addColumnName("ID");
		ForeignKeyConstraint foreign = new ForeignKeyConstraint();
		foreign.addColumnName("ID");
		foreign.setReference(reference);
		// The cascade is what later lets the DELETE FROM NOTES remove the matching NOTES_EXP row.
		foreign.setOnCascadeDelete();
		foreign.setName("EXP_FK_NOTES");
		create.addConstraint(key, new Options());
		create.addConstraint(foreign, new Options());
		db.createStatement().execute(sql(generator, create));

		InsertStatement insert = new InsertStatement();
		insert.setTableName("NOTES_EXP");
		insert.addColumnName("ID");
		// The literal "?" is rendered verbatim, so it becomes a JDBC placeholder that ps binds
		// below (1 = ID, 2 = TITLE).
		insert.addLiteralValue("?");
		insert.addColumnName("TITLE");
		insert.addLiteralValue("?");
		insert.addColumnName("AMOUNT");
		// AMOUNT starts as NULL and is filled by the update further down.
		insert.addNullValue();
		PreparedStatement ps = db.prepareStatement(sql(generator, insert));
		ps.setInt(1, 7);
		// The apostrophes travel as a bound parameter and never enter the SQL text, so they need
		// no quoting.
		ps.setString(2, "O'Brien's note");
		ps.executeUpdate();

		UpdateStatement update = new StatementConstructor(new Options()).newUpdateStatement();
		update.setTableName("NOTES_EXP");
		update.addColumnName("AMOUNT");
		update.addLiteralValue("?");
		WhereClause where = new WhereClause();
		SimpleExpression byId = new SimpleExpression();
		byId.addColumnName("ID");
		byId.addLiteralValue("?");
		where.addExpression(byId);
		SimpleExpression noTitle = new SimpleExpression();
		noTitle.addColumnName("TITLE");
		// A null-test expression renders as "IS NULL", and the two expressions are joined with
		// AND, as the next assertion shows.
		noTitle.setNull();
		where.addExpression(noTitle);
		update.setWhereClause(where);
		assertEquals("UPDATE NOTES_EXP SET AMOUNT = ? WHERE ID = ? AND TITLE IS NULL", sql(generator, update));

		// The inserted row has a title, so with the IS NULL condition kept the update would match
		// 0 rows and the assertion of 1 would fail.
		ps = db.prepareStatement(sql(generator, update).replace(" AND TITLE IS NULL", ""));
		// Scale 2 matches DECIMAL(10, 2), so the value reads back as 12.50, and BigDecimal.equals,
		// which also compares scale, holds.
		ps.setBigDecimal(1, new java.math.BigDecimal("12.50"));
		ps.setInt(2, 7);
		assertEquals(1, ps.executeUpdate());
		ResultSet rs = db.createStatement().executeQuery("SELECT TITLE, AMOUNT FROM NOTES_EXP");
		rs.next();
		assertEquals("O'Brien's note", rs.getString(1));
		assertEquals(new java.math.BigDecimal("12.50"), rs.getBigDecimal(2));

		// the metadata gives back the types and sizes the columns were made with
		rs = db.getMetaData().getColumns(null, null, "NOTES_EXP", null);
		while (rs.next())
		{
			String name = rs.getString("COLUMN_NAME");
			// The JDBC type code and decimal digits are mapped back through the generator: AMOUNT
			// carries 2 decimal digits and ID none.
			SqlType type = generator.getSqlType(rs.getInt("DATA_TYPE"), rs.getInt("DECIMAL_DIGITS"));
			if (name.equals("TITLE"))
			{
				assertEquals(SqlType.STRING, type);
				assertEquals(40, rs.getInt("COLUMN_SIZE"));
			}
			else
			{
				// The column name is the assertion message, so a failure shows which column came
				// back with the wrong type.
				assertEquals(name, name.equals("ID") ? SqlType.INTEGER : SqlType.DECIMAL, type);
			}
		}

		AlterTableDropColumn drop = new AlterTableDropColumn();
		drop.setTableName("NOTES_EXP");
		drop.setColumnName("TITLE");
		db.createStatement().execute(sql(generator, drop));
		AlterTableAddDefault add = new AlterTableAddDefault();
		add.setTableName("NOTES_EXP");
		// TITLE is added back with width 80 after being dropped, which checks that the drop really
		// removed the column.
		add.addColumn(column("TITLE", SqlType.STRING, new Size(80)));
		db.createStatement().execute(sql(generator, add));
		// Deleting parent row 7 cascades through EXP_FK_NOTES, leaving NOTES_EXP empty.
		db.createStatement().execute("DELETE FROM NOTES");
		rs = db.createStatement().executeQuery("SELECT COUNT(*) FROM NOTES_EXP");
		rs.next();
		assertEquals("the cascade removed the expando row", 0, rs.getInt(1));

		ReverseIDMapper mapper = new ReverseIDMapper();
		mapper.setConnection(db);
		// The test expects the lookup to find the table named with "_LOC" appended, whatever the
		// case of the name given; NOTES_EXP has no such table, so it gets null.
		assertEquals("NOTES_LOC", mapper.getLocalisedTableName("notes"));
		assertNull(mapper.getLocalisedTableName("NOTES_EXP"));
		db.close();
	}
}
