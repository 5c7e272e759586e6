package com.norlabex.common.layout;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

/**
 * Text measurement for laying out forms on the server.
 */
public final class LayoutUtil {

	private static final FontRenderContext CONTEXT = new FontRenderContext(null, false, true);

	private LayoutUtil() {
	}

	/** @return the size the text takes in the font, rounded up */
	public static Rectangle calculateNaturalSizeForString(Font font, String text) {
		Rectangle2D bounds = font.getStringBounds(text == null ? "" : text, CONTEXT);
		return new Rectangle(0, 0, (int) Math.ceil(bounds.getWidth()), (int) Math.ceil(bounds.getHeight()));
	}
}
