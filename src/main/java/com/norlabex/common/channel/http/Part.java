package com.norlabex.common.channel.http;

/**
 * One part of a multipart/form-data body: its Content-Disposition, its Content-Type and its value.
 */
public class Part
{
	/**
	 * The Content-Disposition of a part: the form field's name and, for a file, its file name.
	 */
	public static class Disposition
	{
		private final String name;
		private final String filename;

		public Disposition(String name, String filename)
		{
			this.name = name;
			this.filename = filename;
		}

		public String getName()
		{
			return name;
		}

		public String getFilename()
		{
			return filename;
		}
	}

	private final Disposition disposition;
	private final String contentType;
	private final String value;

	public Part(Disposition disposition, String contentType, String value)
	{
		this.disposition = disposition;
		this.contentType = contentType;
		this.value = value;
	}

	public Disposition getDisposition()
	{
		return disposition;
	}

	/**
	 * @return the part's Content-Type, or null when it names none
	 */
	public String getContentType()
	{
		return contentType;
	}

	/**
	 * @return the part's body, each byte a character (ISO-8859-1)
	 */
	public String getValue()
	{
		return value;
	}
}
