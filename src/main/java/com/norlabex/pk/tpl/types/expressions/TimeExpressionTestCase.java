/*
 * Test base that sets the JVM default locale to US and the time zone to PST for time-dependent
 * tests. setPSTTimeZone saves the previous defaults so that resetTimeZone can restore them.
 * setPSTTimeZone must run first; otherwise the saved fields are still null when restored.
 */
package com.norlabex.pk.tpl.types.expressions;

import com.norlabex.pk.tpl.dictionary.ContextTestCase;

import java.util.Locale;
import java.util.TimeZone;

public abstract class TimeExpressionTestCase extends ContextTestCase{

  private Locale m_defaultLocale;
  private TimeZone m_defaultTimezone;
  
	public TimeExpressionTestCase(String name) {
		super(name);
	}

  protected void setPSTTimeZone(){
    m_defaultLocale = Locale.getDefault();
    m_defaultTimezone = TimeZone.getDefault();
    Locale.setDefault(Locale.US);
    TimeZone.setDefault(TimeZone.getTimeZone("PST"));
  }
  
  protected void resetTimeZone(){
    Locale.setDefault(m_defaultLocale);	
    TimeZone.setDefault(m_defaultTimezone);
  }
}
