/*
 * Formats one script value through a java.text.MessageFormat pattern for script code. The
 * inherited hidden format function calls format, which validates the three arguments, picks a
 * locale and fills placeholder {0} with the value.
 */
package com.norlabex.pk.ecmas.extensions.format;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.ProgrammingError;
import FESI.Interpreter.Evaluator;

import com.norlabex.pk.ecmas.extensions.GTLocaleObject;

import java.text.MessageFormat;
import java.util.Locale;

/**
 * This class allows for MessageFormat expressions.
 * <br>
 * The format expressions use the java.text.MessageFormat syntax. The method
 * arguments are<br>
 * ( <em>value, pattern, locale</em> )<br>
 * where 'value' is passed as argument {0} to the pattern and 'locale' is a
 * locale string or null.
 */
public class GTMessageFormat extends GTFormat {

  private static final long serialVersionUID = -2799459600419967062L;

  private GTMessageFormat(ESObject prototype, Evaluator evaluator, FunctionPrototype functionPrototype) throws EcmaScriptException {
    super(prototype, evaluator, functionPrototype);
  }

  /* (non-Javadoc)
   * @see com.norlabex.pk.ecmas.extensions.format.GTFormat#format(FESI.Data.ESValue[])
   */
  protected String format(ESValue[] arguments) throws EcmaScriptException {
    // Only the pattern and locale are type-checked; the value in arguments[0] may be anything.
    checkFor3Args(arguments);
    String pattern = arguments[1].toString();
    Locale locale;
    // A null locale argument falls back to the JVM default locale; any other string is turned into
    // a Locale by GTLocaleObject.
    if (arguments[2] != ESNull.theNull) {
      locale = GTLocaleObject.createLocaleObj(arguments[2].toString());
    } else {
      locale = Locale.getDefault();
    }
    MessageFormat formatter = new MessageFormat(pattern);
    formatter.setLocale(locale);
    // The ESValue itself goes at index 0, so a pattern such as "Total: {0}" renders it with its
    // own toString.
    Object[] source = {arguments[0]};
    return formatter.format(source, new StringBuffer(), null).toString();
  }

  public static ESObject makeGTMessageFormat(Evaluator evaluator, ESObject prototype, ESObject functionPrototype) {
    try {
      return new GTMessageFormat((ObjectPrototype)prototype, evaluator, (FunctionPrototype)functionPrototype);
    } catch (EcmaScriptException e) {
      throw new ProgrammingError(e.getMessage());
    }
  }

  /**
   * The interned name plus the cached hash let matchesTypename reject most names with an int
   * comparison before the string equals.
   */
  private static final String esClassname = "GTMessageFormat".intern();
  private static final int esClassnameHash = esClassname.hashCode();

  private void checkFor3Args(ESValue[] args) throws EcmaScriptException {
    // Exactly three arguments are accepted; a locale of ESNull passes, while any other non-string
    // locale is rejected.
    if (args.length != 3) 
      throw new EcmaScriptException("Wrong number of arguments.");
    if (!args[1].isStringValue()) 
      throw new EcmaScriptException("Pattern argument is not of type String");
    if (args[2] != ESNull.theNull && !args[2].isStringValue()) 
      throw new EcmaScriptException("Locale argument is not of type String");
  }

  /* (non-Javadoc)
   * @see com.norlabex.pk.ecmas.extensions.format.GTFormat#getESClassName()
   */
  public String getESClassName() {
    return esClassname;
  }

  public static boolean matchesTypename(String name, int hash) {
      return hash == esClassnameHash && esClassname.equals(name);
  }
  public static String getTypename() {
      return esClassname;
  }
}
