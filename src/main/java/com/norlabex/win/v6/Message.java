/*
 * Length-prefixed binary message. The first four buffer bytes hold the total length, big-endian,
 * and that length counts those four bytes. Writers append ints, bytes, and length-prefixed byte
 * arrays or ISO-8859-1 strings after the header, doubling the buffer as needed. getData stamps the
 * current length into the header and returns a copy. read fills the buffer from a stream. The read
 * methods advance one shared cursor from offset 4, so fields must be read in the order they were
 * written.
 */
package com.norlabex.win.v6;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class Message {
	/**
	 * Duplicates the backing array, so the copy and the original can be written independently. The
	 * read cursor is carried over.
	 */
	public Message(Message other) {

		m_length = other.m_length;
		m_readPos = other.m_readPos;
		m_buffer = new byte[other.m_buffer.length];
		System.arraycopy(other.m_buffer, 0, m_buffer, 0, other.m_buffer.length);
	}

	public Message() {
	}

	/**
	 * The read cursor is left as it was; in a new Message it starts at 4, just past the header.
	 */
	public void read(InputStream stream) throws IOException, EOFException {
		// If the stream get closed - we will get an EOF.
		m_length = readLength(stream);
		m_buffer = readCompleteMessage(stream, m_length);
	}

	private byte[] readCompleteMessage(InputStream stream, int length)
			throws IOException, EOFException {

		// headerSize = Int32
		if (length < 4) {
			throw new IOException("Invalid message length: " + length);
		}
		int rawMessageLength = length - 4;

		// The first allocation is capped at 8192 bytes, so a large declared length is not
		// allocated in full before body bytes arrive. Body bytes start after a four-byte gap,
		// which stays zero until getData writes the length there.
		byte[] buffer = new byte[Math.min(length, 8192)];
		int offset = 4;

		int bytes_read = 0;

		while (rawMessageLength > 0) {
			// When the buffer is full it doubles, but never past the declared length. For example,
			// length 20000 grows 8192, then 16384, then 20000. The long cast keeps the doubling
			// from overflowing int.
			if (offset == buffer.length) {
				int newSize = (int) Math.min((long) buffer.length * 2, length);
				byte[] grown = new byte[newSize];
				System.arraycopy(buffer, 0, grown, 0, offset);
				buffer = grown;
			}
			// A read may return fewer bytes than requested, so the loop continues until the whole
			// body is in. Each request is capped by both the remaining body and the free space.
			bytes_read = stream.read(buffer, offset,
					Math.min(rawMessageLength, buffer.length - offset));

			if (bytes_read == -1) {
				throw new EOFException("Stream closed unexpectedly");
			}
			rawMessageLength -= bytes_read;
			offset += bytes_read;
		}
		return buffer;
	}

	/**
	 * Loops because one read may return fewer than four header bytes. End of stream part-way
	 * through raises EOFException.
	 */
	private int readLength(InputStream stream) throws IOException, EOFException {
		byte[] intBuffer = new byte[4];

		int headerRead = 0;
		while (headerRead < 4) {
			int n = stream.read(intBuffer, headerRead, 4 - headerRead);
			if (n == -1) {
				throw new EOFException("Stream closed unexpectedly");
			}
			headerRead += n;
		}

		return readIntFromBuffer(intBuffer, 0);
	}

	/**
	 * Big-endian decode, with each byte masked to 0..255 so sign extension cannot leak in. For
	 * example, bytes 00 00 01 02 give 258.
	 */
	private int readIntFromBuffer(byte[] buffer, int bufferOffset) {
		return (buffer[bufferOffset + 0] & 0xff) * (1 << 24)
				| (buffer[bufferOffset + 1] & 0xff) * (1 << 16)
				| (buffer[bufferOffset + 2] & 0xff) * (1 << 8)
				| (buffer[bufferOffset + 3] & 0xff);
	}

	public int getLength() {
		return m_length;
	}

	/**
	 * Writes the length into the header before copying, so the returned array describes itself.
	 * For example, a new Message after writeInt returns 8 bytes beginning 00 00 00 08.
	 */
	public byte[] getData() {
		writeIntToBuffer(0, m_length);

		byte[] buffer = new byte[m_length];

		System.arraycopy(m_buffer, 0, buffer, 0, m_length);

		return buffer;
	}

	private void writeIntToBuffer(int writePos, int value) {
		m_buffer[writePos + 0] = (byte) (value >> 24);
		m_buffer[writePos + 1] = (byte) (value >> 16);
		m_buffer[writePos + 2] = (byte) (value >> 8);
		m_buffer[writePos + 3] = (byte) (value >> 0);
	}

	/**
	 * Total length including the header; a new Message holds only the header.
	 */
	private int m_length = 4;

	/**
	 * Backing store, which may be longer than m_length; bytes past m_length are unused.
	 */
	private byte[] m_buffer = new byte[8];

	/**
	 * Read cursor, which starts just past the header.
	 */
	private int m_readPos = 4;

	public int readInt() {
		int result = readIntFromBuffer(m_buffer, m_readPos);

		m_readPos += 4;

		return result;
	}

	public byte readByte() {
		return m_buffer[m_readPos++];
	}

	/**
	 * Accepts a payload only if it fits between the end of its own four-byte count and m_length.
	 * For example, with m_length 20 and the cursor at 4, at most 12 bytes are allowed.
	 */
	private void checkEmbeddedLength(int length) {
		if (length < 0 || length > m_length - m_readPos - 4) {
			throw new IndexOutOfBoundsException("Invalid embedded length: " + length);
		}
	}

	/**
	 * Decodes one byte per character as ISO-8859-1, matching writeString, then moves the cursor
	 * past the count and the payload.
	 */
	public String readString() {
		int length = readIntFromBuffer(m_buffer, m_readPos);
		checkEmbeddedLength(length);
		String value = new String(m_buffer, m_readPos + 4, length,
				Charset.forName("ISO-8859-1"));
		m_readPos += 4 + length;

		return value;
	}

	public void writeInt(int i) {

		int originalPos = incrementLength(4);

		writeIntToBuffer(originalPos, i);
	}

	/**
	 * Reserves space at the end and returns the offset where it starts. Only the bytes up to the
	 * old length are copied. For example, a buffer of 8 holding 8 bytes, with 10 more appended,
	 * reaches length 18 as the buffer grows 8, then 16, then 32.
	 */
	private int incrementLength(int value) {

		int originalPos = m_length;

		m_length += value;

		while (m_length > m_buffer.length) {

			int newSize = m_buffer.length + m_buffer.length;

			byte[] buffer = new byte[newSize];

			System.arraycopy(m_buffer, 0, buffer, 0, originalPos);

			m_buffer = buffer;
		}

		return originalPos;
	}

	public void writeByte(byte b) {
		int originalPos = incrementLength(1);

		m_buffer[originalPos] = b;
	}

	/**
	 * Stored as a length-prefixed byte array, so readString or readByteArray can read it back.
	 * String.getBytes turns characters outside ISO-8859-1 into '?'.
	 */
	public void writeString(String string) {
		try {
			byte[] bytes;

			bytes = string.getBytes("ISO-8859-1");

			writeByteArray(bytes);

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Stored as a four-byte int; any nonzero value reads as true.
	 */
	public boolean readBoolean() {
		int value = readInt();

		return (value == 0) ? false : true;
	}

	/**
	 * Appends a four-byte big-endian count and then the bytes. For example, {7,9} appends 00 00 00
	 * 02 07 09.
	 */
	public void writeByteArray(byte[] bytes) {

		int originalPos = incrementLength(bytes.length + 4);

		writeIntToBuffer(originalPos, bytes.length);

		System.arraycopy(bytes, 0, m_buffer, originalPos + 4, bytes.length);
	}

	public byte[] readByteArray() {
		int length = readIntFromBuffer(m_buffer, m_readPos);
		checkEmbeddedLength(length);

		byte[] value = new byte[length];

		System.arraycopy(m_buffer, m_readPos + 4, value, 0, length);

		m_readPos += 4 + length;

		return value;
	}
}
