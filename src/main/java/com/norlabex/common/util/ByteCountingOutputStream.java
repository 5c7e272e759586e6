/*
 * Counts bytes passed to the wrapped stream; both write methods add to the count only after the
 * wrapped write returns, so a failed write is not counted, and write(byte[]) reaches the
 * three-argument form.
 */
package com.norlabex.common.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Counts the bytes written through it.
 */
public class ByteCountingOutputStream extends FilterOutputStream {

	private long count = 0;

	public ByteCountingOutputStream(OutputStream out) {
		super(out);
	}

	public void write(int b) throws IOException {
		out.write(b);
		count++;
	}

	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
		count += len;
	}

	public long getCount() {
		return count;
	}
}
