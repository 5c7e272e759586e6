/*
 * Reads a byte stream as UTF-8, or any Reader, to its end into one String, 4096 chars at a time;
 * neither method closes what it reads.
 */
package com.norlabex.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads streams into strings.
 */
public final class StreamReader {

	private StreamReader() {
	}

	public static String readString(InputStream in) throws IOException {
		return readString(new InputStreamReader(in, "UTF-8"));
	}

	public static String readString(Reader reader) throws IOException {
		StringBuilder sb = new StringBuilder();
		char[] buffer = new char[4096];
		int n;
		while ((n = reader.read(buffer)) != -1) {
			sb.append(buffer, 0, n);
		}
		return sb.toString();
	}
}
