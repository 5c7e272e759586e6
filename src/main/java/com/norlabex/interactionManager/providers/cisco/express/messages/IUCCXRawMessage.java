package com.norlabex.interactionManager.providers.cisco.express.messages;

import com.norlabex.interactionManager.providers.cisco.express.UCCXNamedArray;
import com.norlabex.interactionManager.providers.cisco.express.UCCXNamedVar;

import java.nio.BufferOverflowException;
import java.util.GregorianCalendar;

/**
 * A CTI-Express message. A CTI-Express message is composed of an 8 byte
 * message header - the message length (Int: 4 bytes) followed by the message
 * type ID (Int: 4 bytes) - followed by a message body.
 *
 * <p>A CTI-Express message body is made up of an arbitrary number of message
 * fields, each field contains an identifier for the field data (UChar: 1 byte)
 * and the length of the field data (UChar: 1 byte) followed by the actual
 * field data.</p>
 *
 * <p>As multiple values are to be appended to the message body before the message
 * is sent it's necessary to determine the size of a message as it's being built,
 * therefore a <code>ByteBuffer</code> is used to store the message and the
 * actual message length is set at the last possible moment.</p>
 *
 * <p>Parsing a message relies on knowledge of the fields comprising the message
 * body; the bytes are parsed from left to right by calling, for example:</p>
 * <blockquote><pre>
 * message.parseUChar();
 * message.parseInt();
 * message.parseShort();
 * ...
 * message.parseUShort();
 * </pre></blockquote>
 */
public interface IUCCXRawMessage
{

    /**
     * Get the version number of the message.
     * @return the version value to request.
     */
    public abstract int getVersionNumber();

    /**
     * Get the idleTimeout value of the message.
     * @return the idleTimeout value to request.
     */
    public abstract int getIdleTimeout();

    /**
     * Used to identify the type of CTIE message to write.
     * @return the message type ID.
     */
    public abstract int getMessageTypeId();

    /**
     * Get the length of the resulting CTIE message, this length is determined
     * by the amounts of data added by successive <code>setXYZ</code> calls.
     * The valid message length can only be accurately read after the
     * <code>setMHDR</code> call.
     * @return the message length.
     */
    public abstract int getMessageLength();

    /**
     * Parse a signed character from the next field in the message.
     * @return a signed character (byte).
     */
    public abstract byte parseChar();

    /**
     * Parse an unsigned character from the next field in the message.
     * @return an unsigned character (signed short).
     */
    public abstract short parseUChar();

    /**
     * Parse a signed short (16 bits) from the next field in the message.
     * @return a signed short (16 bits).
     */
    public abstract short parseShort();

    /**
     * Parse an unsigned short (16 bits) from the next field in the message.
     * @return an unsigned short (signed as a 16bit int).
     */
    public abstract int parseUShort();

    /**
     * Parse a signed int (32 bits) from the next field in the message.
     * @return a signed int (32 bits).
     */
    public abstract int parseInt();

    /**
     * Parse an unsigned int (32 bits) from the next field in the message.
     * @return an unsigned int (signed as a 32bit long).
     */
    public abstract long parseUInt();

    /**
     * Parse a boolean from the next field in the message (read a short and
     * look for a 1 or 0).
     * @return true if the next boolean in the messages was true, else false.
     */
    public abstract boolean parseBool();

    /**
     * Parse a string from the next field in the message.
     * @return a string.
     */
    public abstract String parseString();

    /**
     * Parse an unspec string from the next field in the message.
     * @return an unspec string.
     */
    public abstract String parseUnspec();

    /**
     * Parse a time value from the message (read from an unsigned int) as
     * seconds from UNIX epoch.
     * @return a Gregorian calender.
     */
    public abstract GregorianCalendar parseTime();

    /**
     * Parse a named variable from the message.
     * @return a named variable value object.
     */
    public abstract UCCXNamedVar parseNamedVar();

    /**
     * Parse a named array from the message.
     * @return a named array variable value object.
     */
    public abstract UCCXNamedArray parseNamedArray();

    /**
     * Append a character to the buffer.
     * @param character a character (signed as a byte).
     * @throws BufferOverflowException if the data can't be added to the CTIE
     * message.
     */
    public abstract void setChar(int character) throws BufferOverflowException;

    /**
     * Append an unsigned character to the buffer.
     * @param character an unsigned character.
     * @throws BufferOverflowException if the data can't be added to the CTIE
     * message.
     */
    public abstract void setUChar(int character) throws BufferOverflowException;

    /**
     * Append a short (16 bits) to the buffer.
     * @param shortInt a short int.
     * @throws BufferOverflowException if the data can't be added to the CTIE
     * message.
     */
    public abstract void setShort(int shortInt)
        throws BufferOverflowException;

    /**
     * Append an unsigned short (16 bits) to the buffer.
     * @param shortInt a short signed as an integer.
     * @throws BufferOverflowException if the data can't be added to the CTIE
     * message.
     */
    public abstract void setUShort(int shortInt)
        throws BufferOverflowException;

    /**
     * Append a int (32 bits) to the buffer.
     * @param largeInt a int signed as an integer.
     * @throws BufferOverflowException if the data can't be added to the CTIE
     * message.
     */
    public abstract void setInt(int largeInt)
        throws BufferOverflowException;

    /**
     * Append an unsigned int (32 bits) to the buffer.
     * @param largeInt an unsigned int signed as a long.
     * @throws BufferOverflowException if the data can't be added to the CTIE
     * message.
     */
    public abstract void setUInt(long largeInt)
        throws BufferOverflowException;

    /**
     * Set a boolean in the message (write true (0x0001) or false (0x0000).
     * @param theBool a boolean state to encode in the message.
     * @throws BufferOverflowException if the data can't be added to the CTIE
     * message.
     */
    public abstract void setBool(boolean theBool)
        throws BufferOverflowException;

    /**
     * Append a string field to the message.
     * @param key the field data identifier.
     * @param theString the string to set for the given <code>key</code>.
     * @throws BufferOverflowException if the data can't be added to the CTIE
     * message.
     */
    public abstract void setString(int key, String theString)
        throws BufferOverflowException;


    /**
     * Append an unspec string field to the message.
     * @param key the field data identifier.
     * @param theString the string to set for the given <code>key</code>.
     * @throws BufferOverflowException if the data can't be added to the CTIE
     * message.
     */
    public abstract void setUnspec(int key, String theString)
        throws BufferOverflowException;

    /**
     * Append a time in seconds since the UNIX epoch to the message.
     * @param time the time to set.
     * @throws BufferOverflowException if the data can't be added to the CTIE
     * message.
     */
    public abstract void setTime(GregorianCalendar time)
        throws BufferOverflowException;

    /**
     * Set the message header of the CTIE message.
     * @param messageType a CTIE message ID identifying the constant CTIE 
     * message type, for example, the message type could <code>SUBREQ</code>. 
     * @throws BufferOverflowException if the data can't be added to the CTIE
     * message.
     */
    public abstract void setMHDR(int messageType)
        throws BufferOverflowException;

    /**
     * Append a named variable field to the message.
     * @param key the field data identifier.
     * @param name the variable name.
     * @param value the variable value.
     * @throws BufferOverflowException if the data can't be added to the CTIE
     * message.
     */
    public abstract void setNamedVar(int key, String name, String value)
        throws BufferOverflowException;

    /**
     * Append a named array variable field to the message.
     * @param key the field data identifier.
     * @param index the array index.
     * @param name the variable name.
     * @param value the variable value.
     * @throws BufferOverflowException if the data can't be added to the CTIE
     * message.
     */
    public abstract void setNamedArray(int key, int index, String name, String value)
        throws BufferOverflowException;

    /**
     * Pack a CTI-Express message into the byte array <code>message</code>.
     * This method should be overridden by derived classes to add the specific
     * message data to the message.
     * @return true if the message was packed, else false.
     * @throws BufferOverflowException if the data can't be added to the CTIE
     * message.
     */
    public boolean pack() 
        throws BufferOverflowException;

    /**
     * Parse a CTI-Express message in the byte array <code>message</code>.
     * This method should be overridden by derived classes to read the specific
     * message data.
     */
    public void unpack();
    
    /**
     * Describe the CTI-Express message for logging.
     * @return a description of the message.
     */
    public String log();

    /**
     * Compact the message array into a smaller byte array, this should be
     * performed since the message is initially allocated the maximum size
     * necessary to hold a message.
     */
    public void compactMessage();

    /**
     * Get the byte array representing a packed CTI-Express compliant message.
     * @return packed message as a byte array.
     */
    public byte[] getBytes();

    /**
     * Return the invoke ID of the message, the invoke ID is an internal
     * number used to identify the message.
     * @return the invoke ID as an integer.
     */
    public int getInvokeID();
}
