package com.norlabex.pk.spellcheck;

import com.norlabex.systemProperties.SystemProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * A manager class for the jazzy spell checking. The implementation of spell
 * checking can be changed by substituting a new spell checking implementation
 * which implements the ISpellCheck interface.
 */
public class SpellCheckManager
{
    public static final String NO_DICTIONARY_FOR_LOCALE = "No dictionary for locale ";

    private static final String _DIC = "_dic";
    private static final String _PHON = "_phon";

    /**
     * Maps a locale string such as en_US to its ISpellCheck. It is built once by initialise.
     */
    protected static Map dictionaries = null;

    /**
     * Once set, the dictionaries are never reloaded, so later changes to the properties are not
     * picked up.
     */
    protected static boolean initialised = false;
    
    /**
     * Static and shared across calls. Only checkSpelling uses it, under the class lock, and it is
     * cleared at the start of each call.
     */
    private static Map duplicateWords = new HashMap();

    /**
     * Provides a congregation method for all aspects of spell check. Checks the
     * request parameter words against the supplied locale's dictionary. This
     * method is synchronised.
     * 
     * @param text
     *            The string to be checked.
     * @param locale
     *            The client's locale string. An example for an English client
     *            would be en_US.
     * @return A non null list of spell suggestion objects, one for each
     *         distinct word that has suggestions.
     */
    public static synchronized List checkSpelling(String text, String locale) throws NoDictionaryForLocaleException
    {
        // Clearing first means words seen in an earlier call are checked again in this one.
        duplicateWords.clear();
        if(!initialised)
        {
            initialise();
        }
        List results = new ArrayList();
        // Null text returns an empty list without looking up the locale, so no exception is thrown
        // for it.
        if(text != null)
        {
            ISpellCheck spellCheck = (ISpellCheck)dictionaries.get(locale);
            if(spellCheck == null)
            {
                throw new NoDictionaryForLocaleException(NO_DICTIONARY_FOR_LOCALE + locale);
            }
            // Splits on whitespace only, so punctuation stays attached. For example, "word," and
            // "word" are checked as different tokens.
            StringTokenizer st = new StringTokenizer(text);
            String nextWord = null;
            List suggestions = null;
            while(st.hasMoreTokens())
            {
                nextWord = st.nextToken();
                // Each distinct token is checked once, compared by exact case. For example, "teh
                // cat teh" yields a single entry for "teh".
                if(!duplicateWords.containsKey(nextWord))
                {
                    suggestions = spellCheck.getSuggestions(nextWord);
                    if(suggestions != null)
                    {
                        results.add(new SpellSuggestion(nextWord,
                            suggestions));
                    }
                    // Only the key matters here; the map is used as a set.
                    duplicateWords.put(nextWord,null);
                }
            }
        }
        return results;
    }

    /**
     * Performs initialsation for the dictionary arguments.
     * 
     */
    private static void initialise()
    {
        // Expects keys such as en_US_dic and en_US_phon, whose values are file paths.
        Map properties = SystemProperties
        .getPropertyMap("webClient.spellcheck.arguments");
        Set entries = properties.entrySet();
        Map.Entry entry = null;
        String key = null;
        String dictionaryFile = null;
        String phoneticFile = null;
        ISpellCheck spellCheck = null;
        dictionaries = new HashMap();
        for(Iterator itr = entries.iterator(); itr.hasNext();)
        {
            entry = (Map.Entry)itr.next();
            key = (String)entry.getKey();
            if(isKeyDictionary(key))
            {
                String locale = getLocaleName(key);
                // A missing locale_phon key gives null, which makes SpellCheck load the dictionary
                // alone.
                phoneticFile = (String)properties.get(locale + _PHON);
                dictionaryFile = (String)entry.getValue();
                try
                {
                    spellCheck = new SpellCheck(dictionaryFile,phoneticFile);
                    dictionaries.put(locale,spellCheck);
                }
                catch(Exception e)
                {
                    // SpellCheck has logged the error. The locale gets no checker, so
                    // checkSpelling reports no dictionary for it.
                }
            }
        }
        initialised = true;
    }

    /**
     * Takes a dictionary file key and returns the locale for which that
     * dictionary would support. E.g. en_US_dic would return en_US.
     * 
     * @param key
     *            The dictionary file key to be checked.
     * @return The local for the dictionary else null.
     */
    protected static String getLocaleName(String key)
    {
        // Uses the last "_dic". For example, "en_US_dic" finds index 5 and returns "en_US".
        int index = key.lastIndexOf(_DIC);
        if(index != -1)
        {
            return key.substring(0,index);
        }
        else
        {
            return null;
        }
    }

    /**
     * Checks a key value pair to determine if the property represents a
     * dictionary.
     * 
     * @param key
     *            The key of the key value pair.
     * @return true if the key is associated with a dictionary file, else false.
     */
    protected static boolean isKeyDictionary(String key)
    {
        // Matches "_dic" anywhere in the key, not only as a suffix.
        return key.contains(_DIC);
    }
}
