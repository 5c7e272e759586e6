/*
 * Exposes a file on disk through the java.sql.Blob interface for reading only. The constructor
 * just records the path, and each getBinaryStream or getBytes call opens the file again. I/O
 * failures are logged at trace level rather than thrown. The search and write methods throw
 * NoSuchMethodError.
 */
package com.norlabex.pk.ecmas.extensions.io;

import com.norlabex.common.util.logging.ShipsLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

public class FileBlob implements java.sql.Blob, GTInternalLob{

	/**
	 * Holds the stream opened most recently; getBytes closes and clears it, while getBinaryStream
	 * leaves it open for the caller.
	 */
	private FileInputStream fis = null;
	private final File file;
	public FileBlob(String filename){
		file = new File (filename);
	}
	@Override
	public InputStream getBinaryStream(){
		fis = null;
		try {
			fis = new FileInputStream(file);
		}
		catch (IOException ioe) {
			ShipsLog.out.asTrace(ioe);
		}
		// Null when the file could not be opened; otherwise the caller receives an open stream and
		// must close it.
		return fis;
	}
	@Override
	public byte[] getBytes(long pos, int length){
		byte[] retval = null;
		fis = null;
		try {
			fis = new FileInputStream(file);
			retval = new byte[fis.available()];
			fis.read(retval);
		}
		catch (IOException ioe) {
			ShipsLog.out.asTrace(ioe);
		}
		finally {
			if (fis != null) {
				try {
					fis.close();
					fis = null;
				}
				catch (IOException e) {
					ShipsLog.out.asTrace(e);
				}
			}
		}
		return retval;
	}
	@Override
	public long length() {return file.length();}
	@Override
	public long position(Blob pattern, long start) { throw new NoSuchMethodError(); }
	@Override
	public long position(byte[] bytes, long start) {throw new NoSuchMethodError(); }
	@Override
	public int setBytes(long pos, byte[] bytes) throws SQLException {throw new NoSuchMethodError(); }
	@Override
	public int setBytes(long pos, byte[] bytes,	int offset, int len) throws SQLException {throw new NoSuchMethodError(); }
	@Override
	public OutputStream setBinaryStream(long pos) throws SQLException {throw new NoSuchMethodError(); }
	@Override
	public void truncate(long len) throws SQLException {throw new NoSuchMethodError(); }
	@Override
	public void free() throws SQLException{ }
	
	@Override
	public InputStream getBinaryStream(long pos, long length) throws SQLException {
		return null;
	}
}
