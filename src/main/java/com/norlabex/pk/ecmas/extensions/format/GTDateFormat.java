package com.norlabex.pk.ecmas.extensions.format;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.DatePrototype;
import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.ProgrammingError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.util.DateUtil;
import com.norlabex.pk.ecmas.extensions.GTLocaleObject;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 
 * The method 'format' arguments are:<br>
 * ( <em>dt, pattern, locale, timeZone</em> ) where 'dt' is the Date object to
 * format, 'pattern' is th patter, 'locale' is a locale string or null, and 'timeZone'
 * is an optional UTC offset in minutes or a timezone name.<br>
 * <br>
 * Pattern options are:<br>
 * <code>
 *               G - Era (ie: AD or BC)<br>
 *               y - year (si: 2006)<br>
 *               M - Month (01 through 12)<br>
 *               d - The day in the month (01 through 31)<br>
 *               m - Minute, example:01,59<br>
 *              H - hour (00 through 23)<br>
 *               S - Milliseconds<br>
 *               k - hour (01 - 24 )<br>
 *               K - Hour (00 through 11)<br>
 *               w - Week in Year<br>
 *               W - Week in Month<br>
 *               D - The day in the year<br>
 *               F - The day of week in the month<br>
 *               u - The day of Week (Monday is 1, Sunday is 7)<br>
 *               a - AM/PM<br>
 *               h - Hours in 12 hour clock (01 through 12)<br>
 *               z - Time zone<br>
 *               s - Second, example 01, 59<br>
 *               E - Day of the Week<br></code>
 * <br>
 * Examples:
 * <code>format(dt, "yyyy/MM/dd hh:mm:ss");</code> will show<br>
 * <code>2006/02/07 02:13:01</code><br>
 * <code>format(dt, "dd/MMM/yy HH:mm:ss");</code> will show<br>
 * <code> 07/Feb/06 02:13:01</code><br>
 * <code>format(dt, "EEE, MMM d, ''yy");</code> will show<br>
 * <code>Tue, Feb 7, '06</code><br>
 * <code>format(dt, "h:mm a");</code> will show<br>
 * <code>2:13 AM</code><br>
 * <code>format(dt, "hh 'o''clock' a, zzzz");</code> will show<br>
 * <code>02 o'clock AM, Eastern Standard Time</code><br>
 * <code>format(dt, "K:mm a, z");</code> will show<br>
 * <code>2:13 AM, EST</code><br>
 * <code>format(dt, "yyyyy.MMMMM.dd GGG hh:mm aaa");</code> will show<br>
 * <code>02006.February.07 AD 02:13 AM</code><br>
 * <code>format(dt, "yyyy.MMMMM.dd GGG hh:mm aaa");</code> will show<br>
 * <code>2006.February.07 AD 02:13 AM</code><br>
 * <code>format(dt, "EEE, d MMM yyyy HH:mm:ss Z");</code> will show<br>
 * <code>Tue, 7 Feb 2006 02:13:01 -0500</code><br>
 * <code>format(dt, "yyMMddHHmmssZ");</code> will show<br>
 * <code>060207021301-0500</code><br>
 * <code>format(dt, "yyyy-MM-dd'T'HH:mm:ss.SSSZ");</code> will show<br>
 * <code>2006-02-07T02:13:01.375-0500</code><br>
 * <code>format(dt, "EEE, d MMM yyyy HH:mm:ss");</code> will show<br>
 * <code>Tue, 7 Feb 2006 02:13:01</code><br>
 */
public class GTDateFormat extends GTFormat {

  private static final long serialVersionUID = -7410533605045478937L;
  /*
   * Public constants for Default patterns
   */
  public static final String DEFAULT_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

  /* (non-Javadoc)
   * @see com.norlabex.pk.ecmas.extensions.format.GTFormat#format(FESI.Data.ESValue[])
   */
  protected String format(ESValue[] arguments) throws EcmaScriptException {

    String formattedDate = null;

    // Takes three or four arguments: date, pattern, locale (a string or null) and an optional time
    // zone.
    if (arguments.length != 3 && arguments.length != 4) {
      throw new EcmaScriptException("Wrong number of arguments.");
    }
    // A null, undefined or Java null value formats to an empty string before the pattern and
    // locale are checked. Any other non-Date value is rejected.
    if (!(arguments[0] instanceof DatePrototype)) {
      if (arguments[0] == ESNull.theNull || arguments[0] == ESUndefined.theUndefined || arguments[0] == null) {
        formattedDate = "";
      } else {
        throw new EcmaScriptException("Value is not of type Date");
      }
    } else {
      if (!arguments[1].isStringValue()) {
        throw new EcmaScriptException("Pattern argument is not of type String");
      }
      // Only the ESNull singleton skips the string check, so an undefined locale is rejected.
      if (arguments[2] != ESNull.theNull && !arguments[2].isStringValue()) {
        throw new EcmaScriptException("Locale argument is not of type String");
      }

      java.util.Date date = (java.util.Date) arguments[0].toJavaObject();
      String pattern = arguments[1].toString();

      Locale locale;
      if (arguments[2] != ESNull.theNull) {
        locale = GTLocaleObject.createLocaleObj(arguments[2].toString());
      } else {
        locale = Locale.getDefault();
      }

      // A new SimpleDateFormat is built on every call. An invalid pattern makes its constructor
      // throw IllegalArgumentException, which is not an EcmaScriptException.
      SimpleDateFormat formatter = new SimpleDateFormat(pattern, locale);

      // determine if optional timezone argument was supplied
      if (arguments.length == 4 && arguments[3] != ESUndefined.theUndefined) {
        ESValue timeZone = arguments[3];
        // String names go to TimeZone.getTimeZone, which returns GMT for an unknown ID instead of
        // failing. Integers are minutes relative to UTC, so 330 means 5 h 30.
        if (timeZone.isStringValue()) {
          // It looks like it's a string, assume it's a Java TimeZone designation ("EDT")
          formatter.setTimeZone(TimeZone.getTimeZone(timeZone.toString()));
        } else if (timeZone.isIntegerValue()) { 
          // treat as miutes relative to UTC
          int offset = timeZone.toInt32();
          formatter.setTimeZone(DateUtil.asTimeZone(offset));
        } else {
          // Any other type, for example a fractional number, is rejected.
          throw new EcmaScriptException("TimeZone should be specified as a number of minutes relative to UTC - Value supplied was "  + timeZone.toString());
        }
      } else {
        formatter.setTimeZone(getEvaluator().getDefaultTimeZone());
      }
      formattedDate = formatter.format(date);
    }
    return formattedDate;
  }

  /**
   * Method parse
   *
   * @param    args                an array of: the string to be parsed, the
   *                                pattern for the parse and the locale of the client
   *
   * @return   a DatePrototype
   *
   * @throws   EcmaScriptException
   *
   */
  public DatePrototype parse(ESValue args[]) throws EcmaScriptException {
    Date date = null;
    if (args.length < 3) throw new EcmaScriptException("Wrong number of arguments");
    if ((!args[0].isStringValue()) || (!args[1].isStringValue()))
      throw new EcmaScriptException("argument not of type string");
    String time = args[0].toString();
    String pattern = args[1].toString();
    Locale locale;
    // A null locale falls back to the JVM default locale.
    if (args[2] != ESNull.theNull) {
      locale = GTLocaleObject.createLocaleObj(args[2].toString());
      } else {
          locale = Locale.getDefault();
      }
    SimpleDateFormat sdf = new SimpleDateFormat(pattern, locale);
    // Parsing uses the same evaluator default zone as format does without a zone argument. Text
    // formatted that way therefore parses back to the same instant.
    sdf.setTimeZone(getEvaluator().getDefaultTimeZone());
    try {
      // SimpleDateFormat is lenient by default, so out-of-range fields roll over; month 13 becomes
      // January of the next year. Text after the matched part is ignored. Only an unparseable
      // start raises ParseException.
      date = sdf.parse(time);
    } catch (ParseException pe) {
      throw new EcmaScriptException("Date parse failed", pe);
    }
    return (DatePrototype) ((GtEvaluator) getEvaluator()).newDate(date);
  }
  
    /**
     * Adds a hidden "parse" built-in beside the "format" built-in that GTFormat installs. Both
     * dispatch to this instance.
     */
    private GTDateFormat(ESObject prototype, Evaluator evaluator, FunctionPrototype functionPrototype) throws EcmaScriptException {
      super( prototype, evaluator, functionPrototype );
  
      BuiltinFunctionObject bifo = new BuiltinFunctionObject(functionPrototype, evaluator, "parse", 3) {
        private static final long serialVersionUID = 1L;

        public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
                  return GTDateFormat.this.parse(arguments);
          }
      };
      putHiddenProperty(bifo.getFunctionName(), bifo);
    }
    
  /**
   * The casts require the two prototypes to be an ObjectPrototype and a FunctionPrototype. A
   * construction failure becomes an unchecked ProgrammingError.
   */
  public static ESObject makeGTDateObject(Evaluator evaluator, ESObject prototype,
              ESObject functionPrototype) {
    try {
      return new GTDateFormat((ObjectPrototype) prototype, evaluator, (FunctionPrototype)functionPrototype );
    }
    catch(EcmaScriptException e) {
      throw new ProgrammingError(e.getMessage());
    }
  }
  
  /**
   * The interned name and precomputed hash let matchesTypename reject most names with a single int
   * compare.
   */
  private static final String esClassname = "GTDateFormat".intern();
  private static final int esClassnameHash = esClassname.hashCode();

  /* (non-Javadoc)
   * @see FESI.Data.ESObject#getESClassName()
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
