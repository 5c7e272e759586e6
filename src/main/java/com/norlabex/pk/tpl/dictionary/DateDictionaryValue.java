package com.norlabex.pk.tpl.dictionary;

import FESI.Data.DatePrototype;
import FESI.Data.ESValue;

import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.tpl.types.TplException;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.GregorianCalendar;

/** 
 * Container for the value of a date dictionary item
 */
public class DateDictionaryValue extends DictionaryValue {

	/**
	 * Read and written through setInternalValue and getInternalValue so DateWarningDictionaryValue
	 * can log each access; setValueToNull writes the field directly and is not logged.
	 */
	private Date m_value;
	final static DictionaryType TYPE = DictionaryType.DATE_TYPE;

	// =========================================================================
	// AS<type>
	// =========================================================================

	/**
	 * Returns a string value
	 * @return String the string value of the object
	 */
	public String asString() { 
		return dateToStringInTPLFormat(getDateValue()); 
	}

	/**
	 * Returns a real value
	 * @return double the number value of the object
	 */
	public double asNumber() { 
		// The number form of a date is its day count, so asNumber and asInteger always give the
		// same value.
		return asInteger(); 
	}
	
	/**
	 * Returns am integer value
	 * @return int - the integer value of the object
	 */
	public int asInteger() { 
		return convertDateToDays(getDateValue()); 
	}

	
	/**
	 * Returns an object value
	 * @return Object an object representation of the value
		*/
	public Object asObject() { 
		return getDateValue(); 
	}

	/**
	 *  Returns a decimal value
	 * @return BigDecimal the dictionary item expressed as a Decimal.
	 */
	public BigDecimal asDecimal() {
		return new BigDecimal(0);
	}

	// =========================================================================
	// SETVALUE<type>
	// =========================================================================

	/**
	 * Sets the value specified by the string
	 * @param value - the string to set the value to
	 * @throws TplException if the string parsing fails 
	 */
	public void setValueAsString(String value) throws TplException {
		if (value.equals("")){
			// An empty string sets the date to 1 January of year 1
			GregorianCalendar tempCal = new GregorianCalendar(1, GregorianCalendar.JANUARY, 1, 0, 0, 0);
			setValueAsDate(tempCal.getTime());
		}
		else
			setValue(parseStringAsDate(value));
	}

	/**
	 * Numbers cannot be assigned to a date
	 * @param value  the value to set
	 */
	public void setValueAsNumber(double value) throws TplException {
		handleInvalidDateAssignment();
	}

	/**
	 * Decimals cannot be assigned to a date
	 * @param s  the value to set
	 */
	protected void setValueAsDecimal(BigDecimal s) throws TplException {
		handleInvalidDateAssignment();
	}

	/**
	 * Sets the dictionary item to the specified date
	 */
	protected void setValueAsDate(Date value) throws TplException {
		setDateValue(value);
	}	

	public Date asDate() { 
		return getDateValue(); 
	}

	// ===========================================================================

	protected void setValueAsValue(IDictionaryValue value) throws TplException {
		// A source with no date form, such as a decimal whose asDate returns null, makes this item
		// null instead of failing.
		if(value.asDate() != null)
			setValue(value.asDate());
		else
			setAsNull();
	}

	public ESValue asESValue(IEcmascriptInterpreter evaluator, IDictionaryValue value) throws TplException {
		return evaluator.newDate(value.asDate());
	}

	/**
	 * Returns the type of the item as a DictionaryType
	 */
	public DictionaryType getType() {
		return TYPE;
	}

	/**
	 * Compares two dates using Date.compareTo. If the other value is null or
	 * empty, returns 0 when the current value is null and -1 otherwise; if only
	 * the current value is null, returns 1.
	 */
	public int compare(DictionaryValue current, DictionaryValue other) throws TplException {
		// An other value that is null or has an empty string form is treated alike, so a non-null
		// date compares as -1 against it.
		if (other.isNull() || other.asString().equals("")) {
			return (current.isNull() ? 0 : -1);
		} else if (current.isNull()) {
			return (other.isNull() ? 0 : 1);
		} else {
			// Both values are non-null here and must hold Date objects.
			return current.asDate().compareTo(other.asDate());	
		}
	}

	// ============================================================================
	// ES
	// ============================================================================

	/**
	 * Converts the passed Ecmascript object into a number.
	 * 
	 * @param value -
	 *            the Ecmascript object
	 * @return double - the double equivalent of the passed object
	 */
	public double asNumber(ESValue value) {
		// ES date objects are turned into a day count the same way asInteger does; any other ES
		// value uses the base conversion.
		if(value instanceof DatePrototype)
			return convertDateToDays((Date)value.toJavaObject());
		else
			return super.asNumber(value);
	}

	public Date asDate(ESValue value) {
		// The caller must pass a DatePrototype; any other ESValue fails with ClassCastException.
		DatePrototype esDate = (DatePrototype)value;
		return (Date)esDate.toJavaObject();
	}

	// ============================================================================
	// BP
	// ============================================================================

	/**
	 * Adds the dictionary item as a Timestamp to the specified prepared statement,
	 * at the specified index
	 * 
	 * @param stmt -
	 *            the prepared statement
	 * @param dictionaryValue -
	 *            the container to use to hold the value
	 * @param idx -
	 *            the index of the statement to set
	 */
	public void addToPreparedStatement(PreparedStatement stmt, IDictionaryValue dictionaryValue, int idx) throws TplException, SQLException {
		// The held date must be non-null here; the Timestamp keeps the full millisecond time, not
		// only the day.
		Date d = dictionaryValue.asDate();
		Timestamp ts = new Timestamp(d.getTime());
		stmt.setTimestamp(idx, ts);
	}


	protected DictionaryValue getCloneValue() throws TplException {
		DateDictionaryValue value = new DateDictionaryValue();
		// A null source gives a null copy, so no date is read from it.
		if (this.isNull()) {
			value.setAsNull();
		} else {
			value.setValue(getInternalValue());
		}
		return value;
	}

	protected void setCloneValue(DictionaryValue value) throws TplException {
		value.setValueAsDate(getInternalValue());
	}
	
	// ============================================================================
	// Methods for FESI support
	// ============================================================================

	public void setESValue(ESValue value) throws TplException {

		// A non-date ES value goes through its string form, so it must parse as a TPL date or be
		// empty.
		if (value instanceof DatePrototype) {
			DatePrototype esDate = (DatePrototype) value;
			setValue((Date) esDate.toJavaObject());
		} else {
			setValue(value.toString());
		}
	}

	protected void setDateValue(Date value) {
		setInternalValue(value);
	}
	
	protected Date getDateValue() {
		return getInternalValue();
	}

	protected void setInternalValue(Date value) {
		m_value = value;
	}
	
	protected Date getInternalValue() {
		return m_value;
	}

	protected void setValueToNull() { m_value = null; }
}
