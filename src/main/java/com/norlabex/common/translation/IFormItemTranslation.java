/*
 * Reads the four texts whose names GTFormItemTranslation hashes.
 */
package com.norlabex.common.translation;

public interface IFormItemTranslation
{
	String getHintText();

	String getLabel();

	String getMnemonic();

	String getScriptText();
}

