package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.TreeNode;
import com.norlabex.pk.ecmas.common.IEcmascriptTreeNodeControl;
import com.norlabex.pk.ecmas.common.IFormatContext;

/**
 * GTTreeNodeControl is an ESObject representing a node in a EcmaTreeControl.
 * GTTreeNodeControl allows ECMAScript programmers to access a node in a tree
 * through its built-in methods.
 */

// TODO: replace with GTTreeNodePrototype
public class GTTreeNodeControl extends GTFormControl implements
		IEcmascriptTreeNodeControl, IFormatContext {

	private static final long serialVersionUID = -3466819020463844535L;
	// Unique node identifier within the TreeControl
	private int nodeID = -1;

	// Parent node identifier
	private int parentID = -1;

	// The node's shown text
	private String text = "";

	// The identifier of the image shown at the node (index in TreeControl
	// ImageList)
	private int imageID = -1;

	// The node's flags (1=Selected, 2=Expanded)
	private int flags = 0;

	// Internal flag: initialized-status
	private boolean initialised = false;

	// Any ESObject the programmer wants to associate with the node
	private ESValue userValue = ESNull.theNull;

	public GTTreeNodeControl(FormPrototype fPrototype, int componentId,
			ESValue userValue) {
		super(fPrototype, componentId);
		this.userValue = userValue;
	}

	public int getObjectID() {
		return objectID;
	}

	void setObjectID(int newObjectID) {
		objectID = newObjectID;
	}

	public int getNodeID() {
		return nodeID;
	}

	void setNodeID(int newNodeID) {
		nodeID = newNodeID;
	}

	public int getParentID() {
		return parentID;
	}

	void setParentID(int newParentID) {
		parentID = newParentID;
	}

	public String getText() {
		return text;
	}

	void setText(String newText) {
		text = newText;
	}

	public int getImageID() {
		return imageID;
	}

	void setImageID(int newImageID) {
		imageID = newImageID;
	}

	public int getFlags() {
		return flags;
	}

	void setFlags(int newFlags) {
		flags = newFlags;
	}

	/**
	 * @see com.norlabex.pk.ecmas.common.IEcmascriptFormControl#getFormID()
	 */
	public int getFormID() {
		// Delegates to getFormId; the two names differ only in case.
		return getFormId();
	}

	public ESValue getUserValue() {
		return userValue;
	}

	void setUserValue(ESValue theValue) {
		userValue = theValue;
	}

	/**
	 * @param selected
	 *            whether the node should be selected
	 */
	void setSelected(boolean selected) {
		if (selected) {
			// Bit 1 marks selection and the other bits are kept: flags 2 becomes 3 here and 2
			// again when cleared.
			flags = flags | 1;
		} else {
			flags = flags & ~1;
		}
	}

	/**
	 * @return true when selected or false when not selected
	 */
	boolean getSelected() {
		return ((flags & 1) == 1);
	}

	/**
	 * @return always true
	 */
	boolean isVisible() {
		// TODO: call client.isParentExpanded()
		// parent specified and parent expanded or parent not specified
		return true;
	}

	@Override
	public String toString() {
		return "GTTreeNode [" + userValue + "]";
	}

	// TODO: this presently overrides GTFormControl, but could be rewritten into
	// a separate class.
	public ESValue callInstanceBuiltInMethod(Evaluator evaluator,
			ESObject thisObject, String functionName,
			int functionHash,
			ESValue[] args) throws EcmaScriptException {
		// The int hash is compared first and equals() then rules out a collision; unmatched names
		// fall through to GTFormControl.
		if ((functionHash == TreeNode.esIMgetUserValueHash)
				&& functionName.equals("getUserValue")) {
			// The constructor may store null, so it is mapped to ESNull and the script never sees
			// a Java null.
			if (userValue==null) {return ESNull.theNull;}
			return userValue;
		} else if ((functionHash == TreeNode.esIMgetNodeIDHash)
				&& functionName.equals("getNodeID")) {
			return ESNumber.valueOf(getNodeID());
		} else if ((functionHash == TreeNode.esIMgetParentIDHash)
				&& functionName.equals("getParentID")) {
			return ESNumber.valueOf(getParentID());
		}

		return super.callInstanceBuiltInMethod(evaluator,
				thisObject, functionName, functionHash, args);
	}
	
	public boolean getExpanded(){
		// Bit 2 marks expansion: flags 3 gives true, flags 1 gives false.
		return ((flags&  2) != 0);
	}
	
	public void setExpanded(boolean expand){
		if(expand){
			flags = flags | 2;
		} else{
			flags = flags & (~ 2);
		}
	}
	
	public boolean sendNodeValueToClient() {
		// Returns false while no client is attached.
		if (client == null) {
			// not connected to a client (yet)
			return false;
		}

		// With forced refresh on, this reports success without sending the single node.
		if (formPrototype.getForceRefresh()) {
			return true;
		}
		return client.sendSingleTreeNodeValue(this, componentName);
	}

	public void setInitialised(boolean initialised) {
		this.initialised = initialised;
	}

	public boolean getInitialised() {
		return initialised;
	}
	
	public String getContext(){
		return "GTTreeNodeControl";
	}
	
	// allow changes to flags
	void setFlag(int flag){
		// Only sets bits and never clears them; setSelected and setExpanded clear bits 1 and 2.
		flags = flags | flag;
		}
}
