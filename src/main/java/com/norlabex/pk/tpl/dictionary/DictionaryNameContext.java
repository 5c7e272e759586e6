package com.norlabex.pk.tpl.dictionary;

import java.util.HashSet;
import java.util.Set;

/**
 * Represents a context in which a member of the dictionary might be
 * scoped.
 */

public class DictionaryNameContext
        implements IDictionaryNameContext {

  private String m_name;
  /**
   * Stored upper-cased so membership is case-insensitive: "abc" matches "ABC".
   */
  private Set m_names = new HashSet(); //Names that are local to the context

  public DictionaryNameContext(String name) {
    m_name = name;
  }

  public String getScopeName() {
    return m_name;
  }

  public boolean isLocalName(String fieldName) {
    return m_names.contains(createIgnoreableCase(fieldName));
  }

  public void addName(String fieldName) {
    m_names.add(createIgnoreableCase(fieldName));
  }

  private String createIgnoreableCase(String fieldName) {
    return fieldName.toUpperCase();
  }

}
