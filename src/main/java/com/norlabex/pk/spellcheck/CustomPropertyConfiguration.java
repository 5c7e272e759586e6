/*
 * Takes the spell threshold from the system property webClient.spellcheck.spellThreshold; every
 * other integer key is read by the inherited PropertyConfiguration.
 */
package com.norlabex.pk.spellcheck;

import com.norlabex.systemProperties.SystemProperties;
import com.swabunga.spell.engine.PropertyConfiguration;

public class CustomPropertyConfiguration extends PropertyConfiguration
{
	@Override
	public int getInteger(String key)
    {
        if(key.equals("SPELL_THRESHOLD"))
        {
        	return SystemProperties.getValueAsInt("webClient.spellcheck.spellThreshold");
        }
        else
            return super.getInteger(key);
    }
}
