/*
 * Turns a picture clause into a field layout and then encodes and decodes values with it. parse
 * splits the clause into usage and sign words and one picture string; readPicture counts digits,
 * scale and characters from that string and derives the byte length from the usage. write and the
 * read methods rely on those fields: text is padded or cut to length, numbers are scaled to
 * integers and written as zoned, packed, binary or floating bytes, and reading reverses each form.
 */
package com.norlabex.common.cobol;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

/**
 * A parsed COBOL PICTURE clause with its USAGE: how an elementary field is
 * written and read.
 * <ul>
 * <li>X and A: alphanumeric text, padded with spaces or cut to its length</li>
 * <li>9, S, V (and P, which holds no digit): numbers, DISPLAY (zoned, the sign
 * overpunched on the last digit unless SIGN ... SEPARATE), COMP, COMP-4,
 * COMP-5 or BINARY (big-endian two's complement of 2, 4 or 8 bytes), COMP-3 or
 * PACKED-DECIMAL (packed, sign nibble C, D or F), COMP-1 and COMP-2 (IEEE
 * float and double)</li>
 * <li>edited pictures (Z, comma, point, sign, currency...): text of the
 * picture's length</li>
 * </ul>
 */
public class CopybookPicture implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * BINARY and NATIVE_BINARY are laid out alike; they differ only in that truncbin truncates
	 * BINARY alone.
	 */
	private enum Usage { DISPLAY, BINARY, NATIVE_BINARY, PACKED, FLOAT, DOUBLE }

	/**
	 * Index n of each table is the sign-carrying form of digit n, used for the overpunched zoned
	 * sign.
	 */
	private static final String POSITIVE_OVERPUNCH = "{ABCDEFGHI";
	private static final String NEGATIVE_OVERPUNCH = "}JKLMNOPQR";

	private final String text;
	private boolean numeric = false;
	private int length = 0;
	private int integerDigits = 0;
	private int scale = 0;
	private boolean signed = false;
	private boolean signSeparate = false;
	private boolean signLeading = false;
	private Usage usage = Usage.DISPLAY;

	private CopybookPicture(String text)
	{
		this.text = text;
	}

	/**
	 * @param clause a picture clause such as "PIC S9(5)V99 COMP-3" or "X(10)"
	 */
	public static CopybookPicture parse(String clause)
	{
		CopybookPicture picture = new CopybookPicture(clause);
		// Words are compared in upper case and split on runs of whitespace, so lower-case or
		// widely spaced clauses are read the same way.
		String[] words = clause.trim().toUpperCase().split("\\s+");
		String pic = null;
		for (String word : words)
		{
			// A clause ending in a COBOL period still parses: "X(10)." gives the picture X(10).
			if (word.endsWith("."))
			{
				word = word.substring(0, word.length() - 1);
			}
			// Filler words are skipped, so "SIGN IS LEADING SEPARATE CHARACTER" reduces to the
			// LEADING and SEPARATE flags.
			if (word.equals("PIC") || word.equals("PICTURE") || word.equals("IS") || word.equals("USAGE")
				|| word.equals("SIGN") || word.equals("CHARACTER") || word.length() == 0)
			{
				continue;
			}
			if (word.equals("COMP") || word.equals("COMP-4") || word.equals("BINARY") || word.equals("COMPUTATIONAL")
				|| word.equals("COMPUTATIONAL-4"))
			{
				picture.usage = Usage.BINARY;
			}
			else if (word.equals("COMP-5") || word.equals("COMPUTATIONAL-5"))
			{
				picture.usage = Usage.NATIVE_BINARY;
			}
			else if (word.equals("COMP-3") || word.equals("PACKED-DECIMAL") || word.equals("COMPUTATIONAL-3"))
			{
				picture.usage = Usage.PACKED;
			}
			else if (word.equals("COMP-1") || word.equals("COMPUTATIONAL-1"))
			{
				picture.usage = Usage.FLOAT;
			}
			else if (word.equals("COMP-2") || word.equals("COMPUTATIONAL-2"))
			{
				picture.usage = Usage.DOUBLE;
			}
			else if (word.equals("DISPLAY"))
			{
				picture.usage = Usage.DISPLAY;
			}
			else if (word.equals("LEADING"))
			{
				picture.signLeading = true;
			}
			else if (word.equals("TRAILING"))
			{
				picture.signLeading = false;
			}
			else if (word.equals("SEPARATE"))
			{
				picture.signSeparate = true;
			}
			else if (pic == null)
			{
				// The first word that is neither filler, usage nor sign is the picture string; any
				// further such word is an error.
				pic = word;
			}
			else
			{
				throw new IllegalArgumentException("Cannot read the picture clause \"" + clause + "\" at " + word);
			}
		}
		if (pic == null)
		{
			// COMP-1 and COMP-2 need no picture: their length is the 4 or 8 bytes of a float or
			// double.
			if (picture.usage == Usage.FLOAT || picture.usage == Usage.DOUBLE)
			{
				picture.numeric = true;
				picture.length = (picture.usage == Usage.FLOAT) ? 4 : 8;
				return picture;
			}
			throw new IllegalArgumentException("No picture in \"" + clause + "\"");
		}
		picture.readPicture(pic);
		return picture;
	}

	private void readPicture(String pic)
	{
		boolean afterPoint = false;
		boolean alphanumeric = false;
		boolean edited = false;
		int characters = 0;
		for (int i = 0; i < pic.length(); i++)
		{
			char c = pic.charAt(i);
			int count = 1;
			// A symbol followed by a count in parentheses stands for that many symbols, and the
			// index jumps to the closing parenthesis: 9(5) counts as five 9s.
			if (i + 1 < pic.length() && pic.charAt(i + 1) == '(')
			{
				int close = pic.indexOf(')', i);
				if (close < 0)
				{
					throw new IllegalArgumentException("Unclosed repeat in picture " + pic);
				}
				count = Integer.parseInt(pic.substring(i + 2, close));
				i = close;
			}
			switch (c)
			{
				case 'X':
				case 'A':
					alphanumeric = true;
					characters += count;
					break;
				case '9':
					if (afterPoint)
					{
						scale += count;
					}
					else
					{
						integerDigits += count;
					}
					characters += count;
					break;
				case 'S':
					signed = true;
					break;
				case 'V':
					afterPoint = true;
					break;
				// P adds no digit and no character, so it changes neither the scale nor the
				// length.
				case 'P':
					break;
				default:
					// Any other symbol, such as Z, a comma or a point, makes the picture edited;
					// its characters count toward the text length, as the 9s do.
					edited = true;
					characters += count;
					break;
			}
		}
		// Example: Z(3)9.99 is edited with 7 characters and handled as text of length 7, while
		// S9(5)V99 is numeric with 5 integer digits and scale 2.
		numeric = !alphanumeric && !edited;
		if (!numeric)
		{
			length = characters;
			return;
		}
		int digits = integerDigits + scale;
		switch (usage)
		{
			case BINARY:
			case NATIVE_BINARY:
				// Binary size follows the digit count: up to 4 digits take 2 bytes, up to 9 take
				// 4, more take 8.
				length = (digits <= 4) ? 2 : (digits <= 9 ? 4 : 8);
				break;
			case PACKED:
				// Each digit is a nibble plus one sign nibble, rounded up to bytes: 5 digits give
				// 3 bytes and 6 digits give 4, the first nibble then being a leading zero.
				length = digits / 2 + 1;
				break;
			case FLOAT:
				length = 4;
				break;
			case DOUBLE:
				length = 8;
				break;
			default:
				// Zoned takes one byte per digit, plus one only for a separate sign; an
				// overpunched sign shares a digit's byte.
				length = digits + ((signed && signSeparate) ? 1 : 0);
				break;
		}
	}

	public boolean isNumeric()
	{
		return numeric;
	}

	/**
	 * @return the number of bytes the field takes (characters for text)
	 */
	public int getLength()
	{
		return length;
	}

	public int getScale()
	{
		return scale;
	}

	@Override
	public String toString()
	{
		return text;
	}

	/**
	 * Writes a value: a BigDecimal for a numeric picture, text for any other.
	 */
	public void write(MixedOutputStream out, Object value, CopybookOptions options) throws IOException
	{
		if (!numeric)
		{
			String s = (value == null) ? "" : value.toString();
			// Text is cut to length or padded with spaces on the right; null writes a field of
			// spaces.
			StringBuilder padded = new StringBuilder(s.length() > length ? s.substring(0, length) : s);
			while (padded.length() < length)
			{
				padded.append(' ');
			}
			out.writeString(padded.toString());
			return;
		}
		// Anything other than a BigDecimal is parsed from its trimmed string form.
		BigDecimal number = (value instanceof BigDecimal) ? (BigDecimal) value : new BigDecimal(value.toString().trim());
		if (usage == Usage.FLOAT)
		{
			out.writeBytes(toBytes(Float.floatToIntBits(number.floatValue()), 4));
			return;
		}
		if (usage == Usage.DOUBLE)
		{
			out.writeBytes(toBytes(Double.doubleToLongBits(number.doubleValue()), 8));
			return;
		}
		int digits = integerDigits + scale;
		// DOWN drops extra fraction digits toward zero, and the unscaled value is the integer of
		// all digits: 12.349 with scale 2 gives 1234.
		BigInteger unscaled = number.setScale(scale, RoundingMode.DOWN).unscaledValue();
		// An unsigned field writes only the magnitude, so -5 in PIC 9(3) is written as 005.
		boolean negative = unscaled.signum() < 0 && signed;
		BigInteger magnitude = unscaled.abs();
		BigInteger limit = BigInteger.TEN.pow(digits);
		// Zoned and packed values are always cut to their digits, so 1234 in PIC 9(3) becomes 234;
		// binary is cut only when truncbin is set and only for BINARY, never for COMP-5.
		if (usage != Usage.BINARY && usage != Usage.NATIVE_BINARY || options.truncbin && usage == Usage.BINARY)
		{
			// high order digits that do not fit are lost, as in a COBOL MOVE
			magnitude = magnitude.mod(limit);
		}
		switch (usage)
		{
			case BINARY:
			case NATIVE_BINARY:
				// The sign is restored before toBytes, which keeps the low length bytes of the
				// two's complement value, most significant first.
				long binary = negative ? -magnitude.longValue() : magnitude.longValue();
				out.writeBytes(toBytes(binary, length));
				break;
			case PACKED:
				out.writeBytes(pack(magnitude, negative));
				break;
			default:
				out.writeString(zoned(magnitude, negative, digits));
				break;
		}
	}

	private String zoned(BigInteger magnitude, boolean negative, int digits)
	{
		StringBuilder s = new StringBuilder(magnitude.toString());
		// Left-pads with zeros to the digit count: 42 in 9(5) becomes 00042.
		while (s.length() < digits)
		{
			s.insert(0, '0');
		}
		if (!signed)
		{
			return s.toString();
		}
		if (signSeparate)
		{
			// A separate sign is an extra + or - before or after the digits, which is why the
			// DISPLAY length counts one more byte.
			return signLeading ? (negative ? "-" : "+") + s : s + (negative ? "-" : "+");
		}
		// Otherwise the sign replaces the last digit, or the first when LEADING, by its entry in
		// the overpunch table: -12 in S9(3) gives 01 followed by index 2 of the negative table.
		int at = signLeading ? 0 : s.length() - 1;
		int digit = s.charAt(at) - '0';
		s.setCharAt(at, (negative ? NEGATIVE_OVERPUNCH : POSITIVE_OVERPUNCH).charAt(digit));
		return s.toString();
	}

	private byte[] pack(BigInteger magnitude, boolean negative)
	{
		StringBuilder s = new StringBuilder(magnitude.toString());
		// Pads to length*2-1 digits, leaving the last nibble for the sign. Example: -123.45 in
		// S9(3)V99 COMP-3 gives digits 12345 and bytes 0x12 0x34 0x5D.
		while (s.length() < length * 2 - 1)
		{
			s.insert(0, '0');
		}
		byte[] bytes = new byte[length];
		// Sign nibble F marks an unsigned field, D a negative value and C a positive one.
		int sign = !signed ? 0xF : (negative ? 0xD : 0xC);
		for (int i = 0; i < length; i++)
		{
			int high = s.charAt(2 * i) - '0';
			int low = (i == length - 1) ? sign : s.charAt(2 * i + 1) - '0';
			bytes[i] = (byte) ((high << 4) | low);
		}
		return bytes;
	}

	private static byte[] toBytes(long value, int size)
	{
		byte[] bytes = new byte[size];
		// Fills from the last byte back, taking the low 8 bits each time, so the result is
		// big-endian: 258 in 2 bytes is 0x01 0x02.
		for (int i = size - 1; i >= 0; i--)
		{
			bytes[i] = (byte) value;
			value >>= 8;
		}
		return bytes;
	}

	private static long fromBytes(byte[] bytes, boolean signed)
	{
		// A signed value with the top bit set starts from -1 so each shift fills with ones: bytes
		// 0xFF 0xFE read signed give -2, unsigned 65534.
		long value = signed && bytes.length > 0 && bytes[0] < 0 ? -1L : 0L;
		for (byte b : bytes)
		{
			value = (value << 8) | (b & 0xFF);
		}
		return value;
	}

	/**
	 * Reads a numeric field.
	 */
	public BigDecimal readDecimal(MixedInputStream in, CopybookOptions options) throws IOException
	{
		switch (usage)
		{
			case FLOAT:
				// Float.toString gives the shortest decimal for the float, so 0.1f reads back as
				// 0.1 rather than its exact binary expansion.
				return new BigDecimal(Float.toString(Float.intBitsToFloat((int) fromBytes(in.readBytes(4), false))));
			case DOUBLE:
				return BigDecimal.valueOf(Double.longBitsToDouble(fromBytes(in.readBytes(8), false)));
			case BINARY:
			case NATIVE_BINARY:
				BigInteger binary = BigInteger.valueOf(fromBytes(in.readBytes(length), signed));
				// Under truncbin, BINARY drops high digits beyond the picture while keeping the
				// sign: 12345 read for PIC S9(4) COMP gives 2345, and -12345 gives -2345.
				if (options.truncbin && usage == Usage.BINARY)
				{
					BigInteger limit = BigInteger.TEN.pow(integerDigits + scale);
					binary = binary.signum() < 0 ? binary.negate().mod(limit).negate() : binary.mod(limit);
				}
				// The integer read is the unscaled value, so scale 2 turns 12345 into 123.45.
				return new BigDecimal(binary, scale);
			case PACKED:
				return unpack(in.readBytes(length));
			default:
				return unzone(in.readString(length));
		}
	}

	private BigDecimal unpack(byte[] bytes) throws IOException
	{
		StringBuilder digits = new StringBuilder();
		boolean negative = false;
		for (int i = 0; i < bytes.length; i++)
		{
			// Every nibble but the last is a digit; the last low nibble is the sign, negative for
			// D or B and positive for any other value.
			int high = (bytes[i] >> 4) & 0xF;
			int low = bytes[i] & 0xF;
			digits.append(digit(high));
			if (i == bytes.length - 1)
			{
				negative = (low == 0xD || low == 0xB);
			}
			else
			{
				digits.append(digit(low));
			}
		}
		BigInteger value = new BigInteger(digits.toString());
		return new BigDecimal(negative ? value.negate() : value, scale);
	}

	private static char digit(int nibble) throws IOException
	{
		// Digit nibbles above 9 mean the bytes are not packed data, so reading stops with an
		// IOException.
		if (nibble > 9)
		{
			throw new IOException("Invalid packed decimal digit " + nibble);
		}
		return (char) ('0' + nibble);
	}

	private BigDecimal unzone(String field) throws IOException
	{
		StringBuilder s = new StringBuilder(field);
		boolean negative = false;
		// A separate sign character is removed after noting whether it is a minus.
		if (signed && signSeparate && s.length() > 0)
		{
			int at = signLeading ? 0 : s.length() - 1;
			negative = s.charAt(at) == '-';
			s.deleteCharAt(at);
		}
		else if (signed && s.length() > 0)
		{
			int at = signLeading ? 0 : s.length() - 1;
			char c = s.charAt(at);
			// An overpunched sign is mapped back to its digit by table index; a plain digit in
			// that place matches neither table and is read as positive.
			int positive = POSITIVE_OVERPUNCH.indexOf(c);
			int negativeDigit = NEGATIVE_OVERPUNCH.indexOf(c);
			if (positive >= 0)
			{
				s.setCharAt(at, (char) ('0' + positive));
			}
			else if (negativeDigit >= 0)
			{
				s.setCharAt(at, (char) ('0' + negativeDigit));
				negative = true;
			}
		}
		// Spaces count as zeros and an empty field is zero; any other non-digit fails with the
		// picture and raw text in the message.
		String digits = s.toString().replace(' ', '0');
		try
		{
			BigInteger value = digits.length() == 0 ? BigInteger.ZERO : new BigInteger(digits);
			return new BigDecimal(negative ? value.negate() : value, scale);
		}
		catch (NumberFormatException e)
		{
			throw new IOException("Not a number for picture " + text + ": \"" + field + "\"", e);
		}
	}

	/**
	 * Reads a text field.
	 */
	public String readString(MixedInputStream in, CopybookOptions options) throws IOException
	{
		String s = in.readString(length);
		// Only trailing spaces are removed; leading spaces stay.
		if (options.trimStrings)
		{
			int end = s.length();
			while (end > 0 && s.charAt(end - 1) == ' ')
			{
				end--;
			}
			s = s.substring(0, end);
		}
		return s;
	}
}
