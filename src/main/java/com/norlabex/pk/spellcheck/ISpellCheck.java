package com.norlabex.pk.spellcheck;

import java.util.List;

/**
 * Interface for calling out to spell checking. 
 */
public interface ISpellCheck 
{
	/**
	 * Returns the suggestions for one word, or null when the word is correct. A null result adds
	 * no entry to the results.
	 */
	public abstract List getSuggestions(String word);
}
