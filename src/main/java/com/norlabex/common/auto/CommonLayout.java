package com.norlabex.common.auto;

import java.lang.reflect.Array;
import java.util.LinkedList;
import java.util.List;

/**
 * The common part of the layouts that place the components of a generated form on a pane, row
 * after row (layout policy 0) or column after column. It keeps the position the next component
 * goes to, the sizes seen so far in the current row or column, and what {@link #finalizeLayout()}
 * adjusts once every component is placed: components that stretch, separators, label widths.
 * 
 * @param <C> the kind of component placed
 * @param <N> the kind of name components are known by
 */
public abstract class CommonLayout<C, N>
{
	/** The layout policy placing components row after row. */
	public static final int HORIZONTAL = 0;

	protected final ICommonPane paneDescriptor;
	protected final IPaneView paneViewDescriptor;
	protected final CommonFormProperties layoutProperties;

	/** The layout policy: {@link #HORIZONTAL} unless a subclass lays out column after column. */
	protected int layout = HORIZONTAL;

	/** The spacing before the next component is this many times the usual (after a divider). */
	protected int paddingFactor = 1;

	/** Whether the next component starts a new row (or column). */
	protected boolean takeNewLine;

	protected int currentXCoord;
	protected int currentYCoord;
	protected int currentColumnsStartX;
	protected int currentCompCompWidth;
	protected int currentCompCompHeight;
	protected int currentMaxCompCompWidth;
	protected int currentMaxCompCompHeight;
	protected int currentMaxComponentWidth;
	protected int currentMaxComponentHeight;
	protected int currentMaxSingleCompWidth;
	protected int currentLabelWidth;
	protected int maxLabelWidth;

	/** The components to stretch across the pane, with the index of their chain. */
	protected List<IndexedChain<C>> compsToStretchHoriz = new LinkedList<IndexedChain<C>>();

	/** The components to stretch down the pane, with the index of their chain. */
	protected List<IndexedChain<C>> compsToStretchVert = new LinkedList<IndexedChain<C>>();

	/** Indices (as text) of the chains whose first link grows by the widest label. */
	protected List<String> linksNeedingUpdate = new LinkedList<String>();

	/** Pairs of label name and chain index (as text). */
	protected List<String> labelsAdded = new LinkedList<String>();

	/** Pairs of separator name and chain index (as text). */
	protected List<String> seperatorsAdded = new LinkedList<String>();

	/** The names of the components placed beside a label, group by group. */
	protected List<LinkedList<N>> nonLabelComponentsAdded = new LinkedList<LinkedList<N>>();

	public CommonLayout(ICommonPane paneDescriptor, IPaneView paneViewDescriptor)
	{
		this.paneDescriptor = paneDescriptor;
		this.paneViewDescriptor = paneViewDescriptor;
		CommonFormProperties properties = paneViewDescriptor == null ? null : paneViewDescriptor.getLayoutProperties();
		layoutProperties = properties == null ? new CommonFormProperties() : properties;
		if (paneViewDescriptor != null)
		{
			maxLabelWidth = paneViewDescriptor.getMaxLabelWidth();
		}
		currentXCoord = layoutProperties.getStartXCoord();
		currentYCoord = layoutProperties.getStartYCoord();
		currentColumnsStartX = currentXCoord;
	}

	/**
	 * @return whether a component of the width reaches past the pane's right margin from the
	 *         current position
	 */
	protected boolean needToWrapHorizontally(int width)
	{
		return currentXCoord + width > paneDescriptor.getPaneWidth() - layoutProperties.getRightMargin();
	}

	/**
	 * @return whether a component of the height reaches past the pane's bottom margin from the
	 *         current position
	 */
	protected boolean needToWrapVertically(int height)
	{
		return currentYCoord + height > paneDescriptor.getPaneHeight() - layoutProperties.getBottomMargin();
	}

	/**
	 * Moves to the start of the next row, below the highest component of the current one.
	 */
	protected void startNewRow()
	{
		int rowHeight = Math.max(currentMaxComponentHeight, currentMaxCompCompHeight);
		currentXCoord = layoutProperties.getStartXCoord();
		currentColumnsStartX = currentXCoord;
		currentYCoord += rowHeight + layoutProperties.getVerticalSpacing();
		currentMaxCompCompHeight = 0;
		resetLayoutVariables();
		takeNewLine = false;
	}

	/**
	 * Moves to the top of the next column, right of the widest component of the current one.
	 */
	protected void startNewColumn()
	{
		int columnWidth = Math.max(currentMaxSingleCompWidth, currentMaxCompCompWidth + maxLabelWidth);
		currentColumnsStartX += columnWidth + layoutProperties.getHorizontalSpacing();
		currentXCoord = currentColumnsStartX;
		currentYCoord = layoutProperties.getStartYCoord();
		currentMaxSingleCompWidth = 0;
		currentMaxCompCompWidth = 0;
		resetLayoutVariables();
		takeNewLine = false;
	}

	/**
	 * Forgets the sizes of the component group last placed.
	 */
	protected void resetLayoutVariables()
	{
		currentCompCompWidth = 0;
		currentCompCompHeight = 0;
		currentMaxComponentWidth = 0;
		currentMaxComponentHeight = 0;
		currentLabelWidth = 0;
	}

	/**
	 * Leaves extra space before the component after the divider.
	 */
	public void addDivider(String dividerName) throws LayoutException
	{
		paddingFactor = 2;
	}

	protected void postAddSingleComp()
	{
		paddingFactor = 1;
	}

	protected void postAddCompComp()
	{
		paddingFactor = 1;
	}

	/**
	 * Adjusts the components once all of them are placed.
	 */
	public void finalizeLayout()
	{
		updateFills();
		updateSeperators();
		updateLabelWidths();
		updateComponentXCoordForMaxLabelWith();
	}

	/** Stretches the components that fill the pane. */
	protected abstract void updateFills();

	/** Makes the separators as long as the pane. */
	protected abstract void updateSeperators();

	/** Gives every label the width of the widest. */
	protected abstract void updateLabelWidths();

	/** Moves the components beside labels right of the widest label. */
	protected abstract void updateComponentXCoordForMaxLabelWith();

	/**
	 * A chain of components to stretch together, and its index among the chains.
	 */
	public static class IndexedChain<C>
	{
		public final int index;
		private final C[] components;

		public IndexedChain(C[] components, int index)
		{
			this.components = components;
			this.index = index;
		}

		public IndexedChain(C component, int index)
		{
			C[] one = (C[]) Array.newInstance(component.getClass(), 1);
			one[0] = component;
			this.components = one;
			this.index = index;
		}

		public C[] getComponents()
		{
			return components;
		}
	}
}
