package com.norlabex.pk.nav;

import com.norlabex.pk.ecmas.common.IEventTranslator;

import java.io.Serializable;
import java.util.Iterator;

/**
 * Utility class that searches the form-defining plugin nodes until is finds the
 * top most occurrence of the specified formID within the plugin tree.
 * 
 */
public class LookAheadFormFinder implements Serializable {

	private static final long serialVersionUID = 2589951708572835783L;
	ProcessTree processTree;
	
	protected LookAheadFormFinder() {
	}
	
	public LookAheadFormFinder(ProcessTree processTree) {
		this.processTree = processTree; 
	}
	
	/**
	 * Returns null when no node in the tree holds a form with this ID.
	 */
	public IEventTranslator getLookAheadForm(int formID) {

		//start from the top process of the tree
		ProcessTreeNode currentNode = processTree.topProcess();
		
		//now walk down the tree checking each node to see if it has a form associated
		//with it and the form ID match
		return getLookAheadForm(currentNode, formID);
	}
	
	/**
	 * Depth-first and pre-order: a node is checked before its children, and children in iterator
	 * order, so a form higher in the tree hides any deeper one with the same ID.
	 */
	private IEventTranslator getLookAheadForm(ProcessTreeNode currentNode, int formID) {
		
		//this will stop at the first lookahead form it finds of the right id
		IEventTranslator form = currentNode.getLookAheadForm(formID);
		if(form != null) {
			return form;
		}
		
		//... but if the node is not associated with the form, need to walk the
		//children looking for any...
		Iterator iter = currentNode.getChildren().iterator();
		while(iter.hasNext()) {
			
			ProcessTreeNode child = (ProcessTreeNode)iter.next();
			form = getLookAheadForm(child, formID);
			if(form != null) {
				return form;
			}
		}
		//no form found matching specified id
		return null;
	}
}
