package com.norlabex.common.util;

import com.norlabex.common.bpd.base.StyleDefinition;

/**
 * A style definition applied to a form, and whether it overwrites the attributes the styles before
 * it set.
 */
public class StyleApplication {

	private final StyleDefinition styleDefinition;

	private final boolean overwrite;

	public StyleApplication(StyleDefinition styleDefinition, boolean overwrite) {
		this.styleDefinition = styleDefinition;
		this.overwrite = overwrite;
	}

	public StyleDefinition getStyleDefinition() {
		return styleDefinition;
	}

	public boolean getOverwrite() {
		return overwrite;
	}

	public boolean equals(Object o) {
		return o instanceof StyleApplication && ((StyleApplication) o).styleDefinition == styleDefinition
				&& ((StyleApplication) o).overwrite == overwrite;
	}

	public int hashCode() {
		return System.identityHashCode(styleDefinition) * 2 + (overwrite ? 1 : 0);
	}
}
