/*
 * Keeps bytes written through a servlet output stream in memory, so a caller can read them back
 * with getDataWritten and check whether flush and close were called. The two array overloads
 * behave differently: the whole-array write replaces anything recorded before, while the offset
 * form appends by growing the array. Single-byte writes are dropped. A null array in either form
 * clears the recorded data.
 */
package com.norlabex.httpClient.comms.mocks;

import java.io.IOException;

import javax.servlet.ServletOutputStream;

public class MockServletOutputStream extends ServletOutputStream {
    private boolean outputFlushed = false;
    private boolean outputClosed = false;

    byte[] dataWritten = null;

    /**
     * Single bytes are not recorded, so only the array overloads change what getDataWritten
     * returns.
     */
    @Override
    public void write(int b) throws IOException{
    }

    public void write(byte[] data) throws IOException {
        if(data == null) {
            dataWritten = null;
        } else {
            //Replaces anything written before with a copy of the given data
            dataWritten = new byte[data.length];
            System.arraycopy(data, 0, dataWritten, 0, data.length);
        }
    }

    /**
     * Appends rather than replaces. For example, with 3 bytes already held, a call with length 2
     * builds a new 5-byte array: the old bytes go to 0..2 and the new ones to 3..4.
     */
    public void write(byte[] data, int offset, int length) {
        if(data == null) {
            dataWritten = null;
        } else {
            int dataWrittenOffset = 0;

            if(dataWritten == null) {
                dataWritten = new byte[length];
            } else {
                dataWrittenOffset = dataWritten.length;

                int l = dataWritten.length + length;

                byte[] previous = dataWritten;
                dataWritten = new byte[l];
                System.arraycopy(previous, 0, dataWritten, 0, previous.length);
            }

            System.arraycopy(data, offset, dataWritten, dataWrittenOffset, length);
        }
    }

    public void flush() throws IOException {
        outputFlushed = true;
    }


    public void close() throws IOException {
        outputClosed = true;
    }

    public byte[] getDataWritten() {
        return dataWritten;
    }

    public boolean isOutputClosed() {
        return outputClosed;
    }

    public boolean isOutputFlushed() {
        return outputFlushed;
    }


}
