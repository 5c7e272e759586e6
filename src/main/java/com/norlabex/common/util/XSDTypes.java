package com.norlabex.common.util;

import FESI.Data.DatePrototype;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import com.norlabex.common.bpd.base.DateField;
import com.norlabex.common.bpd.base.FieldDefinition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.Date;

/**
 * Conversions between XML Schema types and values and the model's field types and script values.
 */
public final class XSDTypes {

	private XSDTypes() {
	}

	private static String patternFor(String xsdType) {
		String type = xsdType == null ? "dateTime" : xsdType.substring(xsdType.indexOf(':') + 1);
		if (type.equals("date")) {
			return "yyyy-MM-dd";
		}
		if (type.equals("time")) {
			return "HH:mm:ss";
		}
		if (type.equals("gYear")) {
			return "yyyy";
		}
		if (type.equals("gYearMonth")) {
			return "yyyy-MM";
		}
		return "yyyy-MM-dd'T'HH:mm:ss";
	}

	/**
	 * @return the date the text gives in the XML Schema date type, or null when it gives none
	 */
	public static Date getDate(String xsdType, String text) {
		if (text == null) {
			return null;
		}
		String value = text.trim();
		try {
			OffsetDateTime odt = OffsetDateTime.parse(value);
			return Date.from(odt.toInstant());
		} catch (DateTimeParseException e) {
			// no zone given
		}
		String pattern = patternFor(xsdType);
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		return format.parse(value, position);
	}

	/** @return the name of the model's field type for an XML Schema type */
	public static String getFieldType(String xsdType) {
		String type = xsdType == null ? "string" : xsdType.substring(xsdType.indexOf(':') + 1);
		if (type.equals("int") || type.equals("integer") || type.equals("long") || type.equals("short")
				|| type.equals("byte") || type.startsWith("unsigned") || type.endsWith("Integer")) {
			return "IntegerField";
		}
		if (type.equals("decimal")) {
			return "DecimalField";
		}
		if (type.equals("float") || type.equals("double")) {
			return "FloatField";
		}
		if (type.equals("boolean")) {
			return "BooleanField";
		}
		if (type.equals("date") || type.equals("dateTime") || type.equals("time") || type.startsWith("g")) {
			return "DateField";
		}
		return "StringField";
	}

	/**
	 * @return the value in the lexical form of the field's XML Schema type
	 */
	public static String getValue(FieldDefinition field, ESValue value, Object restriction) {
		if (value == null || value instanceof ESNull || value instanceof ESUndefined) {
			return "";
		}
		if (value instanceof DatePrototype) {
			Date date = (Date) value.toJavaObject();
			if (date == null) {
				return "";
			}
			String xsdType = (field instanceof DateField) ? ((DateField) field).getXsdType() : null;
			return new SimpleDateFormat(patternFor(xsdType)).format(date);
		}
		if (value instanceof ESNumber) {
			double d = ((ESNumber) value).doubleValue();
			if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
				return String.valueOf((long) d);
			}
			return String.valueOf(d);
		}
		return value.toString();
	}
}
