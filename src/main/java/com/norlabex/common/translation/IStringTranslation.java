/*
 * Gives one translated string, already formatted with its arguments.
 */
package com.norlabex.common.translation;

public interface IStringTranslation
{
	String getStringValue();
}

