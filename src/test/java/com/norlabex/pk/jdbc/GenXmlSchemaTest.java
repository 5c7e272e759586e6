/*
 * Runs GenXmlSchema's main against an in-memory H2 database and checks the lines of the file it
 * writes for a table. The arguments are the driver class, the URL, the output path, then the
 * database's catalog name, the schema and the table. DB_CLOSE_DELAY=-1 keeps the in-memory
 * database alive between connections, so the tool's own connection sees the test's tables.
 */
package com.norlabex.pk.jdbc;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

import org.junit.Test;

/**
 * GenXmlSchema writes the database object definition of a test table, one
 * field element per column by its JDBC type.
 */
public class GenXmlSchemaTest
{
	@Test
	public void writesTheXmlOfATable() throws Exception
	{
		String url = "jdbc:h2:mem:genxml;DB_CLOSE_DELAY=-1";
		Connection db = DriverManager.getConnection(url);
		// One column per mapping checked below: INTEGER to IntegerField, VARCHAR to StringField,
		// CHAR to CharacterField, DECIMAL to FloatField, DATE to DateField, BLOB to
		// ObjectReference.
		db.createStatement().execute("CREATE TABLE CUSTOMER (ID INTEGER PRIMARY KEY, NAME VARCHAR(40), GRADE CHAR(1),"
			+ " BALANCE DECIMAL(10,2), JOINED DATE, REF BLOB)");
		File out = File.createTempFile("customer", ".xml");
		out.deleteOnExit();
		GenXmlSchema.main(new String[] {"org.h2.Driver", url, out.getPath(), "GENXML", "PUBLIC", "CUSTOMER"});
		List<String> lines = Files.readAllLines(out.toPath(), StandardCharsets.UTF_8);
		db.close();
		assertEquals("<DatabaseObject name='CUSTOMER'>", lines.get(0));
		assertEquals("  <IntegerField name = 'ID'/>", lines.get(2));
		assertEquals("  <StringField name = 'NAME'/>", lines.get(3));
		assertEquals("  <CharacterField name = 'GRADE'/>", lines.get(4));
		assertEquals("  <FloatField name = 'BALANCE'/>", lines.get(5));
		assertEquals("  <DateField name = 'JOINED'/>", lines.get(6));
		assertEquals("  <ObjectReference name = 'REF'/>", lines.get(7));
		assertEquals("</DatabaseObject>", lines.get(lines.size() - 1));
	}

	@Test
	public void aTableGetsOnlyItsOwnColumnsWhenItsNameHasAnUnderscore() throws Exception
	{
		String url = "jdbc:h2:mem:genxmlline;DB_CLOSE_DELAY=-1";
		Connection db = DriverManager.getConnection(url);
		// In a DatabaseMetaData name pattern "_" matches any one character, so ORDERXLINE also
		// matches ORDER_LINE; its CODE column must not appear inside the ORDER_LINE block.
		db.createStatement().execute("CREATE TABLE ORDER_LINE (ID INTEGER)");
		db.createStatement().execute("CREATE TABLE ORDERXLINE (CODE VARCHAR(5))");
		File out = File.createTempFile("orderline", ".xml");
		out.deleteOnExit();
		GenXmlSchema.main(new String[] {"org.h2.Driver", url, out.getPath(), "GENXMLLINE", "PUBLIC", "ORDER_LINE"});
		List<String> lines = Files.readAllLines(out.toPath(), StandardCharsets.UTF_8);
		db.close();
		// The asserts count from the block's opening line: ID sits two lines below it, and the
		// line after ID must already close InstanceFields.
		int start = lines.indexOf("<DatabaseObject name='ORDER_LINE'>");
		assertEquals("  <IntegerField name = 'ID'/>", lines.get(start + 2));
		assertEquals(" </InstanceFields>", lines.get(start + 3));
	}
}
