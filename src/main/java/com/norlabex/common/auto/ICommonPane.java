package com.norlabex.common.auto;

/**
 * A pane of a generated form that a layout places components on.
 */
public interface ICommonPane
{
	String getPaneName();

	int getPaneWidth();

	int getPaneHeight();

	/**
	 * Redraws the pane after its components changed.
	 * 
	 * @param rebuildChains whether the chains joining its components are built again
	 */
	void repaint(boolean rebuildChains);
}
