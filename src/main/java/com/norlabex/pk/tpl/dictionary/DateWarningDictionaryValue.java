package com.norlabex.pk.tpl.dictionary;

import com.norlabex.common.util.logging.ShipsLog;

import java.util.Date;

/** 
 * Container for the value of a date dictionary item that logs every access
 * to an unsupported SYSTEM value
 */
public class DateWarningDictionaryValue extends DateDictionaryValue {

	private String m_field;
	
	/**
	 * The field name is used only in the log text, to say which SYSTEM item was touched.
	 */
	public DateWarningDictionaryValue(String field) {
		m_field = field;
	}
	
	/**
	 * Every read and write that DateDictionaryValue routes through the internal accessors is
	 * logged, so one script access can log more than once.
	 */
	protected void setInternalValue(Date value) {
		logUsage("Setting");
		super.setInternalValue(value);
	}
	
	protected Date getInternalValue() {
		logUsage("Getting");
		return super.getInternalValue();
	}
	
	private void logUsage(String description) {
		ShipsLog.out.asInfo(description + " value of unsupported SYSTEM value: SYSTEM." + m_field);
	}
}
