package com.norlabex.common.util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * A byte buffer kept for many messages: reset empties it, and callers may write into its array
 * directly.
 */
public class ReusableByteArrayOutputStream extends ByteArrayOutputStream {

	public ReusableByteArrayOutputStream(int size) {
		super(size);
	}

	/**
	 * Reserves length bytes at the end of the buffer for the caller to fill.
	 * 
	 * @return the buffer's array; the caller writes from index 0 of the array returned
	 */
	public synchronized byte[] externalWrite(int length) {
		reset();
		if (buf.length < length) {
			buf = new byte[length];
		}
		count = length;
		return buf;
	}

	/** Replaces the contents with length bytes read from the stream. */
	public synchronized void writeFromStream(DataInputStream in, int length) throws IOException {
		in.readFully(externalWrite(length), 0, length);
	}
}
