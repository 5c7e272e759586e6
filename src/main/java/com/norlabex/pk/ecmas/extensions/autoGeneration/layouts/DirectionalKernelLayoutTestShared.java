/*
 * Shared JUnit checks for kernel layouts. A subclass supplies the pane, its view descriptor, the
 * layout under test and two buttons. The inherited tests place the buttons one after the other
 * along each axis, then read back the chains the layout appended to the pane. Each chain's three
 * links (leading gap, component extent, trailing gap) are checked field by field, so any change in
 * link order, edge codes, owner or fixed-length strings fails here.
 */
package com.norlabex.pk.ecmas.extensions.autoGeneration.layouts;

import com.norlabex.common.auto.LayoutException;
import com.norlabex.common.bpd.base.Button;
import com.norlabex.common.bpd.base.Chain;
import com.norlabex.common.bpd.base.Link;
import com.norlabex.common.bpd.base.Pane;
import com.norlabex.pk.ecmas.extensions.util.PaneViewDescriptor;

import junit.framework.TestCase;

public abstract class DirectionalKernelLayoutTestShared extends TestCase {

  /**
   * Every test dereferences pane, defaultPaneView, layout and both buttons, so all must be
   * assigned before each test method runs. The assertions also require the buttons to be named
   * myButton and otherButton.
   */
  protected Pane pane = null;
  protected PaneViewDescriptor defaultPaneView; 
  
  protected CommonKernelLayout layout = null;
  protected Button button;
  protected Button button2;
  
  /**
   * The JUnit test name is passed straight to TestCase.
   */
  public DirectionalKernelLayoutTestShared(String name) {
    super(name);
  }

  /*
   * Test for void addHorizontalComponentAssociation(FormItem, FormItem, boolean)
   */
  public void testAddHorizontalComponentAssociation() throws LayoutException {
    // Add two components; one after the other.  Verify the layout
    // strut model is created successfully and is correct.  Don't concerned
    // with the row chains as that has been tested.
    layout.addHorizontalComponentAssociation(null, button, false);
    // Each association call is expected to append one horizontal and one vertical chain. After
    // these two calls, chains 0 and 1 belong to myButton and chains 2 and 3 to otherButton.
    layout.addHorizontalComponentAssociation(button, button2, false);
    
    // Verify first component horizontal chain
    Chain hChain = pane.getLayout().getChain(0);
    assertTrue(hChain.getLevel().equals("0"));
    // The three links are the leading gap, the component's own extent, and the trailing gap to the
    // pane edge.
    assertTrue(hChain.getNumberLinks() == 3);
    
    Link[] links = hChain.getLinks();
    Link link = links[0];
    assertTrue(link.getStartId().equals(""));
    // Edge codes follow LayoutUtil.createLink: 0 top, 1 bottom, 2 left, 3 right. An empty start id
    // means the pane edge.
    assertTrue(link.getStartEdge() == 2);
    assertTrue(link.getFinishId().equals("myButton"));
    // Fixed lengths are strings, so the int start coordinate is concatenated with an empty string
    // before comparing.
    assertTrue(link.getFixed().equals(defaultPaneView.getLayoutProperties().getStartXCoord() + ""));
    assertTrue(link.getSpring() == 1);
    assertTrue(link.getFinishEdge() == 2);
    // Owner 1 appears only on each chain's leading link; the extent and trailing links carry 0.
    assertTrue(link.getOwner() == 1);
    link = links[1];
    assertTrue(link.getStartId().equals("myButton"));
    assertTrue(link.getStartEdge() == 2);
    assertTrue(link.getFinishId().equals("myButton"));
    // With HorizontalKernelLayout the middle link's fixed length is the item's width, so this
    // expects a button 2 units wide.
    assertTrue(link.getFixed().equals("2"));
    assertTrue(link.getSpring() == 1);
    assertTrue(link.getFinishEdge() == 3);
    assertTrue(link.getOwner() == 0);
    link = links[2];
    assertTrue(link.getStartId().equals("myButton"));
    assertTrue(link.getStartEdge() == 3);
    assertTrue(link.getFinishId().equals(""));
    assertTrue(link.getFixed().equals("0"));
    // The trailing link has spring 0 and fixed "0", ending on the pane's right edge.
    assertTrue(link.getSpring() == 0);
    assertTrue(link.getFinishEdge() == 3);
    assertTrue(link.getOwner() == 0);
    
    // Verify second component horizontal chain
    hChain = pane.getLayout().getChain(2);
    assertTrue(hChain.getLevel().equals("0"));
    assertTrue(hChain.getNumberLinks() == 3);
    
    links = hChain.getLinks();
    link = links[0];
    assertTrue(link.getStartId().equals("myButton"));
    assertTrue(link.getStartEdge() == 3);
    assertTrue(link.getFinishId().equals("otherButton"));
    // otherButton's leading link starts at myButton's right edge (3) rather than the pane. Its gap
    // is the plain horizontal spacing, since the call passed firstComp false.
    assertTrue(link.getFixed().equals(defaultPaneView.getLayoutProperties().getHorizontalSpacing() + ""));
    assertTrue(link.getSpring() == 1);
    assertTrue(link.getFinishEdge() == 2);
    assertTrue(link.getOwner() == 1);
    link = links[1];
    assertTrue(link.getStartId().equals("otherButton"));
    assertTrue(link.getStartEdge() == 2);
    assertTrue(link.getFinishId().equals("otherButton"));
    assertTrue(link.getFixed().equals("2"));
    assertTrue(link.getSpring() == 1);
    // Strut type 0 requires LayoutUtil.getInternalChainType to find no natural size for
    // otherButton, or to see it is not a FormComponent.
    assertTrue(link.getStrutType() == 0);
    assertTrue(link.getFinishEdge() == 3);
    assertTrue(link.getOwner() == 0);
    link = links[2];
    assertTrue(link.getStartId().equals("otherButton"));
    assertTrue(link.getStartEdge() == 3);
    assertTrue(link.getFinishId().equals(""));
    assertTrue(link.getFixed().equals("0"));
    assertTrue(link.getSpring() == 0);
    assertTrue(link.getFinishEdge() == 3);
    assertTrue(link.getOwner() == 0);
    
  }

  /*
   * Test for void addVerticalComponentAssociation(FormItem, FormItem)
   */
  public void testAddVerticalComponentAssociation() throws LayoutException {
    // Add two components; one after the other.  Verify the layout
    // strut model is created successfully and is correct.  Don't concerned
    // with the row chains as that has been tested.
    layout.addVerticalComponentAssociation(null, button);
    // This mirrors the horizontal test on the vertical axis, with vertical chains expected at
    // indices 1 and 3.
    layout.addVerticalComponentAssociation(button, button2);
    
    // Verify first component vertical chain
    Chain vChain = pane.getLayout().getChain(1);
    assertTrue(vChain.getLevel().equals("0"));
    assertTrue(vChain.getNumberLinks() == 3);
    
    Link[] links = vChain.getLinks();
    Link link = links[0];
    assertTrue(link.getStartId().equals(""));
    assertTrue(link.getStartEdge() == 0);
    assertTrue(link.getFinishId().equals("myButton"));
    // The leading gap from the pane's top edge (0) must equal the descriptor's start Y coordinate.
    assertTrue(link.getFixed().equals(defaultPaneView.getLayoutProperties().getStartYCoord() + ""));
    assertTrue(link.getSpring() == 1);
    assertTrue(link.getFinishEdge() == 0);
    assertTrue(link.getOwner() == 1);
    link = links[1];
    assertTrue(link.getStartId().equals("myButton"));
    assertTrue(link.getStartEdge() == 1);
    assertTrue(link.getFinishId().equals("myButton"));
    assertTrue(link.getFixed().equals("2"));
    assertTrue(link.getSpring() == 1);
    assertTrue(link.getFinishEdge() == 0);
    assertTrue(link.getOwner() == 0);
    link = links[2];
    assertTrue(link.getStartId().equals("myButton"));
    assertTrue(link.getStartEdge() == 1);
    assertTrue(link.getFinishId().equals(""));
    assertTrue(link.getFixed().equals("0"));
    assertTrue(link.getSpring() == 0);
    assertTrue(link.getFinishEdge() == 1);
    assertTrue(link.getOwner() == 0);
    
    // Verify second component vertical chain
    vChain = pane.getLayout().getChain(3);
    assertTrue(vChain.getLevel().equals("0"));
    assertTrue(vChain.getNumberLinks() == 3);
    
    links = vChain.getLinks();
    link = links[0];
    assertTrue(link.getStartId().equals("myButton"));
    assertTrue(link.getStartEdge() == 1);
    assertTrue(link.getFinishId().equals("otherButton"));
    // The second button's top gap starts at myButton's bottom edge (1) and uses the vertical
    // spacing.
    assertTrue(link.getFixed().equals(defaultPaneView.getLayoutProperties().getVerticalSpacing() + ""));
    assertTrue(link.getSpring() == 1);
    assertTrue(link.getFinishEdge() == 0);
    assertTrue(link.getOwner() == 1);
    link = links[1];
    assertTrue(link.getStartId().equals("otherButton"));
    assertTrue(link.getStartEdge() == 1);
    assertTrue(link.getFinishId().equals("otherButton"));
    assertTrue(link.getFixed().equals("2"));
    assertTrue(link.getSpring() == 1);
    assertTrue(link.getStrutType() == 0);
    assertTrue(link.getFinishEdge() == 0);
    assertTrue(link.getOwner() == 0);
    link = links[2];
    assertTrue(link.getStartId().equals("otherButton"));
    assertTrue(link.getStartEdge() == 1);
    assertTrue(link.getFinishId().equals(""));
    assertTrue(link.getFixed().equals("0"));
    assertTrue(link.getSpring() == 0);
    assertTrue(link.getFinishEdge() == 1);
    assertTrue(link.getOwner() == 0);
  }

}
