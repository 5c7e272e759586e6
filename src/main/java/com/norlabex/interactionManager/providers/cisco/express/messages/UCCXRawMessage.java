package com.norlabex.interactionManager.providers.cisco.express.messages;

import com.norlabex.interactionManager.providers.cisco.express.UCCXNamedArray;
import com.norlabex.interactionManager.providers.cisco.express.UCCXNamedVar;
import com.norlabex.interactionManager.providers.cisco.express.constants.FieldDataIDs;
import com.norlabex.interactionManager.providers.cisco.express.constants.MessageTypes;

import java.io.UnsupportedEncodingException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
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
public class UCCXRawMessage extends MessageTypes
    implements IUCCXRawMessage, FieldDataIDs
{
    // Constants
    private static final int VERSION_NUMBER   = (6 * 2);

    private static final int IDLE_TIMEOUT     = 60;

    /**
     * Covers the length int plus the type int, so body fields start at offset 8.
     */
    private static final int HEADER_SIZE      = 8;

    /**
     * 4096 plus the 8 header bytes gives a 4104-byte buffer.
     */
    private static final int MAX_BODY_SIZE    = 4096;

    // Need to leave space in allocated buffer for header fields
    private static final int MAX_MESSAGE_SIZE = MAX_BODY_SIZE + HEADER_SIZE;

    private static final byte NULL_BYTE = (byte)0x0;

    // Characters set used to hold text
    private static final String DEFAULT_CHAR_ENCODING = "UTF-8";

    private static final short SHORT_MASK = (short)0xFF;

    /**
     * Keeps the low 16 bits when a short is widened as unsigned.
     */
    private static final int INT_MASK = 0xFFFF;

    /**
     * Keeps the low 32 bits when an int is widened as unsigned.
     */
    private static final long LONG_MASK = 0xFFFFFFFFL;

    // The type of this message
    private int messageTypeId;

    // Holds the message
    protected ByteBuffer message;

    /**
     * This is static, so every message instance shares one sequence of invoke IDs, starting at 0.
     */
    private static int invokeIDcounter = 0;

    protected int invokeID = 0;

    /**
     * Set when a string or named field overflowed and was rolled back. That field is dropped
     * whole, never partly written.
     */
    private boolean truncated = false;

    /**
     * Create an empty message of the given type.
     * @param typeId the message type ID.
     */
    public UCCXRawMessage(int typeId)
    {
        // Set the message type
        messageTypeId = typeId;

        // Allocate maximum size for message
        message = ByteBuffer.allocate(MAX_MESSAGE_SIZE);
        // Reserves the 8 header bytes so the body starts at offset 8; setMHDR fills them in later.
        allocateEmptyHeader();
        truncated = false;
    }

    /**
     * Create a message wrapping received bytes.
     * @param message the raw message bytes.
     */
    public UCCXRawMessage(byte[] message)
    {
        // The wrapped buffer starts at position 0, so unpack reads the header first. messageTypeId
        // stays 0 here.
        this.message = ByteBuffer.wrap(message);
        truncated = false;
    }

    /**
     * Used to identify the version of CTIE to set in the resulting CTIE message.
     * @return the version number.
     */
    public int getVersionNumber()
    {
        return VERSION_NUMBER;
    }

    /**
     * Used to identify the idleTimeout value to set in the resulting CTIE
     * message.
     * @return the idleTimeout value to set.
     */
    public int getIdleTimeout()
    {
        return IDLE_TIMEOUT;
    }

    /**
     * Used to identify the type of CTIE message to write.
     * @return the message type ID.
     */
    public int getMessageTypeId()
    {
        return messageTypeId;
    }

    /**
     * Get the length of the resulting CTIE message, this length is determined
     * by the amounts of data added by successive <code>setXYZ</code> calls.
     * The valid message length can only be accurately read after the
     * <code>setMHDR</code> call.
     * @return the message length.
     */
    public int getMessageLength()
    {
        // This is the write position, so it includes the 8 header bytes: a 24-byte body gives 32.
        // On a received message it is the number of bytes read so far.
        return message.position();
    }

    /**
     * @return true if there are bytes left to read in the message.
     */
    public boolean hasMore()
    {
        // For a message being built this counts free capacity, not unread data.
        return message.hasRemaining();
    }

    /**
     * Parse a signed character from the next field in the message.
     * @return a signed character (byte).
     */
    public byte parseChar()
    {
        return message.get();
    }

    /**
     * Parse an unsigned character from the next field in the message.
     * @return an unsigned character (signed short).
     */
    public short parseUChar()
    {
        // The mask removes sign extension: byte 0xFF (-1) becomes 255.
        return ((short)(parseChar() & 0x00FF));
    }

    /**
     * Parse a signed short (16 bits) from the next field in the message.
     * @return a signed short (16 bits).
     */
    public short parseShort()
    {
        return message.getShort();
    }

    /**
     * Parse an unsigned short (16 bits) from the next field in the message.
     * @return an unsigned short (signed as a 16bit int).
     */
    public int parseUShort()
    {
        // Short -1 becomes 65535.
        return parseShort() & INT_MASK;
    }

    /**
     * Parse a signed int (32 bits) from the next field in the message.
     * @return a signed int (32 bits).
     */
    public int parseInt()
    {
        return message.getInt();
    }

    /**
     * Parse an unsigned int (32 bits) from the next field in the message.
     * @return an unsigned int (signed as a 32bit long).
     */
    public long parseUInt()
    {
        // Int -1 becomes 4294967295.
        return parseInt() & LONG_MASK ;
    }

    /**
     * Parse a boolean from the next field in the message (read a short and
     * look for a 1 or 0).
     * @return true if the next boolean in the messages was true, else false.
     */
    public boolean parseBool()
    {
        // Reads two bytes. Any value other than 1, such as 2 or -1, yields false.
        int rawBool = parseShort();
        boolean parsedBool = false;
        if(rawBool == 0x00)
            parsedBool = false;
        else if (rawBool == 0x01)
            parsedBool = true;
        return parsedBool;
    }

    /**
     * Parse a string from the next field in the message.
     * @return a string.
     */
    public String parseString()
    {
        // Get the length of the data field, note the length includes the NULL
        int fieldDataLen = parseUChar();
        // A length of 0 or 1 returns null with no text bytes read. A longer field reads length - 1
        // bytes.
        if(fieldDataLen > 1)
            return getStringByLength(fieldDataLen);
        return null;
    }

    /**
     * Parse an unspec string from the next field in the message.
     * @return an unspec string.
     */
    public String parseUnspec()
    {
        return parseString();
    }

    /**
     * Parse a time value from the message (read from an unsigned int) as
     * seconds from UNIX epoch.
     * @return a Gregorian calender.
     */
    public GregorianCalendar parseTime()
    {
        // The seconds value is at most 4294967295, so multiplying by 1000 fits in a long.
        GregorianCalendar calendar = new GregorianCalendar();
        // Set the number of ms since the UNIX epoch
        calendar.setTimeInMillis(parseUInt() * 1000);
        return calendar;
    }

    /**
     * Parse a named variable from the message.
     * @return a named variable value object.
     */
    public UCCXNamedVar parseNamedVar()
    {
        // The length byte is kept in the result but does not bound the reads; name and value each
        // end at their NULL.
        int fieldLength = parseUChar();
        String variableName = readNextString();
        String variableValue = readNextString();

        return new UCCXNamedVar(fieldLength, variableName, variableValue);
    }

    /**
     * Parse a named array from the message.
     * @return a named array variable value object.
     */
    public UCCXNamedArray parseNamedArray()
    {
        // Layout is a length byte, an index byte, then the NULL-terminated name and value.
        int fieldLength = parseUChar();
        int variableIndex = parseUChar();
        String variableName = readNextString();
        String variableValue = readNextString();

        return new UCCXNamedArray(fieldLength,
                                        variableIndex,
                                        variableName,
                                        variableValue);
    }

    // Read the next NULL terminated string from the message
    private String readNextString()
    {
        boolean nullFound = false;
        StringBuffer nextString = new StringBuffer();

        // Read bytes up to the NULL terminator
        for (int i=0; !nullFound || i >
                         MAX_MESSAGE_SIZE; i++)
        {
            // Each byte is cast straight to a char with no charset decoding, and the NULL is
            // consumed but not appended. Running out of bytes throws BufferUnderflowException.
            byte nextByte = message.get();
            if(nextByte != NULL_BYTE)
                nextString.append((char)nextByte);
            else
                nullFound = true;
        }
        return nextString.toString();
    }

    /**                                   
     * Append a character to the buffer.
     * @param character a character (signed as a byte).
     * @throws BufferOverflowException if the data can't be added to the CTIE
     * message.
     */
    public void setChar(int character)
        throws BufferOverflowException
    {
        // The cast keeps the low 8 bits, so 300 is written as 44.
        message.put((byte)character);
    }

    /**
     * Append an unsigned character to the buffer.
     * @param character an unsigned character.
     * @throws BufferOverflowException if the data can't be added to the CTIE
     * message.
     */
    public void setUChar(int character)
        throws BufferOverflowException
    {
        // Writes the same byte as setChar; values 128 to 255 survive in the low 8 bits.
        setChar(character);
    }

    /**
     * Append a short (16 bits) to the buffer.
     * @param shortInt a short int.
     * @throws BufferOverflowException if the data can't be added to the CTIE
     * message.
     */
    public void setShort(int shortInt)
        throws BufferOverflowException
    {
        // The cast keeps the low 16 bits.
        message.putShort((short)shortInt);
    }

    /**
     * Append an unsigned short (16 bits) to the buffer.
     * @param shortInt a short signed as an integer.
     * @throws BufferOverflowException if the data can't be added to the CTIE
     * message.
     */
    public void setUShort(int shortInt)
        throws BufferOverflowException
    {
        setShort(shortInt);
    }

    /**
     * Append a int (32 bits) to the buffer.
     * @param largeInt a int signed as an integer.
     * @throws BufferOverflowException if the data can't be added to the CTIE
     * message.
     */
    public void setInt(int largeInt)
        throws BufferOverflowException
    {
        message.putInt(largeInt);
    }

    /**
     * Append an unsigned int (32 bits) to the buffer.
     * @param largeInt an unsigned int signed as a long.
     * @throws BufferOverflowException if the data can't be added to the CTIE
     * message.
     */
    public void setUInt(long largeInt)
        throws BufferOverflowException
    {
        // The cast keeps the low 32 bits, so values up to 4294967295 read back unchanged through
        // parseUInt.
        setInt((int)largeInt);
    }

    /**
     * Set a boolean in the message (write true (0x0001) or false (0x0000).
     * @param theBool a boolean state to encode in the message.
     * @throws BufferOverflowException if the data can't be added to the CTIE
     * message.
     */
    public void setBool(boolean theBool)
        throws BufferOverflowException
    {
        // Writes two bytes, matching the two that parseBool reads.
        if(theBool == true)
            setUShort(0x0001);
        else
            setUShort(0x0000);
    }

    /**
     * Append a string field to the message; an empty string adds nothing.
     * On overflow the message is reset and marked as truncated.
     * @param fieldDataId the field data identifier.
     * @param value the string to set for the given field.
     * @throws BufferOverflowException if the data can't be added to the CTIE
     * message.
     */
    public void setString(int fieldDataId, String value)
        throws BufferOverflowException
    {
        // Mark the current position to reset on buffer overflow
        message.mark();

        // On overflow this rewinds to the mark and sets truncated instead of propagating. The
        // field is dropped and later fields can still be added.
        try
        {
            byte[] bytes = getEncodedStringBytes(value);

            int length = bytes.length;

            // Add space for the NULL
            int realLength = length + 1;

            // An empty string writes neither id nor length. For example, "abc" writes the id, 4,
            // the three bytes and a NULL, 6 bytes in all.
            if (length > 0)
            {
                // Add the field data identifier
                setUChar(fieldDataId);

                // Add the field data length
                setUChar(realLength);

                message.put(bytes);
                // Terminate the string with a NULL
                message.put(NULL_BYTE);
            }
        }
        catch(BufferOverflowException boe)
        {
           // Attempting to overrun buffer, reset back
            message.reset();
            truncated = true;
        }
    }

    /**
     * Append an unspec string field to the message.
     * @param key the field data identifier.
     * @param theString the string to set for the given <code>key</code>.
     * @throws BufferOverflowException if the data can't be added to the CTIE
     * message.
     */
    public void setUnspec(int key, String theString)
        throws BufferOverflowException
    {
        // Add as string, no functional difference
        setString(key, theString);
    }

    /**
     * Append a time in seconds since the UNIX epoch to the message.
     * @param value the time to set.
     * @throws BufferOverflowException if the data can't be added to the CTIE
     * message.
     */
    public void setTime(GregorianCalendar value)
        throws BufferOverflowException
    {
        // Milliseconds are truncated to whole seconds.
        long timeValue = value.getTimeInMillis() / 1000L;
        setUInt(timeValue);
    }

    /**
     * Set the message header of the CTIE message.
     * @param messageTypeId a CTIE message ID identifying the constant CTIE 
     * message type, for example, the message type could <code>SUBREQ</code>. 
     * @throws BufferOverflowException if the data can't be added to the CTIE
     * message.
     */
    public void setMHDR(int messageTypeId)
        throws BufferOverflowException
    {
        // Set the total size of the message, this is the size of the message body, and 8 bytes for the header
        // Add the size of the message header fields (Header size = 2 int: size of message size field
        // and the size of the message ID field (UNUSED, ID))
        message.putInt(0, getMessageLength());
        // Absolute puts do not move the position, so the header can be written after the body. The
        // length written is the position, header included.
        message.putInt(4, messageTypeId);
    }

    /**
     * Append a named variable field to the message. On overflow the message
     * is reset and marked as truncated.
     * @param fieldDataId the field data identifier.
     * @param variableName the variable name.
     * @param variableValue the variable value.
     */
    public void setNamedVar(int fieldDataId, String variableName, String variableValue)
    {
        // Mark the push pointer to reset on overflow
        message.mark();

        // As in setString, overflow rolls back to the mark and sets truncated; nothing propagates.
        try
        {
            // Add the field data identifier
            setUChar(fieldDataId);

            // The 2 covers the NULL after the name and the one after the value. Names and values
            // are counted with String.length(), so "ab" and "xyz" give 7.
            int fieldLength = 2;

            setUChar(fieldLength + variableName.length() + variableValue.length());

            // Add the variable name
            setNamedVariableString(variableName);

            // Add the variable value
            setNamedVariableString(variableValue);
        }
        catch(BufferOverflowException boe)
        {
            // Attempting to overrun buffer, reset back
            message.reset();
            truncated = true;
        }
    }

    protected boolean isTruncated()
    {
        return truncated;
    }

    /**
     * Append a named array variable field to the message. On overflow the
     * message is reset and marked as truncated.
     * @param fieldDataId the field data identifier.
     * @param variableIndex the array index.
     * @param variableName the variable name.
     * @param variableValue the variable value.
     * @throws BufferOverflowException if the data can't be added to the CTIE
     * message.
     */
    public void setNamedArray(int fieldDataId, int variableIndex,
                              String variableName, String variableValue)
        throws BufferOverflowException
    {
        // Mark the push pointer to reset on overflow
        message.mark();

        try
        {
            // The 3 covers the index byte and the two NULLs, so "ab" and "xyz" give 8.
            int fieldLength = 3;
            setUChar(fieldDataId);

            setUChar(fieldLength + variableName.length() + variableValue.length());
            setUChar(variableIndex);

            // Add the variable name
            setNamedVariableString(variableName);

            // Add the variable value
            setNamedVariableString(variableValue);
        }
        catch(BufferOverflowException boe)
        {
            // Attempting to overrun buffer, reset back
            message.reset();
            truncated = true;
        }
    }

    /**
     * Get the byte array representing a packed CTI-Express compliant message.
     * @return packed message as a byte array.
     */
    public byte[] getBytes()
    {
        // Returns the whole backing array: 4104 bytes for a built message until compactMessage
        // cuts it to the written length.
        return message.array();
    }

    /**
     * Pack a CTI-Express message by writing its header.
     * This method should be overridden by derived classes to add the specific
     * message data to the message.
     * @return true if the header was written, else false.
     * @throws BufferOverflowException if the data can't be added to the CTIE
     * message.
     */
    public boolean pack()
        throws BufferOverflowException
    {
        // Set the header to the correct size           
        try
        {
            // setMHDR takes the current position as the length, so all body fields must be
            // appended before this call.
            setMHDR(getMessageTypeId());
            return true;
        }
        catch (BufferOverflowException boe)
        {
            // The header could not be written
            return false;
        }
    }

    /**
     * Copies bytes 0 up to the position into an exact-size buffer, then writes the body length at
     * offset 0. Position 40 becomes 32, replacing the value setMHDR wrote. The new position sits
     * at the end, so getMessageLength is unchanged.
     */
    public void compactMessage()
    {
        // Construct a temp buffer to copy message into
        ByteBuffer byteBuffer = ByteBuffer.allocate(getMessageLength());

        // Copy array from internal buffer to temp buffer
        byteBuffer.put(message.array(), 0, getMessageLength());
        byteBuffer.putInt(0, getMessageLength() - HEADER_SIZE);
        // Set message (internal buffer) to temp buffer
        message = byteBuffer;
    }

    protected void setNamedVariableString(String value)
            throws BufferOverflowException
    {
        try
        {
            // UTF-8 is a charset every Java platform must support, so this catch does not run.
            // Overflow propagates to the caller's rollback.
            message.put(value.getBytes(DEFAULT_CHAR_ENCODING));
        }
        catch(UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        // A terminator follows every name and value; readNextString reads up to it.
        message.put(NULL_BYTE);
    }

    private void allocateEmptyHeader()
    {
        // Placeholders for the length and type ints.
        message.putInt(0);
        message.putInt(0);
    }

    private byte[] getEncodedStringBytes(String value)
    {
        byte[] encodedBytes = null;
        try
        {
            // value.getBytes() and the final getBytes() both use the platform default charset.
            // This returns null only if the UTF-8 lookup fails.
            String encodedString = new String(value.getBytes(), DEFAULT_CHAR_ENCODING);
            encodedBytes = encodedString.getBytes();
        }
        catch(UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return encodedBytes;
    }

    private String getStringByLength(int length)
    {
        // Reads length - 1 bytes and decodes them with the platform default charset.
        byte[] bytes = new byte[length - 1];
        message.get(bytes, 0, length - 1);
        return new String(bytes);
    }

    protected int getNextId()
    {
        // Post-increment, so the first call yields 0. The ID is also stored on this message.
        invokeID = invokeIDcounter++;
        return invokeID;
    }

    public int getInvokeID()
    {
        return invokeID;
    }

    public void unpack()
    {
        // Skip the message length
        parseUInt();
        // The second header int is taken as the invoke ID. Values above Integer.MAX_VALUE wrap
        // negative through the cast.
        invokeID = (int)parseUInt();

    }

    public String log()
    {
        return null;
    }

}
