package com.norlabex.pk.ecmas.extensions.util;

import FESI.Data.ESObject;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.extensions.GTBuiltInPrototype;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

/**
 * Object prototype for a generic GT Stream
 */
public class GTStreamPrototype extends GTBuiltInPrototype
{
	private static final long serialVersionUID = 2048409731462927162L;
	/**
	 * Used when open builds the reader and on every write, so setEncoding after opening for
	 * reading leaves the open reader unchanged but does change later writes.
	 */
	private Charset charSet;

	/**
	 * Status codes returned to scripts; only SUCCESS_STATUS is positive.
	 */
	public static final int FILE_NOT_FOUND_STATUS = -2;
	public static final int ERROR_STATUS = -1;
	public static final int EOF_STATUS = 0;
	public static final int SUCCESS_STATUS = 1;

	/**
	 * Open mode indicating that a file is being opened for reading
	 */
	public static final int READ_MODE = 2;

	/**
	 * Open mode indicating that a file is being opened for writing, overwriting
	 * any existing contents
	 */
	public static final int WRITE_MODE = 3;

	/**
	 * Open mode indicating that a file is being opened for writing, appending
	 * to any existing contents
	 */
	public static final int APPEND_MODE = 4;

	/**
	 * Initial capacity of string buffer used internally for reading records
	 * from the input file.
	 */
	private static final int INIT_CAPACITY = 512;

	/**
	 * Constructor for GTStream's Prototype object
	 * @param prototype the prototype of this object, passed verbatim to super
	 * @param evaluator EcmaScript evaluator assigned to this object, passed
	 * verbatim to super
	 */
	public GTStreamPrototype(ESObject prototype, Evaluator evaluator)
	{
		super(prototype, evaluator);
		this.charSet = Charset.defaultCharset();
	}

	/** @return class name visible to ECMAScript **/
 	@Override
	public String getESClassName()
	{
		return GTStreamObject.esClassname;
	}

	private String text = "";
	private String delim;

	//File output
	private FileOutputStream fos;

	//File input
	private BufferedReader br;
	/**
	 * Set by read once the input runs out, so the next read reports EOF_STATUS instead of reading
	 * again; opening for reading clears it.
	 */
	private boolean hitEOF;
	/**
	 * Stays false until the first write, so the delimiter goes between records and never before
	 * the first one.
	 */
	private boolean firstWriteConducted;

	/** @return the result of the opening operation (either
	 * {@link #SUCCESS_STATUS}, {@link #ERROR_STATUS}, or
	 * {@link #FILE_NOT_FOUND_STATUS}
	 * @param filename the name of the file to open
	 * @param openMode either {@link #READ_MODE}, {@link #WRITE_MODE} or
	 * {@link #APPEND_MODE}
	 * @param delim the delimiter used to separate records within the file; if
	 * null then an appropriate default is assumed
	 */
	public int open(String filename, int openMode, String delim)
	{
		// A stream already open in either direction must be closed first; the delimiter is left
		// unchanged in that case.
		if( (this.fos != null) || (this.br != null))
			return ERROR_STATUS;

		// regardless of whether success occurs, we need to set the delimiter
		setDelimiter(openMode, delim);

		try
		{
			if (openMode == READ_MODE)
			{
				this.fos = null;
				this.br = new BufferedReader(new InputStreamReader(new FileInputStream(filename), charSet));
				this.hitEOF = false;
			}
			else
			{
				// Any mode other than READ_MODE opens for writing; only APPEND_MODE keeps existing
				// contents.
				this.fos = new FileOutputStream(filename, openMode == APPEND_MODE);
				this.br = null;
				this.firstWriteConducted = false;
			}

			return SUCCESS_STATUS;
		}
		catch (FileNotFoundException e)
		{
			return FILE_NOT_FOUND_STATUS;
		}
	}

	/**
	 * Sets the delimiter, using a default for the open mode when none is given.
	 * @param openMode
	 * @param delim
	 */
	private void setDelimiter(int openMode, String delim)
	{
		this.delim = delim;
		// Defaults: a newline separates records when reading, and nothing is inserted between
		// writes.
		if (this.delim == null)
		{
			if (openMode == READ_MODE)
				this.delim = "\n";
			else
				this.delim = "";
		}
		else
			this.delim = delim;
	}

	/**
	 * @return the result of the close operation (either {@link #SUCCESS_STATUS}
	 *  or {@link #ERROR_STATUS}
	 */
	public int close()
	{
		try
		{
			if (fos != null)
			{
				fos.close();
				fos = null;
			}
			else if (br != null)
			{
				br.close();
				br = null;
			}
			// Clears the last record even when nothing was open, so closing twice still returns
			// SUCCESS_STATUS.
			text = "";
			return SUCCESS_STATUS;
		}
		catch (IOException ioe)
		{
			ShipsLog.out.asError(ioe);
			return ERROR_STATUS;
		}
	}

	/**
	 * Read in the next chunk of text.
	 * @return the status of the read operation, one of {@link #SUCCESS_STATUS},
	 * {@link #ERROR_STATUS}, or {@link #EOF_STATUS}
	 */
	public int read()
	{
		if( br == null || delim.isEmpty())
		{
			return ERROR_STATUS;
		}
		else if (hitEOF)
		{
			return EOF_STATUS;
		}
		else
		{
			StringBuilder buffer = new StringBuilder(INIT_CAPACITY);
			// The tail of the buffer is compared with the whole delimiter only when this character
			// arrives. With "\r\n", the input "x\r\ny" reads "x", then "y".
			char endChar = delim.charAt( delim.length() - 1);
			int readCharAsInt;
			char readChar;

			try
			{
				while( true)
				{
					// first read in new char
					if( (readCharAsInt = br.read()) == -1)
					{
						// hit end of the file
						text = buffer.toString();
						// The rest of the file is returned with SUCCESS_STATUS even if it is
						// empty; EOF_STATUS comes on the next call. The input "a\n" yields "a",
						// then "", then EOF.
						hitEOF = true;
						return SUCCESS_STATUS;
					}
					else
					{
						// hadn't hit end of file
						buffer.append( readChar = (char) readCharAsInt);

						// the last character of the delimiter may end a record
						if( readChar == endChar)
						{
							// Keeps substring from starting before the buffer when the delimiter
							// is longer than what has been read so far.
							if (buffer.length() >= delim.length())
							{
								// got a big enough buffer, see if we've got a delimiter at the end
								if( buffer.substring( buffer.length() - delim.length()).equals( delim))
								{
									buffer.delete( buffer.length() - delim.length(), buffer.length());
									text = buffer.toString();
									return SUCCESS_STATUS;
								}
							}
						}
					}
				}
			}
			catch (IOException ioe)
			{
				ShipsLog.out.asError(ioe);
				return ERROR_STATUS;
			}
		}
	}

	public String getText()
	{
		return text;
	}

	/**
	 * Write out text.
	 * @param text the text to write
	 * @return the status of the write operation, either
	 * {@link #SUCCESS_STATUS} or {@link #ERROR_STATUS}
	 */
	public int write(String text)
	{
		if (fos == null)
			return ERROR_STATUS;
		else
		{
			try
			{
				// With the delimiter ",", writing "a" then "b" produces "a,b".
				if (firstWriteConducted)
					fos.write(delim.getBytes(charSet.name()));
				fos.write(text.getBytes(charSet.name()));
				firstWriteConducted = true;
				return SUCCESS_STATUS;
			}
			catch (IOException ioe)
			{
				ShipsLog.out.asError(ioe);
				return ERROR_STATUS;
			}
		}
	}

	/**
	 * Returns some information about this object
	 * @return a string describing this object
	 */
	public String toDetailedString()
	{
		if( br != null)
			return "ES:[GTStream:" + br.toString() + ",\"" + delim + "\"]";
		else if( fos != null)
			return "ES:[GTStream:" + fos.toString() + ",\"" + delim + "\"]";
		else
			return "ES:[GTStream: not open]";
	}

	/**
	 * Sets the encoding to use for reads and writes for this object
	 * @param encodingOrNull the name of the encoding Java should use; can be
	 * null, meaning use the default encoding
	 * @throws EcmaScriptException if the encoding is unsupported
	 */
	public void setEncoding( String encodingOrNull) throws EcmaScriptException
	{
		// Null restores the platform default, the same charset the constructor picks.
		if( encodingOrNull == null)
			this.charSet = Charset.defaultCharset();
		else
		{
			try
			{
				this.charSet = Charset.forName(encodingOrNull);
			}
			catch (UnsupportedCharsetException e)
			{
				throw new EcmaScriptException("Supplied encoding [" + encodingOrNull + "] is not supported by the current JVM", e);
			}
		}
	}

	@Override
	public void freeze() throws TypeError
	{
		// Stream objects always refuse to be frozen.
		ExceptionService.throwCannotBeFrozen();
	}
}
