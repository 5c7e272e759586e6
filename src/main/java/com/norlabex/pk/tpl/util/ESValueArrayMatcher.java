/*
 * jMock constraint that compares an ESValue array with the expected array element by element.
 * Non-arrays, null and arrays of a different length fail, and two empty arrays match.
 */
package com.norlabex.pk.tpl.util;

import FESI.Data.ESValue;

import org.jmock.core.Constraint;

public class ESValueArrayMatcher implements Constraint
{
	private ESValue[] m_expected;
	
	public ESValueArrayMatcher(ESValue[] args)
	{
		m_expected = args;
	}

	public boolean eval(Object value)
	{
		if (value instanceof ESValue[])
		{
			ESValue[] valuesToTest = (ESValue[]) value;
			if (m_expected.length == valuesToTest.length)
			{
				boolean result = true;
				// The loop stops at the first element whose equals check fails.
				for (int i = 0; i < valuesToTest.length && result; i++)
				{
					ESValue valueToTest = valuesToTest[i];
					ESValue expectedValue = m_expected[i];
					result = valueToTest.equals(expectedValue);
				}
				return result;
			}
		}
		return false;
	}

	public StringBuffer describeTo(StringBuffer buffer)
	{
		return null;
	}

}
