/*
 * Holds the String.hashCode value of the name translation.
 */
package com.norlabex.common.translation;

public class GTStringTranslation
{
	public static final int esIFtranslationHash = "translation".hashCode();
}
