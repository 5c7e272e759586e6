package com.norlabex.pk.tpl.dictionary;

import FESI.Data.ESValue;

import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.tpl.types.TplException;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;

/**
 * Container for the value of a Decimal Dictionary Item.
 */
public class DecimalDictionaryValue extends DictionaryValue {

	/**
	 * Number of fractional digits every stored value is forced to; 3 unless a scale is given.
	 */
	private int m_scale = 3;
	private BigDecimal m_value;
	final static DictionaryType TYPE = DictionaryType.DECIMAL_TYPE;

	/**
	 * Consulted on each rounding, so a change of rounding mode affects later assignments without
	 * rebuilding the item.
	 */
	private RoundingModeProvider m_roundingModeProvider;

	/**
	 * Constructs a DecimalDictionaryValue defaulting the scale to 3.
	 */
	public DecimalDictionaryValue(RoundingModeProvider provider) {
		m_roundingModeProvider = provider;
	}

	/**
	 * Constructs a DecimalDictionaryValue with the specified scale
	 */
	public DecimalDictionaryValue(int scale, RoundingModeProvider provider) {
		m_scale = scale;
		m_roundingModeProvider = provider;
	}

	// =========================================================================
	// AS<type>
	// =========================================================================

	/**
	 * Returns a string value
	 * 
	 * @return String the string value of the object
	 */
	public String asString() { 
		if (isNull()) {
			return "";
		} else {
			return m_value.toString();
		}
	}

	/**
	 * Returns a real value
	 * 
	 * @return double the number value of the object
	 */
	public double asNumber() { 
		return m_value.doubleValue();
	}
	
	/**
	 * Returns am integer value
	 * 
	 * @return int - the integer value of the object
	 */
	public int asInteger() { 
		return m_value.intValue();
	}

	
	/**
	 * Returns an object value
	 * 
	 * @return Object an object representation of the value
	 */
	public Object asObject() {
		return m_value;
	}

	/**
	 * Returns the dictionary item expressed as a Decimal.
	 * 
	 * @return BigDecimal - the dictionary item expressed as a Decimal.
	 */
	public BigDecimal asDecimal() {
		return m_value;
	}

	// =========================================================================
	// SETVALUE<type>
	// =========================================================================

	/**
	 * Sets the dictionary item to the decimal value represented by s.
	 * 
	 * @param s -
	 *            the String to set the value with
	 */
	public void setValueAsString(String s) throws TplException {
		// Text that is not a decimal number throws NumberFormatException, not TplException.
		BigDecimal bd = new BigDecimal(s);
		setValueAsDecimal(bd);
	}

	/**
	 * Sets the dictionary item to the decimal equivalent of the number.
	 * 
	 * @param value
	 *            the value to set
	 */
	public void setValueAsNumber(double value) throws TplException {
		// new BigDecimal(double) keeps the exact binary value, e.g. 0.1 becomes
		// 0.1000000000000000055..., so the rounding to the scale matters and fails when rounding
		// is disallowed.
		BigDecimal bd = new BigDecimal(value);
		setValueAsDecimal(bd);
	}

	/**
	 * Sets the value specified by the BigDecimal
	 * 
	 * @param value
	 *            the value to set
	 * @throws TplException
	 *             if the value cannot be rounded to the scale
	 */
	protected void setValueAsDecimal(BigDecimal value) throws TplException {
		m_value = setScale(value);
	}

	/**
	 * Returns the specified value set to this item's scale using the rounding mode
	 */
	private BigDecimal setScale(BigDecimal s) throws TplException {
		try {
			// The int rounding mode is one of the BigDecimal.ROUND_* values; e.g. scale 3 with
			// ROUND_HALF_UP turns 2.34567 into 2.346.
			return s.setScale(m_scale, getRoundingMode());
		} catch (ArithmeticException ae) {
			// setScale throws ArithmeticException only when the mode is ROUND_UNNECESSARY and
			// digits would be lost, hence this message.
			throw new TplException("Rounding when SYSTEM.ROUNDING_MODE is UNNECESSARY is invalid");
		}
	}

	/**
	 * Returns the rounding mode as defined by the system value
	 */
	private int getRoundingMode() {
		return m_roundingModeProvider.getRoundingMode();
	}

	/**
	 * A date cannot be held as a decimal, so the value is set to zero
	 * 
	 * @param value -
	 *            the Date to set the value with
	 */
	protected void setValueAsDate(Date value) throws TplException {
		BigDecimal bd = new BigDecimal(0);
		setValueAsDecimal(bd);
	}

	/**
	 * Returns the object as a date - default is null
	 */
	public Date asDate() { 
		return null;
	}

	// =========================================================================

	protected void setValueAsValue(IDictionaryValue value) throws TplException {
		setValueAsDecimal(value.asDecimal());
	}

	/**
	 * Returns an ES representation of the value
	 * 
	 * @return ESValue - the value as an Ecmascript decimal
	 */
	public ESValue asESValue(IEcmascriptInterpreter evaluator, IDictionaryValue value) throws TplException {
		// The value is rounded to this item's scale before it is handed to the interpreter, so
		// scripts never see extra digits.
		return evaluator.newDecimal(setScale(value.asDecimal()));
	}
	
	/**
	 * Returns the type of the item as a DictionaryType
	 */
	public DictionaryType getType() {
		return TYPE;
	}

	/**
	 * Compares two decimals, the other one set to this item's scale. A null
	 * value compares as 0 against another null and as 1 otherwise; a non-null
	 * value compares as -1 against a null.
	 */
	public int compare(DictionaryValue current, DictionaryValue other) throws TplException {
		if (current.isNull()) {
			return other.isNull() ? 0 : 1;
		} else if (other.isNull()) {
			return -1;
		} else {
			// compareTo ignores scale, so 1.500 and 1.5 compare equal; other is first rounded with
			// this item's mode, so 1.2345 and 1.235 can compare equal at scale 3.
			return current.asDecimal().compareTo(setScale(other.asDecimal()));
		}
	}

	// ===========================================================================
	// BP
	// ===========================================================================

	/**
	 * Adds the dictionary item as a BigDecimal to the specified prepared
	 * statement, at the specified index
	 * 
	 * @param stmt -
	 *            the prepared statement
	 * @param dictionaryValue -
	 *            the container to use to hold the value
	 * @param idx -
	 *            the index of the statement to set
	 */
	public void addToPreparedStatement(PreparedStatement stmt, IDictionaryValue dictionaryValue, int idx) throws TplException, SQLException {
		stmt.setBigDecimal(idx,dictionaryValue.asDecimal());
	}

	protected DictionaryValue getCloneValue() throws TplException {
		DecimalDictionaryValue value;
		if (isNull()) {
			value = new DecimalDictionaryValue(m_scale, m_roundingModeProvider);
		} else {
			// A non-null clone takes the scale of the held value, and later assignments to the
			// clone round to that scale.
			value = new DecimalDictionaryValue(m_value.scale(), m_roundingModeProvider);
			value.setValue(m_value);
		}
		return value;
	}

	protected void setValueToNull() { m_value = new BigDecimal(0); }
}
