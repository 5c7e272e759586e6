package com.norlabex.pk.spellcheck;

/**
 * Exception to signify that no dictionary is available for the
 * client's locale or supplied locale. 
 */
public class NoDictionaryForLocaleException extends Exception
{
    private static final long serialVersionUID = 1L;
    /**
     * SpellCheckManager builds the message from NO_DICTIONARY_FOR_LOCALE followed by the locale.
     */
    public NoDictionaryForLocaleException(String message)
    {
		super(message);
	}
}
