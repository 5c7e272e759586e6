package com.norlabex.pk.spellcheck;

import com.norlabex.common.util.logging.ShipsLog;
import com.swabunga.spell.engine.SpellDictionary;
import com.swabunga.spell.engine.SpellDictionaryHashMap;
import com.swabunga.spell.engine.Word;
import com.swabunga.spell.event.SpellChecker;
import com.swabunga.spell.event.StringWordTokenizer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class provides an interface to the jazzy spell checker.
 */
public class SpellCheck implements ISpellCheck
{
    /**
     * Set by the constructor, which throws if it cannot build the checker.
     */
    private SpellChecker spellCheck = null;
    
    /**
     * Constructs the classes for this spell check using the dictionary and
     * phonetic files as supplied.
     * 
     * @param dictFile The dictionary file path.
     * @param phonetFile The phonetic file path, may be null.
     * @throws IOException if the dictionary or phonetic file cannot be read
     */
    public SpellCheck(String dictFile, String phonetFile) throws IOException
    {
        try
        {
            SpellDictionaryHashMap map = null;
            // The phonetic file is used only when both paths are given. A phonetic path with no
            // dictionary path goes to the final else branch.
            if(dictFile != null && phonetFile != null)
            {
                map = new SpellDictionaryHashMap(new File(dictFile),
                        new File(phonetFile));
                ShipsLog.kernel.asInfo("Successfully created dictionary "
                        + dictFile + " phontic " + phonetFile );
            }
            else if(dictFile != null)
            {
                map = new SpellDictionaryHashMap(new File(dictFile));
                ShipsLog.kernel.asInfo("Successfully created dictionary "
                        + dictFile + " no phonetic file supplied" );
            }
            else
            {
                ShipsLog.kernel.asError("No dictionary or phonetic file supplied");
            }
            spellCheck = new SpellChecker((SpellDictionary)map);
        }
        catch (Exception e)
        {
            // Errors are logged and rethrown, so no checker is built without its dictionary. The
            // stack trace is logged as a single string.
            ShipsLog.kernel.asError("Error creating dictionary");
            ShipsLog.kernel.asError("Dic: " + dictFile);
            ShipsLog.kernel.asError("Phon: " + phonetFile);
            ShipsLog.kernel.asError(Arrays.toString(e.getStackTrace()));
            throw e;
        }
    }
    
    /**
     * Returns a list of possible suggestions for the supplied word. The 
     * list of suggestions may not be sorted into any logical order. The word 
     * supplied will not be null.
     * 
     * @param word The word to check.
     * @return The suggestions as strings, or null if the word is correct.
     */
    @Override
    public List getSuggestions(String word)
    {
        // A correct word returns null rather than an empty list.
        if(!spellCheck.isCorrect(word))
        {
            List suggestions = spellCheck.getSuggestions(word, -1);
            spellCheck.checkSpelling(new StringWordTokenizer(word));
            return convertFromWordsToStrings(suggestions);
        }
        return null; 
    }
    
    /**
     * Turn a list of words into a list of strings.
     * 
     * @param suggestions
     *            List of words
     * @return The words as strings or null if the words list is null.
     */
    private static List convertFromWordsToStrings(List suggestions)
    {
        // Keeps the order of the input list. Each element must be a Jazzy Word, or a
        // ClassCastException is thrown.
        if(suggestions != null)
        {
        	List stringArray = new ArrayList();
            for(int i = 0; i < suggestions.size(); i++)
            {
            	stringArray.add(((Word)suggestions.get(i)).getWord());
            }
            return stringArray;
        }
        return null;
    }
}
