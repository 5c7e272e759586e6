package com.norlabex.pk.tpl.dictionary.system;

import com.norlabex.pk.tpl.dictionary.RoundingModeProvider;
import com.norlabex.pk.tpl.dictionary.StringDictionaryValue;
import com.norlabex.pk.tpl.types.TplException;

import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.Map;

/**
 * Variable holding the rounding mode name; assigning it updates the rounding
 * mode of the provider.
 */

@SuppressWarnings("serial")
public class RoundingModeDictionaryValue extends StringDictionaryValue
{
	// Maps the legal rounding mode names to the BigDecimal rounding mode constant value
	private static Map bigDecimalRoundingValue = new Hashtable();
	/**
	 * Built once at class load. Lookups match names exactly, so they are case-sensitive.
	 */
	static
	{
		addMap("HALF_UP", BigDecimal.ROUND_HALF_UP);
		addMap("HALF_DOWN", BigDecimal.ROUND_HALF_DOWN);
		addMap("HALF_EVEN", BigDecimal.ROUND_HALF_EVEN);
		addMap("DOWN", BigDecimal.ROUND_DOWN);
		addMap("UP", BigDecimal.ROUND_UP);
		addMap("CEILING", BigDecimal.ROUND_CEILING);
		addMap("FLOOR", BigDecimal.ROUND_FLOOR);
		addMap("UNNECESSARY", BigDecimal.ROUND_UNNECESSARY);
	}

	/**
	 * Stores the BigDecimal.ROUND_* int constant, boxed, under its name.
	 */
	private static Object addMap(String mode, int intMode)
	{
		return bigDecimalRoundingValue.put(mode, new Integer(intMode));
	}

	private final RoundingModeProvider m_roundingModeProvider;

	/**
	 * Constructs a new <code>RoundingModeDictionaryValue</code> object with
	 * an initial value of HALF_EVEN.
	 *  
	 */

	public RoundingModeDictionaryValue(RoundingModeProvider roundingModeProvider)
	{
		m_roundingModeProvider = roundingModeProvider;

		// Set the initial rounding mode to "HALF_EVEN".
		try
		{
			super.setValue("HALF_EVEN");
		} catch (TplException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The value must be one of the names in bigDecimalRoundingValue; any other name raises a
	 * TplException and changes nothing. The string is stored before the mode is passed to the
	 * provider.
	 */
	public void setValueAsString(String value) throws TplException
	{
		Integer modeValue = (Integer) bigDecimalRoundingValue.get(value);
		if (modeValue == null)
		{
			throw new TplException("Unknown rounding mode: " + value);
		}

		super.setValueAsString(value);

		int mode = modeValue.intValue();
		m_roundingModeProvider.setRoundingMode(mode);
	}

}
