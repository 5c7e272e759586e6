package com.norlabex.pk.tpl.dictionary;

import com.norlabex.pk.tpl.util.StringIterator;

/**
 * Parses the string and finds contents between square brackets.
 * Derivatives of this class provide specific functionality
 * according to the token they process
 */

public abstract class EmbeddedTokenParser {

  protected String m_string;

  public EmbeddedTokenParser(String string) {
    m_string = string;
  }

  protected StringBuffer parseForPlaceHolders() {
    StringIterator iter = new StringIterator(m_string);
    StringBuffer buffer = new StringBuffer(m_string.length());
    while (iter.hasNext()) {
      char c = iter.next();
      // A '[' that is the last character is copied literally.
      if (c == '[' && iter.hasNext()) {
        buffer.append(handleBracket(iter));
      } else {
        buffer.append(c);
      }
    }
    return buffer;
  }

  private String handleBracket(StringIterator iter) {
    StringBuffer str = new StringBuffer(m_string.length());
    while (iter.hasNext()) {
      char c = iter.next();
      if (c == '[') {
        // A second '[' drops the text gathered so far and emits "[". Scanning then resumes after
        // it.
        return "["; //invalid sequence
      } else if (c == ']') {
        return processToken(str.toString());
      } else {
        str.append(c);
      }
    }
    // An unclosed bracket is returned as typed, e.g. "[abc" stays "[abc".
    return str.insert(0, '[').toString(); //Must finish with closing bracket
  }

  protected abstract String processToken(String token);
}
