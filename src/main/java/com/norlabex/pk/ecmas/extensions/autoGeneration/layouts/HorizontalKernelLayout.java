package com.norlabex.pk.ecmas.extensions.autoGeneration.layouts;

import com.norlabex.common.auto.CommonLayout;
import com.norlabex.common.auto.ICommonFormDescriptor;
import com.norlabex.common.auto.IPaneView;
import com.norlabex.common.auto.LayoutException;
import com.norlabex.common.bpd.base.Chain;
import com.norlabex.common.bpd.base.FormItem;
import com.norlabex.common.bpd.base.Link;
import com.norlabex.common.bpd.base.Pane;
import com.norlabex.common.bpd.base.TextLabel;

/**
 * This class implits all of the layout algorithm methods
 * that are specific to a horizontal pane layout.  See the 
 * superclass for more information.
 * 
 */
public class HorizontalKernelLayout extends CommonKernelLayout {

  /**
 * Constructor for HorizontalKernelLayout.
 * 
 * @param pane The pane to add components to
 * @param paneView The descriptor object describing view and layout characteristics
 * @param form The form descriptor object representing the form panes model object.
 */
public HorizontalKernelLayout(Pane pane, IPaneView paneView, ICommonFormDescriptor form) {
    super(pane, paneView, form);
    // Set before any component is added.
    layout = 0;
  }

  /**
   * @see CommonLayout#addComponent(String, boolean, boolean)
   */
  public void addComponent(String name, boolean fillHoriz, boolean fillVert) throws LayoutException {
    // The name must belong to an item on the pane. Otherwise item is null and the getLocale call
    // below throws.
    FormItem item = LayoutUtil.findItemNamed(pane, name);
    
    FormItem.Locale locale = item.getLocale();
    // Wrapping has to happen before the association. startNewRow clears lastComponentAdded, so a
    // wrapped component is chained to the pane edge instead of to the previous row.
    if(takeNewLine || needToWrapHorizontally(locale.getWidth())) {
      startNewRow();
    }

    fitsOnPaneVertically(item);
    fitsOnPaneHorizontally(item);

    addHorizontalComponentAssociation(lastComponentAdded, item, true);
    addComponent(item);
    postAddSingleComponent(item);

    // Is this component to be stretched vertically/horizontally to fill rest of the row/column
    int chainIndex = pane.getLayout().getNumberChains() - 1;
    if(fillHoriz) {
      compsToStretchHoriz.add(new CommonLayout.IndexedChain(item, chainIndex - 1));
      // A component that fills the rest of the row forces the next one onto a new row.
      takeNewLine = true;
    }
    if(fillVert) {
      compsToStretchVert.add(new CommonLayout.IndexedChain(item, chainIndex - 1));
    }        
  }

  /**
   * @see CommonLayout#addCompoundComponent(String[], int, boolean, boolean)
   */
  public void addCompoundComponent(String[] componentNames, int compLayoutPolicy, boolean fillHoriz, boolean fillVert) throws LayoutException {
    FormItem[] items = getComponents(componentNames, compLayoutPolicy);

    // The wrap test uses the compound width rather than the width of any single item.
    if(takeNewLine || needToWrapHorizontally(currentCompCompWidth)) {
      startNewRow();
    }

    addCompoundComponent(items, compLayoutPolicy, fillHoriz, fillVert);
    if(compLayoutPolicy == 1) {
      currentMaxComponentWidth = 0;
    }

    if(fillHoriz) {
      takeNewLine = true;
    }
  }

  /**
   * @see CommonKernelLayout#postAddCompComp(FormItem[], int)
   */
  protected void postAddCompComp(FormItem[] comps, int compLayoutPolicy) {
    super.postAddCompComp(comps, compLayoutPolicy);
    // The row height grows to the tallest compound component placed in it.
    if(currentMaxComponentHeight < currentCompCompHeight) {
      currentMaxComponentHeight = currentCompCompHeight;
    }
  }
  
  /**
   * @see CommonKernelLayout#startNewRow()
   * 
   * This implementation also resets the lastComponentAdded instance
   * field to null.
   */
  protected void startNewRow() {
    super.startNewRow();
    // Without this reset the first component of a new row would be linked to the last component of
    // the previous row.
    lastComponentAdded = null;
  }

  /**
   * This method is called when a horizontal association between components
   * needs to be added.
   * 
   * @param component1 The left-most component for the pair
   * @param component2 The right-most component for the pair
   * @param firstComp True if the single component being added is the first
   * in a new row, false otherwise
   */
  protected void addHorizontalComponentAssociation(FormItem component1, FormItem component2, boolean firstComp) throws LayoutException {
    Chain horizontalChain = null;

    // The arguments are passed in reverse: the new component first, then its left neighbour.
    horizontalChain = createSimpleChainHorizontalForComponents(component2, component1, firstComp);
		Chain verticalChain = createSimpleChainVertical(component2);

		pane.getLayout().addChain(horizontalChain);
		pane.getLayout().addChain(verticalChain);
		
		// previousXCoord keeps the x where component2 starts, so a vertical association can stack
		// the next component beneath it. For example, width 80 and spacing 5 advance currentXCoord
		// by 85.
		lastComponentAdded = component2;
		previousXCoord = currentXCoord;
		currentXCoord += component2.getLocale().getWidth() + layoutProperties.getHorizontalSpacing();
  }
  
  /**
   * @see CommonKernelLayout#addVerticalComponentAssociation(FormItem, FormItem)
   */
  protected void addVerticalComponentAssociation(FormItem component1, FormItem component2) throws LayoutException {
    Chain horizontalChain = null;
    
    // The component is placed in the same column as the last horizontally added one. currentXCoord
    // is left unchanged.
    horizontalChain = createSimpleChainHorizontal(component2, previousXCoord);
    Chain verticalChain = createSimpleChainVerticalForComponents(component2, component1);

		pane.getLayout().addChain(horizontalChain);
		pane.getLayout().addChain(verticalChain);		    
    
    lastComponentAdded = component2;
  }
  
  /**
   * Helper method that creates a simple, three link, horizontal chain
   * for two components that are being added in the same row.
   * The xCoord of the given form item is also updated.
   * 
   * @param item The component we are adding.  The properties of this
   * item are used to create the chain
   * @param associatedComponent The component to the left of our item,
   * or null if the chain starts at the left edge of the pane
   * @param firstComp If true and an associated component is given, the
   * horizontal spacing before the new component is multiplied by the
   * padding factor
   * @return a newly created horizontal chain reflecting a three link
   * chain starting at the associated component (or pane edge) and ending
   * at the item. Newly created means the chain is not currently known
   * to the pane instance.
   */
  protected Chain createSimpleChainHorizontalForComponents(FormItem item, FormItem associatedComponent, boolean firstComp) {
    String associatedComponentName;
    int leftSpacing;

    // With a neighbour: x = spacing (times paddingFactor when firstComp) + neighbour x + neighbour
    // width. For example, spacing 5, factor 2, neighbour at 20 with width 80 gives 110.
    if(associatedComponent != null) {
      associatedComponentName = associatedComponent.getName();
      leftSpacing = layoutProperties.getHorizontalSpacing();
      if(firstComp) {
        leftSpacing *= paddingFactor;
      }
      item.getFormItemLocale().setXCoord(leftSpacing + associatedComponent.getFormItemLocale().getXCoord() + associatedComponent.getFormItemLocale().getWidth());
    } else {
      // With no neighbour, firstComp is ignored: x = startX + (paddingFactor - 1) * spacing. For
      // example, 10 + 1 * 5 = 15.
      associatedComponentName = "";
      leftSpacing = layoutProperties.getStartXCoord() + ((paddingFactor - 1) * layoutProperties.getHorizontalSpacing());
      item.getFormItemLocale().setXCoord(leftSpacing);
    }
    
  	Chain chain = LayoutUtil.createChain(0, currentLevel + "");

  	FormItem.Locale itemLocale = item.getFormItemLocale();

    // Determine proper start edge: the associated component's right edge, or the pane's left edge
    int startEdge = 3; 
    if(associatedComponentName.equals("")) {
      startEdge = 2; 
    }
        
    // Add normal starting link (ie. from left pane edge to component)
    Link leftLink = LayoutUtil.createLink(0, 1, leftSpacing + "", associatedComponentName, startEdge, item.getName(), 2, 1);

  	// Add the link from start to finish for this component 
    int strutType = LayoutUtil.getInternalChainType(item);
    Link middleLink = LayoutUtil.createLink(strutType, 1, Integer.toString(itemLocale.getWidth()), item.getName(), 2, item.getName(), 3);
  	
    // Add normal finish link (ie. from component to right pane edge)
    Link rightLink = LayoutUtil.createLink(0, 0, "0", item.getName(), 3, "", 3);
    
    chain.addLink(leftLink);
    chain.addLink(middleLink);
    chain.addLink(rightLink);
    
    return chain;
  }
  
  /**
   * Helper method that creates a simple, three link, vertical chain
   * for a form item.
   * The yCoord of the given form item is also updated.
   * @param item The component that should be positioned once
   * this chain is added to the pane.  All of the coordinates
   * and size information is extracted from this item.
   * @return a newly created vertical chain reflecting a three link
   * chain starting at the pane top edge and ending at the item. Newly created means
   * the chain is not currently known to the pane instance.
   */
  public Chain createSimpleChainVertical(FormItem item) {
    Chain chain = LayoutUtil.createChain(1, "0");
        
    FormItem.Locale itemLocale = item.getFormItemLocale();
    // Every component in a row gets the same top, currentYCoord.
    itemLocale.setYCoord(currentYCoord);
    int strutType;

    // Text labels always use strut type 0 vertically, whatever their natural size. Horizontally
    // they still go through getInternalChainType.
    if(item instanceof TextLabel) {
      strutType = 0;
    } else {
      strutType = LayoutUtil.getInternalChainType(item);
    }
    
    // Add top link (ie. from pane top edge to component top edge)
    Link topLink = LayoutUtil.createLink(0, 1, currentYCoord + "", "", 0, item.getName(), 0);

    // Add links tying top edge to bottom edge
    Link middleLink = LayoutUtil.createLink(strutType, 1, itemLocale.getHeight() + "", item.getName(), 0, item.getName(), 1);

    // Add normal finish link (ie. from component bottom edge to pane bottom edgte)
    Link bottomLink = LayoutUtil.createLink(0, 0, "0", item.getName(), 1, "", 1);
    
    chain.addLink(topLink);
    chain.addLink(middleLink);
    chain.addLink(bottomLink);
    
    return chain;
  }
  
  /**
   * Helper method that creates a simple, three link horizontal chain
   * between a component and the left edge of a pane.
   * <p>
   * The xCoord of the given form item is also updated.
   * @param item the component that the chain was created for
   * @param leftEdgeSpacing the spacing in pixels between the left edge of the pane
   * and the item
   * @return a newly created horizontal chain reflecting a three link
   * chain starting at the pane left edge, and ending at the item. 
   * Newly created means the chain is not currently known to the pane instance.
   */
  protected Chain createSimpleChainHorizontal(FormItem item, int leftEdgeSpacing) {
    // Unlike createSimpleChainHorizontalForComponents, this chain is always at level "0".
    Chain chain = LayoutUtil.createChain(0, "0");
        
    item.getFormItemLocale().setXCoord(leftEdgeSpacing);

    // Add left link (ie. from pane left edge to component left edge)
    FormItem.Locale itemLocale = item.getLocale();
    Link leftLink = LayoutUtil.createLink(0, 1, Integer.toString(leftEdgeSpacing), "", 2, item.getName(), 2);

    // Add links tying left edge to right edge
    Link middleLink = LayoutUtil.createLink(LayoutUtil.getInternalChainType(item), 1, Integer.toString(itemLocale.getWidth()), item.getName(), 2, item.getName(), 3);

    // Add normal finish link (ie. from component right edge to pane right edge)
    Link rightLink = LayoutUtil.createLink(0, 0, Integer.toString(0), item.getName(), 3, "", 3);
    
    chain.addLink(leftLink);
    chain.addLink(middleLink);
    chain.addLink(rightLink);
    
    return chain;
  }

}
