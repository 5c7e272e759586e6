package com.norlabex.pk.tpl.dictionary;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.DateField;
import com.norlabex.common.bpd.base.DecimalField;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.IntegerField;
import com.norlabex.common.bpd.base.NumberField;
import com.norlabex.common.bpd.base.ObjectField;
import com.norlabex.common.bpd.base.StringField;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.IRecord;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;
import com.norlabex.systemProperties.SystemProperties;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Base class holding the value so that it can be addressed
 * polymorphically by TPL.
 */

public abstract class DictionaryValue implements IDictionaryValue {
  
  /**
   * A value reads as null until a setter succeeds.
   */
  private boolean m_null = true;

  /**
   * Returns a string representation for the field that
   * this value corresponds to.
   */

  public abstract String asString() throws TplException;

  /**
   * Returns this value as a number
   */
  public abstract double asNumber()
    throws TplException;

  public abstract int asInteger() throws TplException;

  /**
   * Changes the value of the field from any other known type.  Format conversions
   * are carried out according to the current type.
   */
  public void setValue(String value) throws TplException {
    if (value == null) {
      setAsNull();
    } else {
      m_null = false;
      setValueAsString(value);
    }
  }
  
  public void setAsNull() {
    // The subclass clears its data first, then the flag is set.
    setValueToNull();
    m_null = true;
  }

  protected abstract void setValueToNull();
  public abstract void setValueAsString(String value) throws TplException;
  
  /**
   * Unlike the String and value setters, this marks the value non-null without a null check.
   */
  public void setValue(double number) throws TplException {
    m_null = false;
    setValueAsNumber(number);
  }

  public void setValue(Object object) throws TplException {
    m_null = false;
    setValueAsObject(object);
  }

  public abstract void setValueAsNumber(double number) throws TplException;
  
  public boolean isNull() {
    return m_null;
  }
  
  /**
   * Parses string as if it were the type represented by the
   * current field
   */
  public void restrictStringToType (String string, DictionaryValue currentValue) throws TplException{
    currentValue.setValue(string);
  }
  
  public BigDecimal asDecimal() throws TplException {
    try {
      // A string that is not a valid number yields zero, e.g. "abc" gives 0.
      return new BigDecimal(asString());
    } catch (NumberFormatException e) {
      return new BigDecimal(0);
    }
  }

  public void setValue(BigDecimal decimal) throws TplException {
    m_null = false;
    setValueAsDecimal(decimal);
  }

  protected void setValueAsDecimal(BigDecimal decimal) throws TplException {
    // Goes through setValue(String), which marks the value non-null again.
    setValue(decimal.toString());
  }

  public void setValue(Date date) throws TplException {
    m_null = false;
    setValueAsDate(date);
  }

  protected abstract void setValueAsDate(Date date) throws TplException;

  public abstract Date asDate() throws TplException;

  public void setValue(IDictionaryValue currentValue) throws TplException {
    // The source's null state is carried over before any conversion.
    if (currentValue.isNull()) {
      setAsNull();
    } else {
      m_null = false;
      setValueAsValue(currentValue);
    }
    
  }
 
  protected abstract void setValueAsValue(IDictionaryValue currentValue) throws TplException;
  
  /**
   * Convenience method to send the current date to the database formatted as required.
   * The local time zone and daylight saving offsets are added before conversion.
   * @returns    The number of days since 1970.
   */
   protected int convertDateToDays(Date date) {
    // Adds the zone and DST offset so local midnight lands on a whole day. With offset +1h, local
    // midnight of day 1 is 82,800,000 ms UTC; plus 3,600,000 gives 86,400,000, which is 1 day.
    // Division rounds down, so dates before 1970 also land on the right day.
    long msSinceEpoch = getTotalOffsetInMillis(date) + date.getTime();
    return (int) Math.floor(msSinceEpoch / (double) (1000 * 60 * 60 * 24));
  }

  private long getTotalOffsetInMillis(Date date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    return calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
  }
  
  

  private static SimpleDateFormat m_defaultDateFormat;

  static  {
    // Read once at class load. Without the property, dd/MM/yyyy is used.
    String dateFormat = SystemProperties.getInstance().getValue("kernel.tpl.dateformat");
    if(dateFormat !=null){
    	m_defaultDateFormat = new SimpleDateFormat(dateFormat);
    }
    else{
    	m_defaultDateFormat = new SimpleDateFormat("dd/MM/yyyy");
    }
    
    
  }

  /**
   * Replaces the default date format.
   * @param newFormat the new DateFormat to use
   * @return the Format that was previously used
   */
  static SimpleDateFormat setDefaultDateFormat(SimpleDateFormat newFormat) {
    // Returns the previous format so the caller can put it back.
    SimpleDateFormat returnedFormat = m_defaultDateFormat;
    m_defaultDateFormat = newFormat;
    return returnedFormat;
  }

  /**
  * Method that parses a string as a date using the default date format
  */
  protected Date parseStringAsDate(String value) throws TplException {
    Date date = null;
    try {
		
		//synchronize on the date format so that if multiple threads
		//parse simultaneously, they do not share the Calendar instance 
		//which is not thread safe.
    	synchronized(m_defaultDateFormat){
    		date = m_defaultDateFormat.parse(value);
    	}
		
	} catch (ParseException e) {
		try {
			// Retries with the other delimiter, so "12-05-2001" under dd/MM/yyyy is parsed as
			// dd-MM-yyyy.
			SimpleDateFormat newFormat = swapDelimitersInDateFormat();
			date = newFormat.parse(value);
		} catch (ParseException pe) {
			throw new TplException("Could not parse date: Value=" + value);
		}
	}
    return date;	
  }
  
  private SimpleDateFormat swapDelimitersInDateFormat(){
	String pattern = null;
	synchronized(m_defaultDateFormat){
  		pattern = m_defaultDateFormat.toPattern();
  	}
	
	// Only one direction is swapped. A pattern with neither delimiter is retried unchanged.
	if(pattern.indexOf('/') >= 0){
		pattern = pattern.replace('/', '-');
	}else if(pattern.indexOf('-') >= 0){
		pattern = pattern.replace('-', '/');
	}
	
	// A fresh instance per call is not shared, so it needs no lock.
	return new SimpleDateFormat(pattern);
  }
  
  /**
   * Returns the value of this DictionaryItem as an ESValue to
   * be used by the Ecmascript interpreter.  The type is determined
   * by the interpreter since the Ecmascript rules are somewhat
   * vague.
   */
  public abstract ESValue asESValue(IEcmascriptInterpreter interpreter, IDictionaryValue context) throws TplException;
  
  protected void handleInvalidDateAssignment() throws TplException {
    throw new TplException("Date assignment inappropriate: (must be date or char type)");
  }
  
  /**
   * Returns the type of the represented field
   */
  public abstract DictionaryType getType();


  /**
   * Returns true if the underlying values compare as equal.
   */
  public boolean isEqual(DictionaryValue rhsValue) throws TplException {
    return compare(this,rhsValue) == 0;
  }

  /**
   * Uses TPL rules to establish if the passed value matches this.
   * This has been split from isEqual to allow for special rules such
   * as string length being taken into account.
   */
  public boolean isMatch(DictionaryValue rhsValue) throws TplException {
    return isMatch(this,rhsValue);
  }

  public boolean isMatch(DictionaryValue lhsValue, DictionaryValue rhsValue) throws TplException {
    return lhsValue.isEqual(rhsValue);
  }

  public int compareTo(DictionaryValue other) throws TplException {
    return compare(this,other);
  }

  public abstract int compare(DictionaryValue lhsValue, DictionaryValue rhsValue) throws
          TplException;


   protected void handleAssignmentToReadonlyField() throws TplException{
    throw new TplException("Cannot assign to read-only field");
   }

  /**
   * Converts a dateValue to a string per the defined TPL format.
   * A null dateValue gives an empty string.
   * @param dateValue The date to convert
   * @return The formatted date
   */
  protected String dateToStringInTPLFormat(Date dateValue) {
    // Null yields an empty string rather than a formatted value.
    if(dateValue == null){
      return "";
    }
    
    //synchronize on the date format so that if multiple threads
	//format dates simultaneously, they do not share the Calendar instance 
	//which is not thread safe.
	synchronized(m_defaultDateFormat){
  		return m_defaultDateFormat.format(dateValue);
  	}
  }

  /**
   * Returns a double value from an Ecmascript value.  These are checked
   * for NaN which means an error has occurred and zero is returned.  This
   * is perfectly acceptable as, in a database sense, zero is equal to null
   */
  public double asNumber(ESValue value) {
    try {
      if(value != null){
        double result = value.doubleValue();
        // NaN, a null value and a script exception all map to 0.
        if (Double.isNaN(result)) {
          return 0;
        }
        return result;
      }
      return 0;
    } catch (EcmaScriptException ex){
      return 0;
    }
  }

  public Date asDate(ESValue value) throws TplException {
    //Dates are read-only as far as E.CMAScript is concerned
    handleInvalidDateAssignment();
    return null;
  }

  public void setValue(IRecord record) throws TplException {
    // The null flag is cleared only after the record is accepted, so a rejected record leaves it
    // unchanged.
    setValueAsRecord(record);
    m_null = false;
   }

  public void setValueAsRecord(IRecord record) throws TplException {
    throw new TplException("Can only assign record to a record type");
   }

  public IRecord asRecord() throws TplException {
    handleInvalidRecordTypeConversion();
    return null;
  }

  protected void handleInvalidRecordTypeConversion() throws TplException {
    throw new TplException ("Can't convert type to a Record reference");


   }

  public void addValueToPreparedStatement(PreparedStatement statement,IDictionaryValue value, int index) throws TplException {
    try {
      // Nulls are bound with this value's SQL type code, not the passed value's.
      if (value.isNull()) {
        statement.setNull(index,getType().getSqlType());
      } else {
        addToPreparedStatement(statement,value,index);
      }
    } catch (SQLException javaSqlException) {
      throw new TplException("SQL error",javaSqlException);
    }
  }

  abstract public void addToPreparedStatement(PreparedStatement statement,IDictionaryValue value, int index) throws SQLException, TplException;

  /**
   * By default, same behaviour as asString()
   */
  public String asFunctionParamString(ITplContext context) throws TplException {
    return asString();
  }

  /**
   * Creates a copy of the value.  This allows a DictionaryItem to use
   * copy-on-write semantics
   */
  public Object clone() {
    // Returns null if the subclass copy fails.
    DictionaryValue clonedValue = null;
    try {
      clonedValue = getCloneValue();
    } catch (TplException e) {
      e.printStackTrace();
    }
    return clonedValue;
  }

  protected abstract DictionaryValue getCloneValue() throws TplException;


  /**
   * Requests that this DictionaryValue be returned as an Object
   */
  public Object asObject() throws TplException {
    handleInvalidObjectTypeConversion();
    return null;
  }

  /**
   * Reports that this value cannot be converted to or from an Object
   */
  protected void handleInvalidObjectTypeConversion() throws TplException {
    throw new TplException("Can't convert type to an Object");
  }

  /**
   * Called as an alternative mechanism for setting the value
   * rather than via the Ecmascript machinery.  This is used
   * for cases where the normal Ecmascript accesses cannot
   * be used
   */
  public void setValueAsObject(Object object) throws TplException {
    handleInvalidObjectTypeConversion();
  }

  /**
   * Sets the value to the passed value.  The way
   * this occurs totally depends on the underlying type
   */
  public void setESValue(ESValue value) throws TplException{
    setValue(value.toString());
  }

  public Object asObject(ESValue value){
    return  value.toJavaObject();
  }

  public boolean equals(Object obj)
  {
      if(obj == null){
          return false;
      }
      try
      {
          // Requires the same runtime class and equal string forms. This matches hashCode, which
          // also uses asString.
          return hasSameType(obj) && hasSameValue(obj);
      }
      catch(TplException e)
      {
          e.printStackTrace();
      }
      return false;
  }

  public int hashCode()
  {
      try
      {
          return asString().hashCode();
      }
      catch(TplException e)
      {
          e.printStackTrace();
      }
      return 1;
  }

  private boolean hasSameValue(Object obj)
      throws TplException
  {
      return asString().equals(((DictionaryValue)obj).asString());
  }

  private boolean hasSameType(Object obj)
  {
      return getClass() == obj.getClass();
  }

  public int compareRecords(DictionaryValue lhsValue) throws TplException {
    handleInvalidRecordTypeConversion();
    return 0;
  }

  public static DictionaryValue createFromField(FieldDefinition definition,RoundingModeProvider roundingModeProvider){
    DictionaryValue value = null;
    // ROWID is matched by name, ignoring case, before any type check, so it always becomes an
    // object value.
    if(definition.getName().compareToIgnoreCase("ROWID") == 0){ //Special handling for ROWID
        value = new ObjectDictionaryValue();
    }
    else if (definition instanceof NumberField) {
      value = new NumberDictionaryValue();
    }
    else if (definition instanceof StringField) {
      value = new StringDictionaryValue();
    }
    else if (definition instanceof IntegerField) {
      value = new IntegerDictionaryValue();
    } else if (definition instanceof DecimalField) {
      value = new DecimalDictionaryValue(((DecimalField)definition).getScale(), roundingModeProvider);
    } else if (definition instanceof DateField) {
      value = new DateDictionaryValue();
    } else if (definition instanceof ObjectField) {
      ObjectField objectField = (ObjectField) definition;
        value = new RecordDictionaryValue(objectField.getTypeDefinition().getName());
    }else {
      // An unrecognised definition is logged and null is returned.
      ShipsLog.out.asError("Initialising DictionaryItem: Invalid field definition : " +
                             definition.getName() + "(" + definition.getClass().toString() + ")");
    }
    return value;

  }
}
