package com.norlabex.pk.tpl.dictionary;

import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

/**
 * Takes a string and replaces embedded dictionary names with their values
 */

public class EmbeddedDictionaryValueExpander
        extends EmbeddedTokenParser {

  private ITplContext m_context;

  private EmbeddedDictionaryValueExpander(ITplContext context, String string) {
    super(string);
    m_context = context;
  }

  /**
   * Takes the contents of string and expands the names in square brackets to their
   * equivalent value from the current dictionary
   * @param context The context for expansion
   * @param string The string to expand
   * @return The expanded version of the string.
   */
  public static String expand(ITplContext context, String string) {
    EmbeddedDictionaryValueExpander expander = new EmbeddedDictionaryValueExpander(context,
            string);
    return expander.parseForPlaceHolders().toString();
  }

  protected String processToken(String token) {
    // The token is resolved relative to the context's current scope.
    DictionaryName name = new DictionaryName(token, m_context.getDictionaryNameContext());
    try {
      IDictionaryItem item = m_context.getDictionary().getItem(name);
      if (item == null) {
        // An unknown name is shown as *TABLE.FIELD*, upper-cased, e.g. "[x.y]" becomes "*X.Y*".
        return "*" + name + "*"; //flag up no value found
      }
      if (item.isNull()) {
        // A null item renders as a single space.
        return " ";
      } else {
        return item.getValueAsString();
      }
    } catch (TplException e) {
      e.printStackTrace();
    }
    // On a lookup error the token expands to nothing.
    return "";
  }
}
