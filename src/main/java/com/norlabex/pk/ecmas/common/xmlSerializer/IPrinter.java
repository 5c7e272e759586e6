package com.norlabex.pk.ecmas.common.xmlSerializer;

import java.io.IOException;

/**
 * Indentation printer used by the serializer. Used to control the indent
 * level and break lines within the line buffer.
 */
public interface IPrinter
{
	/**
	 * Break the line within the buffer at this position.
	 * 
	 * @throws IOException An I/O exception occured
	 */
	void breakLine( boolean preserveSpace ) throws IOException;

	/**
	 * Print the line buffer.
	 *
	 * @throws IOException An I/O exception occured
	 */
    void flushLine(boolean preserveSpace) throws IOException;

	/**
	 * Set the next new-line indentation level.
	 *
	 * @param indent The new indentation level
	 */
    void setNextIndent(int indent);

	/**
	 * Set this line new-line indentation level.
	 *
	 * @param indent The new indentation level
	 */
    void setThisIndent(int indent);

}
