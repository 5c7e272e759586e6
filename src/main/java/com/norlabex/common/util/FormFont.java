package com.norlabex.common.util;

/**
 * A font written as "family,style,size" (style and size may be empty).
 */
public class FormFont {

	public final String family;

	public final String style;

	public final String size;

	public FormFont(String font) {
		String[] parts = (font == null ? "" : font).split(",", -1);
		family = parts.length > 0 ? parts[0].trim() : "";
		style = parts.length > 1 ? parts[1].trim() : "";
		size = parts.length > 2 ? parts[2].trim() : "";
	}
}
