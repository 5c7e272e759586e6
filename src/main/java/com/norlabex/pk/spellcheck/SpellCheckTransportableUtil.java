package com.norlabex.pk.spellcheck;

import com.norlabex.common.client.grasp.CLIENT_EVENT_Transportable;
import com.norlabex.common.client.grasp.SPELL_CHECK_ENTRY_Transportable;
import com.norlabex.common.client.grasp.SPELL_CHECK_Transportable;
import com.norlabex.common.client.grasp.SPELL_CHECK_WORD_Transportable;

import java.util.List;

/**
 * Utility class for creating transportable objects from a list of spell check
 * results.
 */
public class SpellCheckTransportableUtil
{
    /**
     * Constructs a transportable object for the results returned by spell
     * checking and the spell check transport request.
     * 
     * @param results
     *            The results of a spell check.
     * @param t
     *            The spell check request event.
     * @return a SPELL_CHECK_Transportable object.
     */
    public static SPELL_CHECK_Transportable buildTransportable(List results, CLIENT_EVENT_Transportable t)
    {
        // ObjectID and ParentID are copied from the request event into the reply.
        SPELL_CHECK_Transportable spellCheckTransportable = new SPELL_CHECK_Transportable();
        spellCheckTransportable.ObjectID = t.ObjectID;
        spellCheckTransportable.ParentID = t.ParentID;
        // Every element of results must be a SpellSuggestion, and results must not be null. An
        // empty list gives a zero-length array, not null.
        int length = results.size();
        SPELL_CHECK_ENTRY_Transportable[] spellCheckEntries = new SPELL_CHECK_ENTRY_Transportable[length];
        // Produces one entry per suggestion, in the same order as the results list.
        for(int i = 0; i < length; i++)
        {
            SpellSuggestion suggestion = (SpellSuggestion)results.get(i);
            spellCheckEntries[i] = new SPELL_CHECK_ENTRY_Transportable();
            spellCheckEntries[i].Word = suggestion.getWord();
            spellCheckEntries[i].SuggestedWords = getSuggestedWords(suggestion
                    .getSuggestions());
        }
        spellCheckTransportable.Results = spellCheckEntries;
        return spellCheckTransportable;
    }

    /**
     * Constructs a spell check word array for an array of string suggestions.
     * 
     * @param suggestions
     *            The array of string suggestions.
     * @return SPELL_CHECK_WORD_Transportable array if the list of suggestions
     *         is not null else null.
     */
    private static SPELL_CHECK_WORD_Transportable[] getSuggestedWords(
            List suggestions)
    {
        // Null suggestions give null SuggestedWords rather than an empty array. Each element must
        // be a String.
        if(suggestions != null)
        {
            int length = suggestions.size();
            SPELL_CHECK_WORD_Transportable[] suggestionTransportables = new SPELL_CHECK_WORD_Transportable[length];
            for(int i = 0; i < length; i++)
            {
                suggestionTransportables[i] = new SPELL_CHECK_WORD_Transportable();
                suggestionTransportables[i].Suggestion = (String)suggestions
                        .get(i);
            }
            return suggestionTransportables;
        }
        return null;
    }
}
