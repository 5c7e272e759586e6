/*
 * Splits a multipart/form-data body into named parts. The constructor reads the bytes as
 * ISO-8859-1, so each byte becomes one char and string offsets match byte offsets. It walks from
 * delimiter to delimiter and hands each section to parse, which separates headers from value and
 * reads the name, filename and Content-Type through attribute. Parts are kept by field name in
 * arrival order; a later part with the same name replaces the earlier value but keeps its place,
 * and getPart looks them up.
 */
package com.norlabex.common.channel.http;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A multipart/form-data request body split into its parts by the boundary.
 */
public class MultipartRequest
{
	private final Map<String, Part> parts = new LinkedHashMap<String, Part>();

	/**
	 * @param body the request body
	 * @param boundary the boundary of the Content-Type header, without the leading "--"
	 * @throws RequestParsingException when the body holds no part
	 */
	public MultipartRequest(byte[] body, String boundary) throws RequestParsingException
	{
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		// A null boundary is treated as no part found, so the exception below is thrown.
		int start = boundary == null ? -1 : text.indexOf(delimiter);
		if (start < 0)
		{
			throw new RequestParsingException("The body holds no part delimited by [" + delimiter + "]");
		}
		while (start >= 0)
		{
			start += delimiter.length();
			// A delimiter followed by "--", as in "--xyz--", is the closing one and ends the walk.
			if (text.startsWith("--", start))
			{
				break;
			}
			int end = text.indexOf(delimiter, start);
			if (end < 0)
			{
				break;
			}
			parse(text.substring(start, end));
			start = end;
		}
	}

	private void parse(String section)
	{
		if (section.startsWith("\r\n"))
		{
			section = section.substring(2);
		}
		int headersEnd = section.indexOf("\r\n\r\n");
		if (headersEnd < 0)
		{
			return;
		}
		// The value starts after the blank line that ends the headers; the CRLF trimmed below
		// precedes the next delimiter and is framing, not data.
		String value = section.substring(headersEnd + 4);
		if (value.endsWith("\r\n"))
		{
			value = value.substring(0, value.length() - 2);
		}
		String name = null;
		String filename = null;
		String contentType = null;
		String[] headers = section.substring(0, headersEnd).split("\r\n");
		for (int i = 0; i < headers.length; i++)
		{
			String header = headers[i];
			String lower = header.toLowerCase();
			if (lower.startsWith("content-disposition:"))
			{
				name = attribute(header, "name");
				filename = attribute(header, "filename");
			}
			else if (lower.startsWith("content-type:"))
			{
				contentType = header.substring("content-type:".length()).trim();
			}
		}
		if (name != null)
		{
			parts.put(name, new Part(new Part.Disposition(name, filename), contentType, value));
		}
	}

	private static String attribute(String header, String attribute)
	{
		String lower = header.toLowerCase();
		int i = 0;
		while ((i = lower.indexOf(attribute + "=", i)) >= 0)
		{
			// A match counts only at the start of the header or after a space or semicolon, so
			// searching for name= skips the tail of filename=, where it follows an e.
			if (i == 0 || lower.charAt(i - 1) == ' ' || lower.charAt(i - 1) == ';')
			{
				int start = i + attribute.length() + 1;
				if (start < header.length() && header.charAt(start) == '"')
				{
					int end = header.indexOf('"', start + 1);
					return header.substring(start + 1, end < 0 ? header.length() : end);
				}
				int end = header.indexOf(';', start);
				return header.substring(start, end < 0 ? header.length() : end).trim();
			}
			i++;
		}
		return null;
	}

	/**
	 * @return the part of the form field, or null
	 */
	public Part getPart(String name)
	{
		return parts.get(name);
	}
}
