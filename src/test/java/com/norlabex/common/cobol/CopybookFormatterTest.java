/*
 * Writes a record through CopybookFormatter into bytes in the record's encoding, turns them into
 * an escaped string and back, and parses them into a fresh record, checking each value. Record
 * implements ICobolCopybookObject over plain arrays addressed by field index. A null picture marks
 * a table of up to five rows, whose row count is the value of field 4, and Table keeps those rows.
 * The second test checks that the truncbin option cuts a binary value to its picture's digits.
 */
package com.norlabex.common.cobol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * A record round-trips through a copybook: a name, a signed zoned amount, a
 * packed and a binary number, and a table whose rows depend on a count.
 */
public class CopybookFormatterTest
{
	/** A record of fields by index, as the copybook script objects are */
	private static class Record implements ICobolCopybookObject
	{
		/**
		 * Parsed pictures by field index; null marks the table field.
		 */
		final CopybookPicture[] pictures;
		final Object[] values;
		final List<Record> rows = new ArrayList<Record>();
		/**
		 * The object handed out for the table field, both when writing and when parsing.
		 */
		final Record rowType;

		Record(Record rowType, String... pictures)
		{
			this.rowType = rowType;
			this.pictures = new CopybookPicture[pictures.length];
			for (int i = 0; i < pictures.length; i++)
			{
				this.pictures[i] = pictures[i] == null ? null : CopybookPicture.parse(pictures[i]);
			}
			values = new Object[pictures.length];
		}

		Record row(int r)
		{
			// Grows the row list on demand, so parsing can address a row before it exists.
			while (rows.size() <= r)
			{
				rows.add(new Record(null, "X(3)"));
			}
			return rows.get(r);
		}

		public int getNumberFields() { return pictures.length; }
		public CopybookPicture getPictureForField(int i) { return pictures[i]; }
		/**
		 * The table field occurs at most five times; every other field occurs once.
		 */
		public int getOccursSize(int i) { return pictures[i] == null ? 5 : 1; }
		public boolean isVariableLength(int i) { return pictures[i] == null; }
		/**
		 * The row count is read from the root's field 4, the PIC 99 field; setting it is ignored.
		 */
		public int getDependingVariableValue(ICobolCopybookObject root, int i) { return ((BigDecimal) ((Record) root).values[4]).intValue(); }
		public void setDependingVariableValue(ICobolCopybookObject root, int i, int value) { }
		public BigDecimal getDecimalField(int i, int row) { return (BigDecimal) values[i]; }
		public String getStringField(int i, int row) { return (String) values[i]; }
		public ICobolCopybookObject getObjectField(int i, int row) { return rowType; }
		public void setDecimalField(int i, int row, BigDecimal value) { values[i] = value; }
		public void setStringField(int i, int row, String value) { values[i] = value; }
		public ICobolCopybookObject allocObjectField(int i, int row, int occurrences) { return rowType; }
		/**
		 * Cp037 is an IBM EBCDIC code page, used for both writing and reading.
		 */
		public String getEncoding() { return "Cp037"; }
	}

	/** The rows of the table field, addressed by row */
	private static class Table extends Record
	{
		Table()
		{
			super(null, "X(3)");
		}

		/**
		 * Table overrides only the string accessors, sending each row to its own record.
		 */
		@Override
		public String getStringField(int i, int row) { return (String) row(row).values[i]; }
		@Override
		public void setStringField(int i, int row, String value) { row(row).values[i] = value; }
	}

	private static Record record(Table table)
	{
		// Fields by index: 0 the name, 1 a signed zoned amount with two decimals, 2 packed, 3
		// binary, 4 the row count, 5 the table.
		return new Record(table, "PIC X(6)", "PIC S9(5)V99", "PIC S9(4)V9 COMP-3", "PIC 9(4) COMP", "PIC 99", null);
	}

	@Test
	public void recordRoundTripsThroughCopybook() throws Exception
	{
		Table table = new Table();
		table.setStringField(0, 0, "AB");
		table.setStringField(0, 1, "CDE");
		Record out = record(table);
		out.values[0] = "ACME";
		out.values[1] = new BigDecimal("-123.45");
		out.values[2] = new BigDecimal("42.5");
		out.values[3] = new BigDecimal("1234");
		out.values[4] = new BigDecimal("2");

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		MixedOutputStream stream = new MixedOutputStream(bytes, out.getEncoding());
		CopybookFormatter.formatToWriter(out, 1, stream, new CopybookOptions());
		stream.close();
		byte[] data = bytes.toByteArray();
		// The length adds up as 6 for X(6), 7 zoned digits for S9(5)V99, 3 packed bytes for five
		// digits, 2 for 9(4) COMP, 2 for 99, and 2 rows of 3. The count of 2, not the maximum of
		// 5, sets the table's length, and the packed field starts at offset 13, after the name and
		// the amount.
		assertEquals(6 + 7 + 3 + 2 + 2 + 2 * 3, data.length);
		// the packed field: digits 00425, sign C
		assertArrayEquals(new byte[] {0x00, 0x42, 0x5C}, java.util.Arrays.copyOfRange(data, 13, 16));
		// the zoned amount ends with the overpunched negative 5
		assertEquals((byte) 0xD5, data[12]);

		// The escaped string must give back exactly these bytes when unescaped.
		String escaped = CopybookFormatter.escapeBytesToString(data);
		Table readTable = new Table();
		Record in = record(readTable);
		CopybookOptions options = new CopybookOptions();
		// trimStrings strips the padding, so ACME written into six characters reads back as ACME.
		options.trimStrings = true;
		CopybookFormatter.parseFromReader(new MixedInputStream(
			new ByteArrayInputStream(CopybookFormatter.unescapeBytesFromString(escaped)), in.getEncoding()), in, 1, options);
		assertEquals("ACME", in.values[0]);
		assertEquals(new BigDecimal("-123.45"), in.values[1]);
		assertEquals(new BigDecimal("42.5"), in.values[2]);
		assertEquals(new BigDecimal("1234"), in.values[3]);
		// Two rows are read because field 4 came back as 2.
		assertEquals(2, readTable.rows.size());
		assertEquals("AB", readTable.rows.get(0).values[0]);
		assertEquals("CDE", readTable.rows.get(1).values[0]);
	}

	@Test
	public void binaryIsTruncatedToItsDigitsOnlyWithTruncbin() throws Exception
	{
		CopybookPicture picture = CopybookPicture.parse("PIC 9(4) COMP");
		CopybookOptions truncbin = new CopybookOptions();
		truncbin.truncbin = true;
		for (boolean trunc : new boolean[] {false, true})
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// 12345 has five digits but fits in the two bytes of a 9(4) COMP field, so without
			// truncbin it round-trips; with truncbin it is cut to its last four digits, 2345.
			picture.write(new MixedOutputStream(bytes, null), new BigDecimal("12345"), trunc ? truncbin : new CopybookOptions());
			BigDecimal back = picture.readDecimal(new MixedInputStream(new ByteArrayInputStream(bytes.toByteArray()), null),
				new CopybookOptions());
			assertEquals(trunc ? new BigDecimal("2345") : new BigDecimal("12345"), back);
		}
	}
}
