/*
 * Exposes a model Pane as a CommonPane: name from the pane and size from its locale; repaint does
 * nothing here.
 */
package com.norlabex.pk.ecmas.extensions.util;

import com.norlabex.common.auto.CommonPane;
import com.norlabex.common.bpd.base.Pane;

public class PaneDescriptor extends CommonPane {

	Pane pane;
	
	public PaneDescriptor(Pane pane) {
		this.pane = pane;
	}
	
	public String getPaneName() {
		return pane.getName();
	}

	public int getPaneWidth() {
		return pane.getLocale().getWidth();
	}

	public int getPaneHeight() {
		return pane.getLocale().getHeight();
	}

	public void repaint(boolean rebuildChains) {
		
	}
}
