/*
 * Generates the constraint chains that place form items one below another in columns. Each add
 * first decides whether a new column is needed. It then builds a horizontal chain for the item's x
 * placement and a vertical chain for its y placement, adds both to the pane's layout, and advances
 * the shared cursor fields currentXCoord and currentYCoord. After every item the cursor drops by
 * its height plus the vertical spacing, and x returns to currentColumnsStartX, so items stack.
 * Filling vertically sets takeNewLine, so the next add starts a new column before placing
 * anything.
 */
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
 * This class handles the specific whitespace and lines specific to vertical layout.
 *
 */
public class VerticalKernelLayout extends CommonKernelLayout{
	
	public VerticalKernelLayout(Pane panePeer, IPaneView peer, ICommonFormDescriptor form) {
		super(panePeer, peer, form);
		layout = 1;
		// The column origin is taken from the starting x; both post-add hooks reset currentXCoord
		// to this value after every item.
		currentColumnsStartX = currentXCoord;
	}
    
	/**
	 * Adds a normal single component
	 *
	 */
	@Override
	public void addComponent(String name, boolean fillHoriz, boolean fillVert) throws LayoutException {
	    FormItem curr = LayoutUtil.findItemNamed(pane, name);
	    FormItem.Locale iLoc = curr.getLocale();
	    // A new column is started before placing when the previous item asked for one by filling
	    // vertically, or when this item's height would not fit below the current y.
	    if (takeNewLine || needToWrapVertically(iLoc.getHeight()))
	    	startNewColumn();
	   
	    fitsOnPaneVertically(curr);
		fitsOnPaneHorizontally(curr);
		// When the previous call was also a single add, lastComponentAdded is null here because
		// postAddSingleComponent cleared it, so the item's left link is measured from
		// currentColumnsStartX rather than from a neighbour.
		addHorizontalComponentAssociation(lastComponentAdded, curr, true); 
		addComponent(curr);
		postAddSingleComponent(curr);

		// Both stretch lists record chainIndex-1, the chain added just before the last one: with 6
		// chains, chainIndex is 5 and index 4 is stored.
		int chainIndex = pane.getLayout().getNumberChains() - 1;  // chainIndex is 0-based.
		if (fillHoriz) {
			compsToStretchHoriz.add(new CommonLayout.IndexedChain(curr, chainIndex-1));
		}
		if (fillVert) {
		    compsToStretchVert.add(new CommonLayout.IndexedChain(curr, chainIndex-1));
			// A vertically filled item claims the rest of its column, so the next add begins a new
			// column.
			takeNewLine = true;
		}
	}
	
	
	/**
	 * Adds a component whose display is composed of more than one widget (such as Imagelist).
	 * @param names     Array of the component names.
	 */
	public void addCompoundComponent(String[] names, int compLayoutPolicy, boolean fillHoriz, boolean fillVert) throws LayoutException {
	    FormItem[] comps = getComponents(names, compLayoutPolicy);
	    // The wrap test uses currentCompCompHeight, the same total that postAddCompComp later adds
	    // to y, rather than the height of one widget.
	    if (takeNewLine || needToWrapVertically(currentCompCompHeight) ) {
	    	startNewColumn();
	    }
	    addCompoundComponent(comps, compLayoutPolicy, fillHoriz, fillVert);
		
	    if (fillVert) {
			takeNewLine = true;
		}
	}
	
	
	/**
	 * Work that generally follows the addition of a single component.
	 * Here, doesn't depend on whether component was added vertically or horizontally.
	 *
	 */
	@Override
	protected void postAddSingleComponent(FormItem curr) {
		super.postAddSingleComponent(curr);
		currentXCoord = currentColumnsStartX;
		// The cursor moves below the item plus one vertical gap: y 40, height 20 and spacing 5
		// give 65.
		currentYCoord = currentYCoord + curr.getLocale().getHeight() +  layoutProperties.getVerticalSpacing();
		// Clearing this means the next item's horizontal chain is anchored to the column start,
		// not placed to the right of this item.
		lastComponentAdded = null;
	}

	@Override
	protected void postAddCompComp(FormItem[] comps, int compLayoutPolicy) {
		super.postAddCompComp(comps, compLayoutPolicy);
		
	    // Under policy 0 only one gap is added and the running max width is cleared; otherwise a
	    // gap is counted between each pair of widgets, e.g. 3 widgets, spacing 5 and height 60
	    // advance y by 70.
	    if (compLayoutPolicy == 0) {
	    	    currentYCoord = currentYCoord + layoutProperties.getVerticalSpacing() + currentCompCompHeight;
			currentMaxComponentWidth = 0;
	    } else {
	    	    currentYCoord = currentYCoord + (comps.length-1)*layoutProperties.getVerticalSpacing() + currentCompCompHeight;
	    }
	    currentXCoord = currentColumnsStartX;
		lastComponentAdded = null;
		currentMaxComponentHeight = 0;
	}
	
	/**
	 * Adds an association to the layout entity.
	 */
	public void addComponentAssociation(FormItem lastComponentAdded, FormItem nextComponent) {
		// Adds the same two chains as addHorizontalComponentAssociation but leaves
		// lastComponentAdded, currentXCoord and currentYCoord unchanged; the parameter shadows the
		// field of the same name.
		Chain horizontalChain = null;
		horizontalChain = createSimpleChainHorizontalForComponents(nextComponent, lastComponentAdded);
		Chain verticalChain = createSimpleChainVertical(nextComponent);
		pane.getLayout().addChain(horizontalChain);		
		pane.getLayout().addChain(verticalChain);
	}
	
     /**
      * With a neighbour the item goes one horizontal gap to its right (neighbour at x 10, width
      * 100, spacing 5 gives 115); without one it goes to currentColumnsStartX at currentYCoord.
      * The chain holds the left gap tied to the neighbour's name or to "", the item's width, and a
      * zero-length link on the right.
      */
     protected Chain createSimpleChainHorizontalForComponents(FormItem item, FormItem associatedComponent) {
		Chain chain;
		String associatedComponentName;
		int leftSpacing;
		FormItem.Locale loc = item.getFormItemLocale();
		
		if (associatedComponent != null) {
			associatedComponentName = associatedComponent.getName();
			leftSpacing = layoutProperties.getHorizontalSpacing();
			loc.setXCoord(leftSpacing + associatedComponent.getFormItemLocale().getXCoord() + associatedComponent.getFormItemLocale().getWidth()); 
		} else {
			associatedComponentName = "";
		    item.getLocale().setYCoord(currentYCoord);
			leftSpacing = currentColumnsStartX;
			loc.setXCoord(leftSpacing);
		}
		
		chain = LayoutUtil.createChain(0, currentLevel+"");
		// Side 3 is used when the left link is tied to a neighbour and side 2 when it has no
		// neighbour name.
		int side = 3;
		if (associatedComponentName.equals("")){
			side = 2;
		}
		Link leftLink = LayoutUtil.createLink(0, 1, leftSpacing+"", associatedComponentName, side, item.getName(),  2, 1);		
		Link middleLink = LayoutUtil.createLink(LayoutUtil.getInternalChainType(item), 1, Integer.toString(loc.getWidth()), item.getName(), 2, item.getName(), 3);	
		Link rightLink = LayoutUtil.createLink(0,  0, "0", item.getName(),   3, "", 3);	
		chain.addLink(leftLink);
		chain.addLink(middleLink);
		chain.addLink(rightLink);
		return chain;
    }
    
    /**
     * Same three-link shape, but the left gap is the fixed leftLinkLength with no neighbour, and
     * the chain level is "0" instead of currentLevel.
     */
    protected Chain createSimpleChainHorizontal(FormItem item, int leftLinkLength) {
		Chain chain;

		chain = LayoutUtil.createChain(0, "0");
		FormItem.Locale loc = item.getFormItemLocale();
		loc.setXCoord(leftLinkLength); 
		
		Link leftLink = LayoutUtil.createLink(0, 1, Integer.toString(leftLinkLength), "", 2, item.getName(),  2);		
		Link middleLink = LayoutUtil.createLink(LayoutUtil.getInternalChainType(item), 1, Integer.toString(loc.getWidth()), item.getName(), 2, item.getName(), 3);	
		Link rightLink = LayoutUtil.createLink(0,  0, Integer.toString(0), item.getName(),   3, "", 3);	
		chain.addLink(leftLink);
		chain.addLink(middleLink);
		chain.addLink(rightLink);
		return chain;
   }
   
   /**
    * Writes currentYCoord into the item's y and uses it as the top link length, so currentYCoord
    * must already hold the item's final position when this is called.
    */
   public Chain createSimpleChainVertical(FormItem item) {
		Chain chain;


		chain = LayoutUtil.createChain(1, "0");
		FormItem.Locale loc = item.getFormItemLocale();
		loc.setYCoord(currentYCoord); 
		
		int internalStrutType;
		
		// Text labels always get strut type 0 in the middle link; other items use the type
		// LayoutUtil derives from the item.
		if (item instanceof TextLabel) 
			internalStrutType = 0;
		else 
			internalStrutType = LayoutUtil.getInternalChainType(item);
		
		Link topLink = LayoutUtil.createLink(0, 1, currentYCoord+"", "", 0, item.getName(),  0);		
		Link middleLink = LayoutUtil.createLink(internalStrutType, 1, (loc.getHeight()) + "", item.getName(), 0, item.getName(), 1);	
		Link bottomLink = LayoutUtil.createLink(0,  0, "0", item.getName(),   1, "", 1);	
		chain.addLink(topLink);
		chain.addLink(middleLink);
		chain.addLink(bottomLink);

		return chain;
   }
   
	@Override
	protected void addHorizontalComponentAssociation(FormItem component1, FormItem component2, boolean firstComp) throws LayoutException{
		Chain horizontalChain = createSimpleChainHorizontalForComponents(component2, component1);
		// Padding is applied after the horizontal chain but before the vertical one, so only the
		// vertical chain and the item's final y see the shift: spacing 5 with paddingFactor 2 adds
		// 10.
		if (firstComp && paddingFactor > 1) {
			currentYCoord += (layoutProperties.getVerticalSpacing())*paddingFactor;
		}
		Chain verticalChain = createSimpleChainVertical(component2);
		pane.getLayout().addChain(horizontalChain);		
		pane.getLayout().addChain(verticalChain);
		lastComponentAdded = component2;
		// When reached from addComponent, postAddSingleComponent afterwards resets currentXCoord
		// to the column start.
		currentXCoord = currentXCoord + component2.getLocale().getWidth() + layoutProperties.getHorizontalSpacing();
	}
	
	@Override
	protected void addVerticalComponentAssociation(FormItem component1, FormItem component2) throws LayoutException{
		// The item is indented one horizontal gap past the column start.
		Chain horizontalChain = createSimpleChainHorizontal(component2, currentColumnsStartX + layoutProperties.getHorizontalSpacing());
		// The chain count before adding is the 0-based index the horizontal chain is about to
		// receive: with 4 chains, "4" is recorded and the chain lands at index 4.
		linksNeedingUpdate.add((pane.getLayout().getNumberChains())+"");
		Chain verticalChain = createSimpleChainVerticalForComponents(component2, component1);
		pane.getLayout().addChain(horizontalChain);		
		pane.getLayout().addChain(verticalChain);
		lastComponentAdded = component2;
	}
	
	
}
