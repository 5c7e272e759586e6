/*
 * Converts between a record and its copybook bytes by walking the record's fields in index order,
 * recursing into groups and tables. Writing and reading share one shape: elementary fields go
 * through their CopybookPicture, and group fields are fetched or allocated and then visited once
 * per row. The root record is carried down every level so that table counts can be resolved
 * against it. The escape helpers turn copybook bytes into printable text and back.
 */
package com.norlabex.common.cobol;

import FESI.Exceptions.EcmaScriptException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;

/**
 * Writes a record to copybook data and reads it back, field by field in the
 * order of the record's fields. Group fields are written in place; tables
 * have as many rows as they occur, or as their depending-on field says.
 */
public final class CopybookFormatter
{
	private CopybookFormatter()
	{
	}

	/**
	 * @param level the level of the record, 1 for a whole record
	 */
	public static void formatToWriter(ICobolCopybookObject object, int level, MixedOutputStream out,
		CopybookOptions options) throws IOException
	{
		format(object, object, 0, level, out, options);
	}

	private static void format(ICobolCopybookObject root, ICobolCopybookObject object, int row, int level,
		MixedOutputStream out, CopybookOptions options) throws IOException
	{
		for (int i = 0; i < object.getNumberFields(); i++)
		{
			CopybookPicture picture = object.getPictureForField(i);
			if (picture != null)
			{
				if (picture.isNumeric())
				{
					BigDecimal value = object.getDecimalField(i, row);
					// A missing number is written as zero, so the numeric field still fills its
					// length in the data.
					picture.write(out, value == null ? BigDecimal.ZERO : value, options);
				}
				else
				{
					picture.write(out, object.getStringField(i, row), options);
				}
				continue;
			}
			int occurs = occurrences(root, object, i);
			ICobolCopybookObject child = object.getObjectField(i, row);
			if (child == null)
			{
				// The child is asked for with the row count, so one child object holds all rows
				// and is visited once per row index below; if none can be made the field is
				// skipped and writes no bytes.
				child = alloc(object, i, row, occurs);
				if (child == null)
				{
					continue;
				}
			}
			for (int r = 0; r < occurs; r++)
			{
				format(root, child, r, level + 1, out, options);
			}
		}
	}

	/**
	 * @param level the level of the record, 1 for a whole record
	 */
	public static void parseFromReader(MixedInputStream in, ICobolCopybookObject object, int level,
		CopybookOptions options) throws IOException
	{
		parse(in, object, object, 0, level, options);
	}

	private static void parse(MixedInputStream in, ICobolCopybookObject root, ICobolCopybookObject object, int row,
		int level, CopybookOptions options) throws IOException
	{
		try
		{
			for (int i = 0; i < object.getNumberFields(); i++)
			{
				CopybookPicture picture = object.getPictureForField(i);
				if (picture != null)
				{
					if (picture.isNumeric())
					{
						object.setDecimalField(i, row, picture.readDecimal(in, options));
					}
					else
					{
						object.setStringField(i, row, picture.readString(in, options));
					}
					continue;
				}
				// Fields are read in order, so a depending-on field placed before its table
				// already holds the value just read when the row count is taken.
				int occurs = occurrences(root, object, i);
				ICobolCopybookObject child = object.getObjectField(i, row);
				if (child == null)
				{
					child = alloc(object, i, row, occurs);
					if (child == null)
					{
						continue;
					}
				}
				for (int r = 0; r < occurs; r++)
				{
					parse(in, root, child, r, level + 1, options);
				}
			}
		}
		catch (EcmaScriptException e)
		{
			// Script errors from the record's setters become an IOException that keeps the cause,
			// so callers handle a single failure type.
			throw new IOException("Cannot set a copybook field: " + e.getMessage(), e);
		}
	}

	private static int occurrences(ICobolCopybookObject root, ICobolCopybookObject object, int fieldIndex)
	{
		if (object.isVariableLength(fieldIndex))
		{
			// The depending-on value is clamped to between zero and the declared occurs size: with
			// OCCURS 10 a value of 12 gives 10 rows and -1 gives none.
			return Math.max(0, Math.min(object.getDependingVariableValue(root, fieldIndex), object.getOccursSize(fieldIndex)));
		}
		return object.getOccursSize(fieldIndex);
	}

	private static ICobolCopybookObject alloc(ICobolCopybookObject object, int fieldIndex, int row, int occurs)
		throws IOException
	{
		try
		{
			return object.allocObjectField(fieldIndex, row, occurs);
		}
		catch (EcmaScriptException e)
		{
			// Allocation errors are turned into an IOException naming the field index, as the
			// setters' errors are in parse.
			throw new IOException("Cannot create copybook field " + fieldIndex + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Makes copybook data into a string: printable ASCII bytes stand for
	 * themselves, any other byte and the backslash are written as a backslash
	 * and two hex digits.
	 */
	public static String escapeBytesToString(byte[] bytes)
	{
		StringBuilder sb = new StringBuilder(bytes.length);
		for (byte b : bytes)
		{
			int v = b & 0xFF;
			// A printable byte such as 0x41 is kept as its character, while 0x0A and the backslash
			// itself become backslash-0a and backslash-5c, with lower-case hex from
			// Character.forDigit.
			if (v >= 0x20 && v < 0x7F && v != '\\')
			{
				sb.append((char) v);
			}
			else
			{
				sb.append('\\').append(Character.forDigit(v >> 4, 16)).append(Character.forDigit(v & 0xF, 16));
			}
		}
		return sb.toString();
	}

	/**
	 * Reverses {@link #escapeBytesToString(byte[])}.
	 */
	public static byte[] unescapeBytesFromString(String text) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == '\\')
			{
				// An escape needs two more characters after the backslash; a backslash in either
				// of the last two positions fails instead of reading past the end.
				if (i + 2 >= text.length())
				{
					throw new IOException("Incomplete escape at position " + i);
				}
				int high = Character.digit(text.charAt(i + 1), 16);
				int low = Character.digit(text.charAt(i + 2), 16);
				// Character.digit accepts either case, so backslash-5C and backslash-5c both give
				// 0x5C; a non-hex character is rejected.
				if (high < 0 || low < 0)
				{
					throw new IOException("Invalid escape at position " + i);
				}
				out.write((high << 4) | low);
				// Together with the loop's own increment this moves past the backslash and both
				// hex digits.
				i += 2;
			}
			else if (c > 0xFF)
			{
				// Only characters up to 0xFF map to one byte each; escapeBytesToString never
				// produces wider ones, so they are refused.
				throw new IOException("Character " + c + " is not copybook data");
			}
			else
			{
				out.write(c);
			}
		}
		return out.toByteArray();
	}
}
