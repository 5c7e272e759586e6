package com.norlabex.pk.ecmas.extensions.autoGeneration.layouts;

import com.norlabex.common.auto.CommonLayout;
import com.norlabex.common.auto.ICommonFormDescriptor;
import com.norlabex.common.auto.ICommonPane;
import com.norlabex.common.auto.IPaneView;
import com.norlabex.common.auto.LayoutException;
import com.norlabex.common.bpd.base.Chain;
import com.norlabex.common.bpd.base.FormItem;
import com.norlabex.common.bpd.base.GraphicBox;
import com.norlabex.common.bpd.base.GraphicLine;
import com.norlabex.common.bpd.base.Link;
import com.norlabex.common.bpd.base.Pane;
import com.norlabex.common.bpd.base.TextLabel;
import com.norlabex.common.bpd.interfaces.IFormItem;
import com.norlabex.pk.ecmas.extensions.autoGeneration.FormDescriptor;
import com.norlabex.pk.ecmas.extensions.util.PaneDescriptor;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * The purpose of the CommonKernelLayout is to provide a  common layout that is suitable for use with layouts that can be 
 * hierarchically implemented in a pure java format.  The Common Kernel layout mirrors the "webFlow" type layout. 
 *    
 */
public abstract class CommonKernelLayout extends CommonLayout<IFormItem,String>
{
  Pane pane;

  IPaneView paneView;

  /**
   * The last component that was added to the layout.
   */
  protected FormItem lastComponentAdded = null;

  /**
   * Incremented every time a component is added to the layout.
   */
  protected int currentLevel = 0;
  protected int previousXCoord = 0;
  
  public CommonKernelLayout(Pane pane, IPaneView paneViewDescriptor, ICommonFormDescriptor form) {
		super(new PaneDescriptor(pane), paneViewDescriptor);
		this.pane = pane;
		paneView = paneViewDescriptor;
    // Add a box if the pane has no sub-panes and the view wants the
    // graphic box turned on
		if ((pane.getNumberPanes() == 0) && paneViewDescriptor.showBox())
			addEncapsulatingGraphicsBox(paneViewDescriptor.getBoxTitle(), form);
  }

  /**
   * Adds a horizontal component association indicating that the second
   * component is to the right of the first component and horizontally layed out
   * of the first component.
   *
   * @param first the component that comes first in the overall layout, in the
   *      top left corner
   * @param second the second component, that is placed to the right of the
   *      first component
   * @param leftEdge true if the 2nd component starts at the far left of the
   *      group of components
   */
  abstract protected void addHorizontalComponentAssociation(FormItem first, FormItem second, boolean leftEdge)throws LayoutException;

  /**
   * Adds a vertical component association indicating that the second component
   * is placed below the first component and vertically layed out of the
   * first component.
   *
   * @param first the component that comes first in the overall layout, in the
   *      top left corner
   * @param second the second component, that is placed below the first
   *      component
   */
  abstract protected void addVerticalComponentAssociation(FormItem first, FormItem second)throws LayoutException;

  /**
   * Used to add a new component to a currently under construction layout pane.
   *
   * @param component name of the component to add
   * @param singleStretch stretch flag for the component
   * @param doubleStretch stretch flag for the component
   * @exception LayoutException if the component cannot be laid out
   */
  abstract public void addComponent(String component, boolean singleStretch, boolean doubleStretch)throws LayoutException;

  /**
   * Adds a graphic box to the layout.  The box has the pane's name, followed by
   * Box. (i.e. mainInfoPaneBox)
   *
   * @param title Title that will be displayed in the graphic box
   * @param form The form being built with the layout
   */
  protected void addEncapsulatingGraphicsBox(String title, ICommonFormDescriptor form)
  {
    GraphicBox box = new GraphicBox();
    GraphicBox.Locale boxLocale = box.new Locale();
    boxLocale.setTitle(title);
    boxLocale.setBorderThickness(1);
    box.setResizable(false);
    box.setMovable(false);
    box.setName(pane.getName() + "Box");
    // The box fills the pane inside its margins. For example, a 600x400 pane with margins of 10 on
    // every side gives a box of 580x380.
    int width = pane.getLocale().getWidth() - layoutProperties.getGraphBoxLeftMargin() - layoutProperties.getGraphBoxRightMargin();
    int height = pane.getLocale().getHeight() - layoutProperties.getGraphBoxTopMargin() - layoutProperties.getGraphBoxBottomMargin();
    boxLocale.setWidth(width);
    boxLocale.setHeight(height);
    int xCoord = layoutProperties.getGraphBoxLeftMargin();
    int yCoord = layoutProperties.getGraphBoxTopMargin();
    boxLocale.setXCoord(xCoord);
    boxLocale.setYCoord(yCoord);
    box.setLocale(boxLocale);

    ((FormDescriptor) form).addItem(box, pane.getName());

    createBoxChains(box);
  }

  /**
   * This is used to set the last component added for the purposes of
   * hierarchical layout.
   * 
   * @param component
   */
  protected void addComponent(FormItem component)
  {
    // currentLevel is the level string used when the next chains are created, so it rises once per
    // component and never falls.
    currentLevel++;
    lastComponentAdded = component;
  }
  
  /**
   * Adds a horizontal or vertical seperator to the layout. <br>
   * <br>
   * The user must ensure that - the length of the string passed in is greater
   * than 0 - the name of the seperator refers to its form name. <br>
   * <br>
   *
   * @param name
   * @throws LayoutException
   */
  public void addSeperator(String name) throws LayoutException
  {
    // can do a no-op if there is no new visible component
    currentCompCompWidth = 0;
    currentCompCompHeight = 0;
    FormItem item = LayoutUtil.findItemNamed(pane, name);
    if (!(item instanceof GraphicLine))
      return;

    if (layout == 0)
    {
      // Before any component has been measured the height is 0, so the line falls back to 2.
      int height = (currentMaxCompCompHeight > 0) ? currentMaxCompCompHeight : 2;
      item.getLocale().setWidth(0);
      item.getLocale().setHeight(height);
    }
    else
    {
      int newWidth = 1;
      // The width takes the larger of the label-plus-group width and the widest single component;
      // a result below 1 is raised to 2.
      if (currentMaxCompCompWidth + maxLabelWidth > currentMaxSingleCompWidth)
      	newWidth = currentMaxCompCompWidth + maxLabelWidth;
      else
      	newWidth =  currentMaxSingleCompWidth;

      if(newWidth<1)
      	newWidth = 2;
      
      item.getLocale().setWidth(newWidth);
      item.getLocale().setHeight(0);
    }

    // Captured before the association is made, so it is the index of the separator's horizontal
    // chain; updateInternalLink later treats this index as the horizontal chain and index + 1 as
    // the vertical chain.
    int chainIndex = pane.getLayout().getNumberChains();
    addHorizontalComponentAssociation(lastComponentAdded, item, true);
    addComponent(item);
    postAddSingleComponent(item);
    // seperatorsAdded holds flat pairs, a name followed by its chain index as a string;
    // updateSeperators reads two entries per step, so both adds must always happen together and in
    // this order.
    seperatorsAdded.add(name);
    seperatorsAdded.add((chainIndex) + "");
  }

  /**
   * This method is called by <code>finalizeLayout</code> to dynamically update
   * the size of all the component that are getting stretched.<br>
   * <br>
   * 
   * It iterates through stretched components twice, once for horizontal
   * stretches and once for vertical stretches.   <br>
   */
  protected void updateFills()
  {
    // Update horizontal stretches
    Iterator<IndexedChain<IFormItem>> iter = compsToStretchHoriz.iterator();
    while (iter.hasNext())
    {
    	
      IndexedChain indexedChain = (IndexedChain)iter.next();
      Object[] comps = indexedChain.getComponents();
      int chainIndex = indexedChain.index;

      if (comps.length == 0)
        continue;

      // Check for multiple stretched components
      boolean isCompoundComponent = (comps.length > 1);
      FormItem comp = (FormItem) comps[comps.length - 1];
      int newWidth = 0;
      if (layout == 1)
      {
        if (takeNewLine)
        {
          /**
           * This means that the component has been allocated the max width of
           * the 'fillable' component below (or a +ve max label width)
           */
        	
          if (currentMaxCompCompWidth + maxLabelWidth > currentMaxSingleCompWidth)
          {
            /**
             * This means that we use currentMaxCompCompWidth+maxLabelWidth
             * because the components either side of this stretchable component
             * are still active.
             */
          	newWidth = (isCompoundComponent) ? currentMaxCompCompWidth : currentMaxCompCompWidth + maxLabelWidth;
          }
          else
          {
            /**
             * This means that currentMaxSingleCompWidth is the true width, so
             * use that.
             */
          	if(!isCompoundComponent)
	     				newWidth = currentMaxSingleCompWidth;
	     			else{
		     			/*
		     			 * This shrinks the lastComp added within a compound component.
		     			 */
		     			newWidth = (currentMaxSingleCompWidth - maxLabelWidth - paneView.getLayoutProperties().getHorizontalSpacing());
	     				// Keeps the compound width consistent with the shrunk field. With a single
	     				// width of 300, a label of 80 and spacing of 5, the field becomes 215 and
	     				// currentMaxCompCompWidth becomes 220, so 220 + 80 equals the single width
	     				// of 300 used later by updateSeperators.
	     				currentMaxCompCompWidth = newWidth + paneView.getLayoutProperties().getHorizontalSpacing();
	     			}
          }
        }
        else
        {
          // this is the general case for components on the right
        	if(isCompoundComponent){
	          // Fills from the column start to the right margin, minus the label and one gap. For
	          // example, pane 600, right margin 10, column start 300, label 80 and spacing 5 give
	          // a width of 205.
	          newWidth = pane.getLocale().getWidth() - paneView.getLayoutProperties().getRightMargin() - 
	          currentColumnsStartX - maxLabelWidth - paneView.getLayoutProperties().getHorizontalSpacing();
	          currentMaxCompCompWidth = newWidth;
        	}
        	else{
        		newWidth = pane.getLocale().getWidth() - paneView.getLayoutProperties().getRightMargin()
	              - currentColumnsStartX;
        	}
        }
      }
      else
      {
        newWidth = pane.getLocale().getWidth() - paneView.getLayoutProperties().getRightMargin()
            - comp.getFormItemLocale().getXCoord();
      }
      // A width of zero or less leaves the component's width and links as they were.
      if (newWidth > 0)
      {
        comp.getLocale().setWidth(newWidth);
        updateInternalLink(comp, chainIndex);
      }
    }

    // Update vertical stretches
    Iterator<IndexedChain<IFormItem>> vertIter = compsToStretchVert.iterator();
    while (vertIter.hasNext())
    {
      IndexedChain<IFormItem> indexedChain = vertIter.next();
      FormItem[] comps = (FormItem[])indexedChain.getComponents();
      int chainIndex = indexedChain.index;

      if (comps.length == 0)
        continue;

      FormItem comp = comps[comps.length - 1];

      int newHeight = 0;
      if (layout == 0)
      {
        // In this layout a vertical stretch is applied only on a new line; otherwise newHeight
        // stays 0 and the component is skipped.
        if (takeNewLine)
        {
          /**
           * This means that the component has been allocated the max height of
           * the 'fillable' component below
           */
          newHeight = currentMaxCompCompHeight;
        }
      }
      else
      {
        newHeight = pane.getLocale().getHeight() - paneView.getLayoutProperties().getBottomMargin()
            - comp.getFormItemLocale().getYCoord();
      }
      if (newHeight > 0)
      {
        comp.getLocale().setHeight(newHeight);
        updateInternalLink(comp, chainIndex);
      }
    }

    // The lists are replaced so that a later call does not stretch the same components again.
    compsToStretchHoriz = new LinkedList<>();
    compsToStretchVert = new LinkedList<>();
  }

  /**
   * A method called by <code>finalizeLayout</code> to dynamically update the
   * width and height that GraphicLine Components have to span.
   */
  protected void updateSeperators()
  {
    Iterator iter = seperatorsAdded.iterator();
    while (iter.hasNext())
    {
      FormItem item = LayoutUtil.findItemNamed(pane, (String)iter.next());
      int chainIndex = Integer.parseInt((String)iter.next());
      if (layout == 0)
      {
        item.getLocale().setHeight(currentMaxCompCompHeight);
      }
      else
      {
        if (currentMaxCompCompWidth + maxLabelWidth > currentMaxSingleCompWidth)
        	item.getLocale().setWidth(currentMaxCompCompWidth + maxLabelWidth);
        else
        	item.getLocale().setWidth(currentMaxSingleCompWidth);
      }
      updateInternalLink(item, chainIndex);
    }
  }

  /**
   * This method is called by <code>finalizeLayout</code> to dynamically update
   * the width of all the labels.<br> <br>
   *
   * It iterates through the labels added and sets the width to the maximum
   * label width. It then iterates through the 'chains' horizontal links that
   * are in the layout, replacing the first link with a delta link that is the
   * accumulation of the initial amount and maxLabelWidth.
   */
  protected void updateLabelWidths()
  {
    Iterator<String> iter = labelsAdded.iterator();

    // Replace label with new width
    while (iter.hasNext())
    {
      FormItem item = LayoutUtil.findItemNamed(pane, iter.next());
      int chainIndex = Integer.parseInt(iter.next());
      item.getLocale().setWidth(maxLabelWidth);
      updateInternalLink(item, chainIndex);
    }

    // Go through and update the links
    iter = linksNeedingUpdate.iterator();
    while (iter.hasNext())
    {
      Chain chain = pane.getLayout().getChain(Integer.parseInt(iter.next()));
      Link link = chain.getLink(0);
      // The first link's fixed value is parsed as an int and widened by the label column. For
      // example, "10" with maxLabelWidth 80 becomes "90". linksNeedingUpdate is not cleared here,
      // so each call adds maxLabelWidth again.
      chain.setLink(0, LayoutUtil.createLink(link.getStrutType(), 1, Integer.parseInt(link.getFixed())
          + maxLabelWidth + "", link.getStartId(), 2, link.getFinishId(), 3, link.getOwner()));
    }
  }
  /**
   * Sets the x coordinate for non label based components so that they will be
   * spaced to the correct distance.
   */
  protected void updateComponentXCoordForMaxLabelWith()
  {
    Iterator<LinkedList<String>> iter = nonLabelComponentsAdded.iterator();
    // Non-label components start one spacing after the widest label. For example, column start 10,
    // label 80 and spacing 5 give x = 95.
    int currentWidth = currentColumnsStartX + maxLabelWidth + paneView.getLayoutProperties().getHorizontalSpacing();
    while (iter.hasNext())
    {

      Iterator<String> components = iter.next().iterator();
      // Each list restarts at the column x. Inside a list each item follows the previous item's
      // width plus spacing, so widths 100 then 50 are placed at 95 and 200.
      int nextX = currentWidth;
      while (components.hasNext())
      {
        FormItem item = LayoutUtil.findItemNamed(pane, components.next());
        item.getLocale().setXCoord(nextX);
        nextX += item.getLocale().getWidth() + paneView.getLayoutProperties().getHorizontalSpacing();
      }
    }
  }

  /**
   * Used to add a seperator divider to the layout. The name of the divider
   * refers to one that was previously added into the form. For example, if the
   * divider name was testLine then a GraphicLine that had been added to the
   * current pane with name testLine will be used as the divider. <br>
   * <br>
   *
   * @param dividerLineName Name used to specify that a previously added
   *      graphicline item is to be added as a divider
   * @exception LayoutException if the divider cannot be laid out
   */
  public void addDivider(String dividerLineName) throws LayoutException
  {
    // The superclass call happens even when the name does not resolve to a GraphicLine and the
    // method returns early.
    super.addDivider(dividerLineName);
    FormItem item = LayoutUtil.findItemNamed(pane, dividerLineName);
    if (!(item instanceof GraphicLine))
      return;

    if (layout == 0)
    {
      startNewRow();
      // work out the space left to the right of the line
      int lengthFromRight = layoutProperties.getRightMargin();
      // With a box shown, the gap on the right mirrors the text indent inside the box. Box margins
      // of 10 and a startX of 20 give 20, so a 600-wide pane gets a line of 560.
      if (paneView.showBox())
        lengthFromRight = layoutProperties.getGraphBoxRightMargin() + layoutProperties.getStartXCoord()
            - layoutProperties.getGraphBoxLeftMargin();

      int lineLength = pane.getLocale().getWidth() - layoutProperties.getStartXCoord() - lengthFromRight;
      item.getLocale().setWidth(lineLength);
      item.getLocale().setHeight(0);
    }
    else
    {
      startNewColumn();
      // Have to set the height for the divider line based on the fixed value in
      // a formula.  Calculate the fixed value and set it.
      int lengthFromBottom = layoutProperties.getBottomMargin();
      if (paneView.showBox())
        lengthFromBottom = layoutProperties.getGraphBoxBottomMargin() + layoutProperties.getStartYCoord()
            - layoutProperties.getGraphBoxTopMargin();
      int lineLength = pane.getLocale().getHeight() - layoutProperties.getStartYCoord() - lengthFromBottom;
      item.getLocale().setWidth(0);
      item.getLocale().setHeight(lineLength);
    }
    addHorizontalComponentAssociation(lastComponentAdded, item, true);
    addComponent(item);
    postAddSingleComponent(item);
    // After a divider the running sizes start afresh and the next component is forced onto a new
    // line or column.
    resetLayoutVariables();
    takeNewLine = true;
  }

  /**
   * Retrieves all of the components that have names contained in
   * <code>componentNames</code>.
   * @param componentNames
   * @param compLayoutPolicy
   * @return the components found, in the order of the names
   */
  protected FormItem[] getComponents(String[] componentNames, int compLayoutPolicy)
  {
    // Retrieve the compound components
    FormItem[] comps = new FormItem[componentNames.length];
    currentCompCompHeight = 0;
    currentCompCompWidth = 0;
    currentLabelWidth = 0;

    for (int i = 0; i < componentNames.length; i++)
    {
      comps[i] = LayoutUtil.findItemNamed(pane, componentNames[i]);
      int compWidth = comps[i].getLocale().getWidth();
      int compHeight = comps[i].getLocale().getHeight();

      // Index 0 is treated as the label: its width goes to currentLabelWidth and is not counted in
      // the group sums. currentMaxComponentWidth and currentMaxComponentHeight are not reset here,
      // so they carry over from earlier groups.
      if (i != 0)
      {
        if (compWidth > currentMaxComponentWidth)
        {
          currentMaxComponentWidth = compWidth;
        }
        if (compHeight > currentMaxComponentHeight)
        {
          currentMaxComponentHeight = compHeight;
        }
        if (compLayoutPolicy == 1)
        {
          currentCompCompHeight += compHeight;
        }
        else
        {
          currentCompCompWidth += compWidth;
        }
      }
      else
      {
        currentLabelWidth = compWidth;
      }
    }
    if (compLayoutPolicy == 1)
    {
      currentCompCompWidth = comps[0].getLocale().getWidth() + currentMaxComponentWidth + layoutProperties.getHorizontalSpacing();
      // The vertical spacing is counted between the non-label components only. For example, three
      // fields of height 20 (four comps) with spacing 4 give 60 + 8 = 68.
      currentCompCompHeight += layoutProperties.getVerticalSpacing() * (comps.length - 2);
    }
    else
    {
      // There is one gap per non-label component, including the gap after the label. For example,
      // fields of 100 and 50 with spacing 5 give 150 + 10 = 160.
      currentCompCompWidth += layoutProperties.getHorizontalSpacing() * (comps.length - 1);
      currentCompCompHeight = currentMaxComponentHeight;
    }
    return comps;
  }

  
  /**
   * Used to add a new component group to a currently under construction layout
   * pane. Component groups are defined as a list of Swing JComponents. For
   * example, the first component could be a JLabel, the second a JTextField and
   * the third, fourth and fifth JRadioButtons. <br>
   * <br>
   *
   * The following types of components can be added as part of component
   * groups:<br>
   * <br>
   *
   * <ul>
   *   <li>
   *     JLabel<br>
   *   </li>
   *   <li>
   *     JTextField<br>
   *   </li>
   *   <li>
   *     JCheckBox<br>
   *   </li>
   *   <li>
   *     JRadioButton<br>
   *   </li>
   *   <li>
   *     JToggleButton<br>
   *   </li>
   *   <li>
   *     JButton<br>
   *   </li>
   *   <li>
   *     JPasswordField<br>
   *   </li>
   * </ul>
   *
   * The user should ensure that<br>
   * <br>
   *
   * <ul>
   *   <li>
   *     The only component that is used to specify a label is a JLabel. <br>
   *   </li>
   * </ul>
   *
   * To this end, <code>FormItems</code> that correspond to these components
   * can be passed in<br>
   * <br>
   * @see FormItem <br>
   * <br>
   * @param comps the components of the group, the label first
   * @param compLayoutPolicy 0 to lay the components out horizontally, otherwise vertically
   * @param fillHoriz whether the group is stretched horizontally
   * @param fillVert whether the group is stretched vertically
   * @exception LayoutException if the group does not fit on the pane
   */
  public void addCompoundComponent(FormItem[] comps, int compLayoutPolicy, boolean fillHoriz, boolean fillVert) throws LayoutException
  {
    // Both checks read currentCompCompWidth and currentCompCompHeight, which getComponents sets,
    // so getComponents must run for this same group first.
    fitsOnPaneHorizontally(comps);
    fitsOnPaneVertically(comps);
    if (layout == 1)
    {
      // labelsAdded uses the same flat name/chain-index pairing as seperatorsAdded;
      // updateLabelWidths reads two entries per step.
      labelsAdded.add(comps[0].getName());
      if (currentLabelWidth > maxLabelWidth)
        maxLabelWidth = currentLabelWidth;
      // added when a new component group is added
      int chainIndex = pane.getLayout().getNumberChains();
      labelsAdded.add(chainIndex + "");
    }

    try
    {
      // add chains for the label and first assoication
      int i;
      boolean firstComp = true;
      LinkedList<String> components = new LinkedList<String>();
      // The label and the first field are always associated horizontally, whatever the policy, so
      // comps needs at least two entries. Only the label gets leftEdge true.
      for (i = 0; i < 2; i++)
      {
        addHorizontalComponentAssociation(lastComponentAdded, comps[i], firstComp);
        if (i != 0)
        {
          components.add(comps[i].getName());
          // The same list object is added once per component, so
          // updateComponentXCoordForMaxLabelWith visits it more than once; each visit assigns the
          // same coordinates.
          nonLabelComponentsAdded.add(components);
        }
				
				addComponent(comps[i]);

        firstComp = false;
      }

      if (compLayoutPolicy == 0)
      {
        for (; i < comps.length; i++)
        {
          addHorizontalComponentAssociation(lastComponentAdded, comps[i], false);
          components.add(comps[i].getName());
          nonLabelComponentsAdded.add(components);
          addComponent(comps[i]);
        }
      }
      else
      {
        // Vertical component group policy
        for (; i < comps.length; i++)
        {
        	addVerticalComponentAssociation(lastComponentAdded, comps[i]);
        	// Under the vertical policy each extra component gets its own list, so each one starts
        	// at the column x rather than after its predecessor.
        	LinkedList<String> nextComponents = new LinkedList<String>();
        	nextComponents.add(comps[i].getName());
        	nonLabelComponentsAdded.add(nextComponents);
          addComponent(comps[i]);
        }
      }

      // This is the last chain added, the vertical chain of the last component; chainIndex - 1 is
      // that component's horizontal chain, which is the pair updateFills passes to
      // updateInternalLink for comps[comps.length - 1].
      int chainIndex = pane.getLayout().getNumberChains() - 1;
      if (fillHoriz)
        compsToStretchHoriz.add(new IndexedChain(comps, chainIndex - 1));
      if (fillVert)
        compsToStretchVert.add(new IndexedChain(comps, chainIndex - 1));
      postAddCompComp(comps, compLayoutPolicy);
    }
    catch (LayoutException e)
    {
      // The group's items are taken off the pane before the exception is passed on to the caller.
      removeComponents(comps);
      throw (e);
    }
  }

  /**
   * Used to perform post addition opertions such as updating current width,
   * height and coordinates.
   * @param comp the component that was added
   */
  protected void postAddSingleComponent(FormItem comp)
  {
    int width = comp.getLocale().getWidth();
    int height = comp.getLocale().getHeight();
    if (width > currentMaxSingleCompWidth)
    	currentMaxSingleCompWidth = width;
    if (height > currentMaxCompCompHeight)
      currentMaxCompCompHeight = height;
    currentCompCompWidth = width;
    currentCompCompHeight = height;
    super.postAddSingleComp();
  }

  /**
   * Used to perform post addition operations such as updating current height
   * and coordinates.
   * @param comps the components of the group that was added
   * @param compLayoutPolicy the layout policy of the group
   */
  protected void postAddCompComp(FormItem[] comps, int compLayoutPolicy)
  {
    super.postAddCompComp();
  }

  /**
   * Creates a simple vertical chain for components with a strut between the
   * coordinate and the next component. The strut is defined by the vertical
   * spacing of the layout properties.   IMPORTANT: The Y coordinate of the
   * item is set below the associated component, or to the start Y coordinate
   * if there is none.
   *
   * @param item The item the chain is created for
   * @param associatedComponent The last component added to the form when the
   *      chain is created
   * @return The vertical chain for the item
   */
  protected Chain createSimpleChainVerticalForComponents(FormItem item, FormItem associatedComponent)
  {

    String associatedComponentName;
    int topSpacing;
    if (associatedComponent!=null)
    {
      associatedComponentName = associatedComponent.getName();
      topSpacing = layoutProperties.getVerticalSpacing();
      // The item is placed below the associated component. For example, y 40, height 20 and
      // spacing 5 give a y of 65.
      item.getFormItemLocale().setYCoord(associatedComponent.getFormItemLocale().getYCoord() + topSpacing + associatedComponent.getFormItemLocale().getHeight());
    }
    else
    {
      associatedComponentName = "";
      topSpacing = layoutProperties.getStartYCoord();
      item.getFormItemLocale().setYCoord(topSpacing);
    }

    int internalStrutType;
    // check to make sure that a static text label has an invariant height
    if (item instanceof TextLabel)
    {
      internalStrutType = 0;
    }
    else
    {
      internalStrutType = LayoutUtil.getInternalChainType(item);
    }

    Chain chain = LayoutUtil.createChain(1, currentLevel+"");
    FormItem.Locale itemLocale = item.getFormItemLocale();

    // Create the top link, middle link and bottom link
    int startEdge = 1;
    // With no associated component the top link starts from an unnamed edge 0 and uses the start Y
    // coordinate as its fixed value.
    if(associatedComponentName.equals(""))
      startEdge = 0;
    
    Link topLink = LayoutUtil.createLink(
      0, 
      1, 
      topSpacing + "", 
      associatedComponentName, 
      startEdge, 
      item.getName(), 
      0, 
      1);
    
    Link middleLink = LayoutUtil.createLink(
      internalStrutType, 
      1, 
      Integer.toString(itemLocale.getHeight()), 
      item.getName(), 
      1, 
      item.getName(), 
      0);
    
    Link bottomLink = LayoutUtil.createLink(
      0, 0, 
      "0", 
      item.getName(), 
      1, 
      "", 
      1);

    // Add links to the chain
    chain.addLink(topLink);
    chain.addLink(middleLink);
    chain.addLink(bottomLink);
    return chain;
  }

  /**
   * Replaces the middle link of the horizontal and vertical chains that is
   * defined at <code>horizontalChain</code> and <code>horizontalChain+1</code>
   * with the corresponding width and height of the item.
   *
   * @param item The item whose size the links take
   * @param horizontalChain Index of the item's horizontal chain
   */
  protected void updateInternalLink(FormItem item, int horizontalChain)
  {
    Chain horizontalChainObj = pane.getLayout().getChain(horizontalChain);
    // The vertical chain is expected immediately after the horizontal one, which holds for
    // createBoxChains and for the indexes recorded in addSeperator and addCompoundComponent.
    Chain vertChain = pane.getLayout().getChain(horizontalChain + 1);

    FormItem.Locale itemLocale = item.getLocale();
    int width = itemLocale.getWidth();
    int height = itemLocale.getHeight();
    
    Link middleLink = LayoutUtil.createLink(
      0, 
      1, 
      Integer.toString(width), 
      item.getName(), 
      2, 
      item.getName(), 
      3);
    // Index 1 is the middle link, so every chain passed here must keep the top/left, middle,
    // bottom/right three-link shape. The replacement always uses strut type 0, whatever type the
    // original middle link had.
    horizontalChainObj.setLink(1, middleLink);

    middleLink = LayoutUtil.createLink(
      0, 
      1, 
      Integer.toString(height), 
      item.getName(), 
      1, 
      item.getName(), 
      0);
    vertChain.setLink(1, middleLink);
  }

  /**
   * Creates two chains for the box (a horizontal one and a vertical one) with
   * an initial delta and right margin.
   *
   * @param box The graphic box the chains are created for
   */
  protected void createBoxChains(FormItem box)
  {
    Chain horizontalChain = LayoutUtil.createChain(0, currentLevel+"");
    FormItem.Locale itemLocale = box.getLocale();

    //  Add the left link to the paneLeftEdge  
    int startEdge = 2;
    Link leftLink = LayoutUtil.createLink(
      0, 
      1, 
      layoutProperties.getGraphBoxLeftMargin()+"", 
      "", 
      startEdge, 
      box.getName(), 
      2);

    Link middleLink = LayoutUtil.createLink(
      LayoutUtil.getInternalChainType(box),
      1, 
      Integer.toString(itemLocale.getWidth()), 
      box.getName(), 
      2, 
      box.getName(), 
      3);
    
    Link rightLink = LayoutUtil.createLink(
      0, 
      0, "0", 
      box.getName(), 
      3, 
      "", 
      3);

    horizontalChain.addLink(leftLink);
    horizontalChain.addLink(middleLink);
    horizontalChain.addLink(rightLink);

    Chain vertChain = LayoutUtil.createChain(1, currentLevel+"");
    startEdge = 0;
    
    Link topLink = LayoutUtil.createLink(
      0, 
      1, layoutProperties.getGraphBoxTopMargin()+"", 
      "", 
      startEdge, 
      box.getName(), 
      0);
    
    middleLink = LayoutUtil.createLink(
      0, 
      1, 
      Integer.toString(itemLocale.getHeight()), 
      box.getName(), 
      1, 
      box.getName(), 
      0);
    
    Link bottomLink = LayoutUtil.createLink(
      0, 
      0, 
      "0", box.getName(), 
      1, 
      "", 
      1);

    vertChain.addLink(topLink);
    vertChain.addLink(middleLink);
    vertChain.addLink(bottomLink);
    // The horizontal chain must be added before the vertical chain, to match the index/index + 1
    // pairing used by updateInternalLink.
    pane.getLayout().addChain(horizontalChain);
    pane.getLayout().addChain(vertChain);
  }

  /**
   * Tests whether the current component will fit on the pane vertically.
   *
   * @param comp FormItem that's height is to be tested for vertical fit
   * @return Returns true if the FormItem is able to fit on the pane vertically
   * @exception LayoutException if the component is too high for the pane
   */
  protected boolean fitsOnPaneVertically(FormItem comp) throws LayoutException
  {
    // A component whose bottom lands exactly on the pane height still fits.
    if (pane.getLocale().getHeight() < comp.getLocale().getHeight() + currentYCoord)
    {
      throw new LayoutException("Component: " + comp.getName() + "'s height is too great for it to fit on pane:  " + pane.getName());
    }
    return true;
  }

  /**
   * Removes the components specifed by <code>FormItem</code> <code>items</code>
   * from the current pane.
   *
   * @param items The array of FormItems to be removed from the Pane
   */
  protected void removeComponents(FormItem[] items)
  {
    FormItem[] itemsOld = pane.getItems();
    // The new array is sized on the assumption that each passed item occurs in the pane exactly
    // once; matching uses equals.
    FormItem[] itemsNew = new FormItem[itemsOld.length - items.length];
    int count = 0;
    for (int i = 0; i < itemsOld.length; i++)
    {
      boolean shouldAdd = true;
      for (int j = 0; j < items.length; j++)
      {
        if (itemsOld[i].equals(items[j]))
          shouldAdd = false;
      }
      if (shouldAdd)
        itemsNew[count++] = itemsOld[i];
    }
    pane.setItems(itemsNew);
  }

  /**
	 * TODO This code needs to be tested 
   * Tests whether a group of components will fit on the pane horizontally.
   *
   * @param comps FormItems that are to be tested for horizontal fit
   * @return Returns true if the FormItem is able to fit on the pane horizontally
   * @exception LayoutException if the group is too wide for the pane
   */
  protected boolean fitsOnPaneHorizontally(FormItem[] comps) throws LayoutException
  {
    if (pane.getLocale().getWidth() < currentCompCompWidth + currentXCoord)
    {
      String componentName = comps[0].getName();
      if (componentName.lastIndexOf("_lbl") != -1)
      {
        componentName = componentName.substring(0, componentName.lastIndexOf('_'));
      }
      throw new LayoutException("Component Group: " + componentName + "'s width is too great for it to fit on pane:  " + pane.getName());
    }
    return true;
  }

  /**
	 * TODO This code needs to be tested 
   * Tests whether a group of components will fit on the pane vertically.
   *
   * @param comps FormItems that are to be tested for vertical fit
   * @return Returns true if the FormItem is able to fit on the pane vertically
   * @exception LayoutException if the group is too high for the pane
   */
  protected boolean fitsOnPaneVertically(FormItem[] comps) throws LayoutException
  {
    if (pane.getLocale().getHeight() < currentCompCompHeight + currentYCoord)
    {
      String componentName = comps[0].getName();
      if (componentName.lastIndexOf("_lbl") != -1)
      {
        componentName = componentName.substring(0, componentName.lastIndexOf('_'));
      }
      throw new LayoutException("Component Group: " + componentName + "'s height is too great for it to fit on pane:  " + pane.getName());
    }
    return true;
  }

  /**
	 * TODO This code needs to be tested 
   * Tests whether the current component will fit on the pane horizontally.
   *
   * @param comp FormItem that's width is to be tested for horizontal fit
   * @return Returns true if the FormItem is able to be drawn on the pane
   *      horizontally
   * @exception LayoutException if the component is too wide for the pane
   */
  protected boolean fitsOnPaneHorizontally(FormItem comp) throws LayoutException
  {
    if (pane.getLocale().getWidth() < comp.getLocale().getWidth() + currentXCoord)
    {
      throw new LayoutException("Component: " + comp.getName() + "'s width is too great for it to fit on pane:  " + pane.getName());
    }
    return true;
  }

  /**
   * Finishes the layout once all the components have been added.
   */
  public void finalizeLayout()
  {
    super.finalizeLayout();
  }

  /**
	 * Returns a descriptor for the pane being laid out.
	 * 
	 * @return a new descriptor wrapping the pane
	 */
  public ICommonPane getPaneDescriptor()
  {
    // A new descriptor is built on every call.
    return new PaneDescriptor(pane);
  }
}
