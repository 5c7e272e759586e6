package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.tpl.dictionary.EmbeddedTokenParser;

import java.util.List;

/**
 * Class that is used to parse SQL strings for possible embedded placeholders.
 * An example of an SQL string with 'normal' placeholders would be:
 *       SELECT 1 FROM KERNEL_USER WHERE NAME = 'someone'
 *
 *  An example of an SQL string with placeholders represented in the form of
 *  <d:id> would be
 *  		SELECT 2 FROM KERNEL_USER WHERE ID = <d:id> AND NAME = <c:name>
 *
 *  When the SQL if executed, we would have to account for placeholders for the values d:id and c:name.
 *  So this class will find the expressions in the first string and return the transformed sql
 *  which will be
 *  		SELECT 2 FROM KERNEL_USER WHERE ID = ? AND NAME = ?
 *
 *  as well as populate a list with the expressions from the first string (eg, [d:id, c:name] in the above example)
 *
 */

public class PlaceholderParser extends EmbeddedTokenParser {
    /**
     * Owned by the caller and appended to in the order tokens are found; it is never cleared, so
     * reusing a list accumulates entries.
     */
    private List m_vars;

    /**
     * Constructor for this, takes an SQL expression to be parsed and a List which will
     * be populated with the placeholders found in this string.
     * @param sqlString SQL string to be parsed
     * @param vars List (must not be null)
     */

    public PlaceholderParser(String sqlString, List vars) {
        super(sqlString);
        m_vars = vars;
    }

    /**
     * Convenience method which returns the string with all placeholders 
     * represented as question marks, and the placeholder list populated.
     * @param sqlString SQL string to be parsed
     * @param vars List of variables
     * @return String with placeholders replaced
     */

    public static StringBuffer parseForPlaceholders(String sqlString, List vars) {
        PlaceholderParser parser = new PlaceholderParser(sqlString, vars);
        // Using the class example, vars receives [d:id, c:name] and the returned buffer has "?" in
        // each of those places.
        return parser.parseForPlaceHolders();
    }

    /**
     * @see com.norlabex.pk.tpl.dictionary.EmbeddedTokenParser#processToken(String)
     */
    protected String processToken(String thisPH) {
        // Trimmed before storing. A repeated token is added once per occurrence, so the entries
        // line up one-to-one with the "?" markers.
        m_vars.add(thisPH.trim());
        return "?";
    }

}
