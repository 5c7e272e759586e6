package com.norlabex.pk.ecmas.extensions.autoGeneration.layouts;

import com.norlabex.common.bpd.base.Chain;
import com.norlabex.common.bpd.base.FormComponent;
import com.norlabex.common.bpd.base.FormItem;
import com.norlabex.common.bpd.base.Link;
import com.norlabex.common.bpd.base.Pane;

/**
 * This class contains static utility functions supporting the
 * framework layout architecture.
 */
public class LayoutUtil {
  
  	/**
	 * Traverses the given pane's array of items until an
	 * item with the given name is found.  Returns
	 * null if no such item is found.
	 * 
	 * @param pane the pane to search
	 * @param itemName the name of the item to find
	 * @return the first formitem found that is named itemName, or
	 * null if no such named item exists in the given pane.
	 */
	static public FormItem findItemNamed(Pane pane, String itemName) {
	  FormItem itemNamed = null;
	  FormItem[] items = pane.getItems();
	  // An empty pane returns null. With duplicate names the first item in array order wins. Every
	  // item needs a non-null name, and a null itemName never matches.
	  for(int i=0; i<items.length; i++) {
	    FormItem item = items[i];
	    if(item.getName().equals(itemName)) {
	      itemNamed = item;
	      break;
	    }
	  }
	  return itemNamed;
	}
	/**
	 * Returns the link type value the passed item should
	 * use in the <b>internal</b> chain (that constructed
	 * by the pane "owning" this item in the chain's strut
	 * model).
	 * @return the strut type of the component if the item
	 * is an instance of FormComponent, 0 otherwise.
	 */
	static public int getInternalChainType(FormItem item) {
	  if(item instanceof FormComponent) {
	    // The cast selects the FormComponent overload. Without it this call would resolve to the
	    // same method and recurse endlessly.
	    return getInternalChainType((FormComponent) item);
	  } else {
	    return 0;
	  }
	}
	/**
	 * Returns the link strut type the passed component should
	 * use in the <b>internal</b> chain.
	 * @return 1 if the component has natural size, 0 otherwise.
	 */
	static public int getInternalChainType(FormComponent comp) {
	  if(((FormComponent.Locale) comp.getLocale()).getNaturalSize()) {
	    return 1;
	  } else {
	    return 0;
	  }
	}

	/**
	 * Helper method that creates and returns a new Chain with-
	 * out reference to the <code>currentPane</code> instance.
	 * 
	 * @param axis The chain axis (0 horizontal, 1 vertical).
	 * @param level The level of the new chain
	 * @return a new Chain with the given level and axis.
	 */
	static public Chain createChain(int axis, String level) {
	  // The chain is not attached to any pane. Callers must pass it to the pane layout's addChain
	  // themselves.
	  Chain chain = new Chain();
	  chain.setAxis(axis);
	  chain.setLevel(level);
	  return chain;
	}

  /**
   * Link static constructor.  This method creates and returns a new Link
   * without reference to the <code>currentPane</code> instance.
   * The generated link's owner will be 1 if the startID is empty, 0 otherwise.
   * 
   * @param strutType The newly created link's start strut type
   * @param spring The newly created link's spring value
   * @param fixedLength The newly created link's fixed length.
   * @param startID The startID of the link.  Empty if the edge of
   * the pane is to be the start edge.
   * @param startEdge The type of start edge (0 top, 1 bottom, 2 left, 3 right).
   * @param finishID The finishID of the link.
   * @param finishEdge The type of finish edge (0 top, 1 bottom, 2 left, 3 right).
   * @return the newly created link.
   */
  static public Link createLink(int strutType, int spring, String fixedLength, String startID, int startEdge, String finishID, int finishEdge) {
    // startID must not be null. An empty startID marks a link from the pane edge and gives it
    // owner 1.
    return createLink(strutType, spring, fixedLength, startID, startEdge, finishID, finishEdge, (startID.equals("") ? 1 : 0));
  }
  /**
   * Link static constructor.  This method creates and returns a new Link
   * without reference to the <code>currentPane</code> instance.
   * 
   * @param strutType The newly created link's start strut type
   * @param spring The newly created link's spring value
   * @param fixedLength The newly created link's fixed length.
   * @param startID The startID of the link.
   * @param startEdge The type of start edge (0 top, 1 bottom, 2 left, 3 right).
   * @param finishID The finishID of the link.
   * @param finishEdge The type of finish edge (0 top, 1 bottom, 2 left, 3 right).
   * @param owner The owner of the link.
   * @return the newly created link.
   */
  static public Link createLink(int strutType, int spring, String fixedLength, String startID, int startEdge, String finishID, int finishEdge, int owner) {
    Link link = new Link();
    link.setStrutType(strutType);
    link.setSpring(spring);
    link.setFixed(fixedLength);
    link.setStartId(startID);
    link.setStartEdge(startEdge);
    link.setFinishId(finishID);
    link.setFinishEdge(finishEdge);
    link.setOwner(owner);
    return link;
  }

}
