/*
 * Checked exception with an optional message, so callers that meet it must catch or declare it.
 */
package com.norlabex.pk.ecmas.common;

public class ParseStrictException extends Exception
{
    private static final long serialVersionUID = 9123802564274489320L;

    public ParseStrictException()
    {
    }

    public ParseStrictException(String message)
    {
        super(message);
    }
}
