package com.norlabex.common.util;

import com.norlabex.common.bpd.base.StyleDefinition;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The styles applied to a form, in order. The style attributes in force are those of the last
 * style that overwrites, else of the first style applied (the nearest).
 */
public class StyleManager implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<StyleApplication> styles = new ArrayList<StyleApplication>();

	public void addStyleDefinition(StyleDefinition styleDefinition, boolean overwrite) {
		if (styleDefinition != null) {
			styles.add(new StyleApplication(styleDefinition, overwrite));
		}
	}

	public StyleDefinition getStyleAttributes() {
		StyleDefinition attributes = null;
		for (StyleApplication application : styles) {
			if (application.getOverwrite() || attributes == null) {
				attributes = application.getStyleDefinition();
			}
		}
		return attributes != null ? attributes : new StyleDefinition();
	}

	public boolean getNaturalSizeTabImage() {
		Boolean natural = getStyleAttributes().getNaturalSizeTabImage();
		return natural != null && natural.booleanValue();
	}

	public boolean equals(Object o) {
		return o instanceof StyleManager && ((StyleManager) o).styles.equals(styles);
	}

	public int hashCode() {
		return styles.hashCode();
	}
}
