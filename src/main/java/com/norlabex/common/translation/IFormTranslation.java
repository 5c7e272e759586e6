/*
 * Gives a form's translated title and its short title.
 */
package com.norlabex.common.translation;

public interface IFormTranslation
{
	String getShortTitle();

	String getTitle();
}

