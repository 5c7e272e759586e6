package com.norlabex.common.util;

import com.norlabex.common.bpd.base.ColourDefinition;
import com.norlabex.common.bpd.base.ColourDefinitionReference;
import com.norlabex.common.bpd.base.Locator;
import java.awt.Color;

/**
 * Turns colour names into the "#rrggbb" values clients show: a colour definition of the model of
 * that name, else a standard colour of that name.
 */
public final class ColourResolver {

	private ColourResolver() {
	}

	public static ColourDefinitionReference getColourDefinitionReferenceForColourName(String name) {
		ColourDefinitionReference reference = new ColourDefinitionReference();
		reference.setName(name);
		return reference;
	}

	public static Color getAwtColor(ColourDefinitionReference reference) {
		if (reference == null || reference.getName() == null) {
			return null;
		}
		Object definition = null;
		try {
			definition = Locator.getInstance().resolveReference(reference, null);
		} catch (RuntimeException e) {
			definition = null;
		}
		if (definition instanceof ColourDefinition) {
			ColourDefinition colour = (ColourDefinition) definition;
			return new Color(colour.getRed(), colour.getGreen(), colour.getBlue());
		}
		String name = reference.getName().trim();
		if (name.startsWith("#")) {
			try {
				return Color.decode(name);
			} catch (NumberFormatException e) {
				return null;
			}
		}
		try {
			return (Color) Color.class.getField(name.toLowerCase()).get(null);
		} catch (Exception e) {
			return null;
		}
	}

	public static String convertColourToStringValue(Color colour) {
		return colour == null ? "" : String.format("#%02x%02x%02x", colour.getRed(), colour.getGreen(), colour.getBlue());
	}

	/**
	 * @return the colour as "#rrggbb", the name itself when it names no colour, "" for none
	 */
	public static String get(ColourDefinitionReference reference) {
		if (reference == null || reference.getName() == null) {
			return "";
		}
		Color colour = getAwtColor(reference);
		return colour != null ? convertColourToStringValue(colour) : reference.getName();
	}
}
