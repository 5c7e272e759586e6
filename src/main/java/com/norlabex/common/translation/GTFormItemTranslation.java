/*
 * Holds the String.hashCode values of four form item property names, computed when the class
 * loads.
 */
package com.norlabex.common.translation;

public class GTFormItemTranslation
{
	public static final int esIFhintTextHash = "hintText".hashCode();
	public static final int esIFlabelHash = "label".hashCode();
	public static final int esIFmnemonicHash = "mnemonic".hashCode();
	public static final int esIFscriptTextHash = "scriptText".hashCode();
}
