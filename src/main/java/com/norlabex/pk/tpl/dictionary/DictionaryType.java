/*
 * Defines a fixed set of field type constants, each an anonymous subclass that supplies the
 * java.sql.Types code used, for example, when a null value is bound to a prepared statement. Each
 * constant's label is what toString returns.
 */
package com.norlabex.pk.tpl.dictionary;

import java.sql.Types;

/**
 * Represents the type of fields
 */

public abstract class DictionaryType {

  public abstract int getSqlType();

  private String m_string;

  /**
   * Protected so that new types come only from subclasses such as the constants below.
   */
  protected DictionaryType(String stringRepresentation) {
    m_string = stringRepresentation;
  }

  public static final DictionaryType STRING_TYPE = new DictionaryType("STRING") {
    public int getSqlType() {
      return Types.VARCHAR;
    }
  };
  public static final DictionaryType INTEGER_TYPE = new DictionaryType("INTEGER") {
    public int getSqlType() {
      return Types.INTEGER;
    }
  };
  public static final DictionaryType NUMBER_TYPE = new DictionaryType("NUMBER") {
    public int getSqlType() {
      return Types.DOUBLE;
    }
  };

  public static final DictionaryType DECIMAL_TYPE = new DictionaryType("DECIMAL") {
    public int getSqlType() {
      return Types.DECIMAL;
    }
  };

  public static final DictionaryType DATE_TYPE = new DictionaryType("DATE") {
    public int getSqlType() {
      return Types.DATE;
    }
  };

  public static final DictionaryType RECORD_TYPE = new DictionaryType("RECORD") {
    public int getSqlType() {
      return 2006;
    }
  };

  public String toString() {
    return m_string;
  }
}
