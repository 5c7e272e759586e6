package com.norlabex.pk.ecmas.extensions.jdbc;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.pk.ecmas.extensions.io.GTInternalLob;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * In-memory implementation of Blob
 */
public class InMemoryBlob extends ByteArrayOutputStream implements Blob, GTInternalLob {

	/**
	 * Construct a empty InMemoryBlob
	 */
	public InMemoryBlob() {
		super();
	}

	/**
	 * Construct an InMemoryBlob using an InputStream
	 * 
	 * @param is InputStream to construct BLOB from
	 * 
	 * @throws EcmaScriptException
	 */
	public InMemoryBlob(InputStream is) throws EcmaScriptException {

		try {
			int b = 0;
			while ((b = is.read()) != -1) {
				write((byte) b);
			}
			flush();
		} catch (IOException ioe) {
			throw new EcmaScriptException("Exception streaming into memory: ", ioe);
		}
	}

	/**
	 * A Blobs InputStream
	 * 
	 * @return InputStream
	 */
	public InputStream getBinaryStream() {
		// Copies the bytes written so far, so later writes do not show in the returned stream.
		return new ByteArrayInputStream(getBytes(1, count));
	}

	/**
	 * pos is 1-based as in java.sql.Blob. getBytes(3, 2) returns buf[2] and buf[3].
	 */
	public byte[] getBytes(long pos, int len) {
		long myPos = pos;
		byte[] retval = new byte[len];

		myPos--;

		for (int i = 0; i < len; i++) {
			retval[i] = buf[(int) myPos];
			myPos++;
		}

		return retval;
	}

	/**
	 * @see java.sql.Blob#length()
	 */
	public long length() {
		// count, not buf.length, since the buffer may be larger than the data written.
		return count;
	}

	/**
	 * @see java.sql.Blob#position(java.sql.Blob, long)
	 */
	public long position(Blob pattern, long start) {
		return -1;
	}

	/**
	 * @see java.sql.Blob#position(byte[], long)
	 */
	public long position(byte[] pattern, long start) {
		return -1;
	}


	/**
	 * @see java.sql.Blob#truncate(long)
	 */
	public void truncate(long len) {

	}

	/**
	 * @see java.sql.Blob#setBinaryStream(long)
	 */
	public OutputStream setBinaryStream(long pos) {
		return null;
	}

	/**
	 * @see java.sql.Blob#setBytes(long, byte[], int, int)
	 */
	public int setBytes(long pos, byte[] bytes, int offset, int len) {
		return -1;
	}
	/**
	 * @see java.sql.Blob#setBytes(long, byte[])
	 */
	public int setBytes(long pos, byte[] bytes) {
		// Replaces the whole content. Here pos is a 0-based offset into bytes, not into the blob,
		// so setBytes(2, {a,b,c,d}) leaves {c,d}.
		reset();
		write(bytes,(int)pos,bytes.length-(int)pos);
		return -1;
	}
	/**
	 * @see java.sql.Blob#free()
	 */
	public void free() throws SQLException {
	}

	/**
	 * @see java.sql.Blob#getBinaryStream(long, long)
	 */
	public InputStream getBinaryStream(long pos, long length) throws SQLException {
		return null;
	}
}
