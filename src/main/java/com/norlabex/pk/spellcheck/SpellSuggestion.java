package com.norlabex.pk.spellcheck;

import java.util.List;

/**
 * A class for holding the suggested words for a misspelt word. This is a
 * deliberate shelter class to keep the representation of words separate from the
 * presentation attribute of that word. I.e. don't try to be clever by adding
 * red squigly line markers into this object.
 */
public class SpellSuggestion
{
    /**
     * Both fields are set only in the constructor; there are no setters.
     */
    private List suggestions;
    private String word;

    public SpellSuggestion(String word, List suggestions)
    {
        // Keeps the caller's list reference without copying it, so later changes to that list show
        // through getSuggestions.
        this.suggestions = suggestions;
        this.word = word;
    }

    /**
     * @return The word to be spell checked.
     */
    public String getWord()
    {
        return word;
    }

    /**
     * @return The suggestions for spelling of the spell check word. The
     *         suggestions is not guaranteed to be in any particular order.
     */
    public List getSuggestions()
    {
        return suggestions;
    }

}
