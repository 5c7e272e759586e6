package com.norlabex.pk.ecmas.extensions;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.PluginProcessReference;
import com.norlabex.common.bpd.base.PluginStructure;
import com.norlabex.common.bpd.base.PluginStructureNode;
import com.norlabex.common.client.grasp.ClientCommunicationException;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IGTTreeNodeInjector;
import com.norlabex.pk.nav.IPluginRunner;
import com.norlabex.systemProperties.SystemProperties;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class generates the plugin structure tree
 */
public class LocalPluginStructureTreeController extends PluginStructureTreeController {

	/**
	 * Joins plugin names into the process path checked by the validator, for example "A" then
	 * "A.B".
	 */
	private static final String PATH_SEPERATOR = ".";
	
	private final GTTreeControl treeControl;
	private final IPluginSecurityValidator validator;
	
	// Can be replaced for testing purposes
	private IGTTreeNodeInjector treeNodeInjector;

	/**
	 * Create a new instance of the LocalPluginStructureTreeController
	 */
	public LocalPluginStructureTreeController(GTTreeControl treeControl, int parentNodeID, IPluginSecurityValidator validator) {
		this.treeControl = treeControl;
		this.validator = validator;
		// The injector is registered at construction. clearPluginStructure unregisters it.
		treeNodeInjector = new PluginStructureTreeNodeInjector(parentNodeID);
		treeControl.addTreeNodeInjector(treeNodeInjector);
	}

	/**
	 * @see PluginStructureTreeController#clearPluginStructure()
	 */
	public void clearPluginStructure() {
		super.clearPluginStructure();
		// After removal, the refresh shows the tree without the plugin structure nodes.
		treeControl.rmvTreeNodeInjector(treeNodeInjector);
        refreshTree();
	}

	/**
	 * @see com.norlabex.pk.ecmas.extensions.PluginStructureTreeController#getPluginSecurityValidator()
	 */
	public IPluginSecurityValidator getPluginSecurityValidator() {
		return validator;
	}
	
	/**
	 * @see com.norlabex.pk.ecmas.extensions.PluginStructureTreeController#displayPluginStructure(com.norlabex.common.bpd.base.PluginStructure, com.norlabex.pk.nav.IPluginRunner, java.lang.String)
	 */
	public void displayPluginStructure(PluginStructure pluginStructure, IPluginRunner pluginRunner, String currentLocale)
		throws PluginStructureUIException {
		super.displayPluginStructure(pluginStructure, pluginRunner, currentLocale);

		// Construct the new TreeNodes in the injector and refresh the view
        try {
        	// Image IDs must be set on the nodes before they are handed to the injector. The image
        	// list is sent to clients before the nodes, so the IDs resolve.
        	List pluginStructureTreeNodes = createTreeNodes(pluginStructure);
			List listOfImages = getImageList(pluginStructureTreeNodes, pluginStructure);
			sendImageListToClients(listOfImages);
			treeNodeInjector.setNodesToInject(pluginStructureTreeNodes);
		} catch (EcmaScriptException e) {
            ShipsLog.out.asError("PST-25: Failed to create plugin structure tree node");
			throw new PluginStructureUIException(e);
		}
        refreshTree();
	}

	
	/**
	 * Send the list of images to the client
	 * @param listOfImages
	 */
	protected void sendImageListToClients(List listOfImages) throws PluginStructureUIException {			
		try {
			treeControl.sendTreeImageList(listOfImages);
		} catch (ClientCommunicationException e) {
            ShipsLog.out.asError("PST-73: Failed to send list of images to client");
			throw new PluginStructureUIException(e);
		}
	}

	/**
	 * A node's image ID is its image's index in the returned list. Existing images are reused and
	 * new ones are appended. For example, with [a, b], a node using c gets 2 and a later node
	 * using a gets 0.
	 */
	protected List getImageList(List pluginStructureTreeNodes, PluginStructure pluginStructure) {
		List listOfImages = treeControl.getImageListForTree();

		// Work on a copy rather than the tree control's own image list
		List copyOfList = new ArrayList();
		if(listOfImages != null) {
			copyOfList.addAll(listOfImages);
		}
		
		for(int i = 0; i < pluginStructureTreeNodes.size(); i++) {
			GTPluginStructureTreeNodeControl pluginTreeNode = (GTPluginStructureTreeNodeControl)pluginStructureTreeNodes.get(i);
			String imageLocation = pluginTreeNode.getImageLocation(pluginStructure);
			if(imageLocation != null) {
				if(copyOfList.contains(imageLocation)) {
					pluginTreeNode.setImageID(copyOfList.indexOf(imageLocation));
				}
				else {
					copyOfList.add(imageLocation);
					pluginTreeNode.setImageID(copyOfList.size() - 1);
				}
			}
		}
		return copyOfList;
	}
	
	/**
	 * Refresh the plugin structure tree view window
	 */
	protected void refreshTree() {
    	treeControl.formPrototype.refresh();
	}

	protected void _setTestInstanceTreeNodeInjector(IGTTreeNodeInjector testInjector) {
		treeNodeInjector = testInjector;
	}

	/**
	 * Construct a TreeNode for each top level PluginStructureNode
	 */
	private List createTreeNodes(PluginStructure pluginStructure) throws EcmaScriptException {
		List treeNodes = new ArrayList();
		
		// Only build the tree if the plugin structure itself may be run
		String pluginStructureURL = pluginStructure.getLogicalUrl();
		// The empty path checks the structure as a whole. If it may not be run, an empty list is
		// returned and no root is shown.
		if (validator.canRun(pluginStructureURL, "")) {

			// Construct the root TreeNode
			GTPluginStructureTreeNodeControl rootNode = createRootTreeNode(pluginStructure);
			treeNodes.add(rootNode);
			
			// Construct the top-level TreeNodes
			PluginStructureNode[] topLevelPlugins = pluginStructure.getTopLevelPluginss();
			// Top-level nodes hang off the root's ID. The list is in pre-order, with each parent
			// before its children.
			treeNodes.addAll(createTreeNodes(pluginStructureURL, "", topLevelPlugins, rootNode.getNodeID()));
		}
		return treeNodes;
	}
	
	/**
	 * Construct TreeNodes for the given PluginStructureNodes and their children
	 */
	private List createTreeNodes(String pluginStructureURL, String currentPluginProcessPath, PluginStructureNode[] pluginStructureNodes, int parentTreeNodeID) throws EcmaScriptException {
		List treeNodes = new ArrayList();
		
		for(int i = 0; i < pluginStructureNodes.length; i++) {
			PluginStructureNode pluginStructureNode = pluginStructureNodes[i];
			PluginProcessReference reference = pluginStructureNode.getPlugin();
			String pluginProcessPath = getCurrentPathWithSeperator(currentPluginProcessPath) + reference.getName();
			
			// Only create a TreeNode for Plugins that may be run
			if (validator.canRun(pluginStructureURL, pluginProcessPath)) {

				// Construct the TreeNode for the current PluginStructureNode
				GTPluginStructureTreeNodeControl treeNode = createTreeNode(pluginStructureNode, parentTreeNodeID);
				treeNodes.add(treeNode);
				
				// Construct all the TreeNodes for the children PluginStructureNodes
				PluginStructureNode[] children = pluginStructureNode.getChildPluginss();
				if ((children != null) && children.length > 0) {
					List childTreeNodes = createTreeNodes(pluginStructureURL, pluginProcessPath, children, treeNode.getNodeID());
					treeNodes.addAll(childTreeNodes);
				}
			}		
		}
		return treeNodes;
	}

	private String getCurrentPathWithSeperator(String currentPath) {
		String returnPath = "";
		// No separator is added at top level, so the first name is not prefixed with ".".
		if(!currentPath.equals("")) {
			returnPath = currentPath + LocalPluginStructureTreeController.PATH_SEPERATOR;
		}
		return returnPath;
	}
	
	/**
	 * Construct a TreeNode for the PluginStructure
	 */
	private GTPluginStructureTreeNodeControl createRootTreeNode(PluginStructure pluginStructure) throws EcmaScriptException {
		String nodeString = pluginStructure.getName();
		boolean isVisible = pluginStructure.getIsVisible();
		// The root node takes -1 as its parent ID and has no PluginStructureNode.
		return createTreeNode(getNextTreeNodeID(), -1, nodeString, isVisible, null);	
	}

	/**
	 * Construct a TreeNode for a PluginStructureNode
	 */
	private GTPluginStructureTreeNodeControl createTreeNode(PluginStructureNode pluginNode, int parentTreeNodeID) throws EcmaScriptException {
		String nodeString = getNodeString(pluginNode);
		return createTreeNode(getNextTreeNodeID(), parentTreeNodeID, nodeString, true, pluginNode);
	}

	/**
	 * Construct a TreeNode
	 * @throws EcmaScriptException
	 */
	private GTPluginStructureTreeNodeControl createTreeNode(int treeNodeID, int parentTreeNodeID, String nodeString, boolean isVisible, PluginStructureNode pluginNode) throws EcmaScriptException {
		GTPluginStructureTreeNodeControl treeNode = new GTPluginStructureTreeNodeControl(treeControl, pluginRunner, isVisible, pluginNode);
		treeNode.initialiseAttributes();
		treeNode.setText(nodeString);
		treeNode.setNodeID(treeNodeID);
		treeNode.setParentID(parentTreeNodeID);
		return treeNode;
	}
	
	/**
	 * @see com.norlabex.pk.ecmas.extensions.PluginStructureTreeController#setPluginRunningStatus(PluginStructureNode, boolean)
	 */
	public void setPluginRunningStatus(PluginStructureNode plugin, boolean status) {

		List treeNodes = treeControl.getConstructedTreeNodes();
		boolean nodeValueSent = false;
   		
		// For each item in the treeNodes list
		Iterator itr = treeNodes.iterator();
		while(itr.hasNext()) {
			Object treeNodeObject = itr.next();
			
			// If it is not a plugin node, then continue
    	    if(!(treeNodeObject instanceof GTPluginStructureTreeNodeControl)) {
        	    continue;
	        }
    	    
            // Find the appropriate node and set the new text
            GTPluginStructureTreeNodeControl treeNode = (GTPluginStructureTreeNodeControl)treeNodeObject;

            // If the node does not represent the PluginStructureNode, then continue
            if(!treeNode.representsPluginStructureNode(plugin)) {
                continue;
            }               
                
        	String nodeName = getNodeString(plugin);
        	if(status) {
                nodeName += "...";
        	}
            treeNode.setText(nodeName);
            
            // In multisession mode no single-node update is sent, so the whole tree is refreshed
            // instead.
            boolean multiSessionEnabled = SystemProperties.getValueAsBoolean("multisession.enabled");
            if (multiSessionEnabled) {
                nodeValueSent = false;
            }
            else {
            	nodeValueSent = treeNode.sendNodeValueToClient();
            }
    		break;
		}
		// A refresh also happens when no matching node was found or the send returned false.
		if(!nodeValueSent) {
			refreshTree();
		}
	}
}
