package com.norlabex.common.bpd.base.initialise;

/**
 * A definition cannot be made ready for use, for example because a type it names is not loaded.
 */
public class InitialisationException extends Exception
{
    private static final long serialVersionUID = 1L;

    public InitialisationException(String message)
    {
        super(message);
    }
}
