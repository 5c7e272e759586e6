package com.norlabex.pk.ecmas.extensions;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.ImageResourceDescriptorReference;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.PluginStructure;
import com.norlabex.common.bpd.base.PluginStructureNode;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.client.grasp.EventType;
import com.norlabex.common.client.grasp.FORM_TREE_IMAGE_LIST_Transportable;
import com.norlabex.common.client.grasp.FORM_TREE_VALUE_Transportable;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.security.SecurityViolationException;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.bpd.grasp.GraspEvent;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.nav.IPluginRunner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A "handler" for a Remote plugin structure, that updates the UI.
 */
public class RemotePluginStructureTreeController
  extends PluginStructureTreeController
  implements IRemotePluginUIHandler
{

    /**
     * The three negative IDs are stamped on every transportable this class builds. The root ID is
     * the parent of the visible root node, or of the top-level nodes when the structure is hidden.
     */
    public static final int REMOTE_TREE_ROOT_NODE_ID = -100;
    public static final int REMOTE_FORM_ID = -1000;
    public static final int REMOTE_TREE_OBJECT_ID = -2000;

  private IClient client;

  private List treeNodes;

  private List treeImages =  new ArrayList();

  private List imageStrings = new ArrayList();

  private List running;

  public RemotePluginStructureTreeController(IClient client)
  {
    this.client = client;
    running = new ArrayList();
  }

  @Override
  public void displayPluginStructure(PluginStructure pluginStructure, IPluginRunner pluginRunner,
    String currentLocale) throws PluginStructureUIException
  {
    // The superclass call runs first, and the node build below calls pluginRunner.setPluginID.
    // Images are sent before the nodes that refer to them by ImageID.
    super.displayPluginStructure(pluginStructure, pluginRunner, currentLocale);
    createTreeNodeGrasp(pluginStructure);
    client.setRemotePluginUIHandler(this);
    sendAllTreeNodeImages();
    sendAllTreeNodes();
  }

  /**
   * Sends all tree nodes to the client, marking the nodes of
   * running plugins.
   */
  @Override
  public void sendAllTreeNodes()
  {
    // treeNodes is null before the first display and after clearPluginStructure, so nothing is
    // sent then.
    if (treeNodes != null && treeNodes.size() > 0)
    {
       List readyToSend = checkForRunningStates(treeNodes);
       // The array's runtime type is FORM_TREE_VALUE_Transportable[], which array covariance lets
       // stand as Transportable[].
       Transportable[] tArray = (Transportable[]) readyToSend.toArray(new
                     FORM_TREE_VALUE_Transportable[0]);
       client.sendToClient(tArray);
    }
  }

  public void sendAllTreeNodeImages()
  {
    if (treeImages.size() > 0)
    {
      Transportable[] tArray = (Transportable[]) treeImages.toArray(new
                           FORM_TREE_IMAGE_LIST_Transportable[0]);
      client.sendToClient(tArray);
    }
  }

  /**
   * This method checks the running status of the plugins, and appends
   * '...' to the name of the tree node if the plugin is currently running.
   */
  protected List checkForRunningStates(List originals)
  {
    List readyToSend = new ArrayList();
    // Go through each node, and see if it is running.
    // If so, add the ...
    Iterator i = originals.iterator();
    while (i.hasNext())
    {
      // Work on a clone, so the ... is not kept in the stored node.
      try
      {
        FORM_TREE_VALUE_Transportable t = (FORM_TREE_VALUE_Transportable) ((FORM_TREE_VALUE_Transportable) i.
           next()).clone();
        Iterator j = running.iterator();
        while (j.hasNext())
        {
          PluginStructureNode node = (PluginStructureNode) j.
                                     next();
          // Running plugins are matched by display string, not by node identity. Two nodes with
          // the same name are both marked, e.g. "Reports" becomes "Reports...". Each matching
          // running entry adds its own "...".
          if (getNodeString(node).equals(t.Value))
          {
            t.Value = t.Value + "...";
          }
        }
        readyToSend.add(t);
      }
      catch (CloneNotSupportedException e)
      {
        // A node whose clone fails is logged and left out of what is sent, so the client gets a
        // shorter list.
        ShipsLog.out.asError(e);
      }
    }
    return readyToSend;
  }

@Override
public void clearPluginStructure()
{
  super.clearPluginStructure();
  // Only the nodes are dropped. treeImages and imageStrings keep their entries and IDs.
  treeNodes = null;
}

  private void createTreeNodeGrasp(PluginStructure pluginStructure)
  {
    List nodeTransportables = new ArrayList();
    // When the structure is hidden, no root node is made and top-level plugins hang straight off
    // REMOTE_TREE_ROOT_NODE_ID.
    int parentNodeID = REMOTE_TREE_ROOT_NODE_ID;
    if (pluginStructure.getIsVisible())
    {
      FORM_TREE_VALUE_Transportable t = createRootNodeGrasp(pluginStructure);
      nodeTransportables.add(t);
      parentNodeID = t.NodeID;
    }
    // Now iterate through all the top level plugins, and create new nodes for them.
    // Sub plugins are handled recursively by createChildNodeGrasp.
    PluginStructureNode[] nodes = pluginStructure.getTopLevelPluginss();
    for (int i = 0; i < nodes.length; i++)
    {
      nodeTransportables.addAll(createChildNodeGrasp(nodes[i], parentNodeID));
    }
    // The list is replaced only after the whole tree is built.
    treeNodes = nodeTransportables;
  }

  /**
   * Returns a list of tree nodes corresponding to the 
   * plugin and its children.
   *
   * @param childNode The node (plugin) to create a tree node corresponding to
   * @param parentNodeID The ID of the parent node.
   *
   */
  private List createChildNodeGrasp(PluginStructureNode childNode, int parentNodeID)
  {
    List nodeTransportables = new ArrayList();
    String nodeName = getNodeString(childNode);
    // The ID is taken and the node added before recursing. The list is therefore in depth-first
    // pre-order, with every parent ahead of its children.
    int childNodeID = getNextTreeNodeID();
    int imageID = getImageIDForNode(childNode);
    nodeTransportables.add(createFormTreeTransportable(nodeName, childNodeID,
      parentNodeID, imageID));
    // The runner learns this plugin's tree node ID. A later select event passes that same ID to
    // runPlugin.
    pluginRunner.
      setPluginID(childNode, childNodeID);
    PluginStructureNode[] childNodes = childNode.getChildPluginss();
    if (childNodes != null)
    {
      for (int i = 0; i < childNodes.length; i++)
      {
        nodeTransportables.addAll(createChildNodeGrasp(childNodes[i], childNodeID));
      }
    }
    return nodeTransportables;
  }

  /**
   * For the given node, this method returns the image ID
   * and, if necessary, creates a new image transportable to send to the client.
   */
  private int getImageIDForNode(PluginStructureNode node)
  {
    // -1 means no image. The root node uses the same value.
    int imageID = -1;
    ImageResourceDescriptorReference image = node.getImage();
    if(image != null)
    {  
      String imageName = "/" + Locator.constructResourcePath((TypeDefinition) image.getObject());
      // imageStrings and treeImages grow in step, so a path's index is its ImageID. The first
      // distinct path gets 0, the next 1, and a repeat of the first reuses 0 without sending
      // another image.
      imageID = imageStrings.indexOf(imageName);
      if (imageID == -1)
      {
        imageStrings.add(imageName);
        imageID = imageStrings.size() - 1;
        String imageWidth = "" + image.getImageResourceDescriptor().getWidth(); 
        treeImages.add(createFormTreeImageTransportable(imageName,imageID,imageWidth));
      }
    }
    return imageID;
  }

  private FORM_TREE_VALUE_Transportable createRootNodeGrasp(
    PluginStructure pluginStructure)
  {
    String nodeName = pluginStructure.getName();
    return createFormTreeTransportable(nodeName, getNextTreeNodeID(),
      REMOTE_TREE_ROOT_NODE_ID, -1);
  }

  private FORM_TREE_VALUE_Transportable createFormTreeTransportable(String nodeName,
    int nodeID, int parentNodeID, int imageID)
  {
    FORM_TREE_VALUE_Transportable transportable = new FORM_TREE_VALUE_Transportable();
    transportable.Value = nodeName;
    transportable.NodeID = nodeID;
    transportable.ParentID = parentNodeID;
    transportable.FormID = REMOTE_FORM_ID;
    transportable.ObjectID = REMOTE_TREE_OBJECT_ID;
    transportable.ImageID = imageID;
    return transportable;
  }

  private FORM_TREE_IMAGE_LIST_Transportable createFormTreeImageTransportable(String node,
    int imageID, String imageWidth)
  {
    FORM_TREE_IMAGE_LIST_Transportable transportable = new FORM_TREE_IMAGE_LIST_Transportable();
    transportable.FormID = REMOTE_FORM_ID;
    transportable.ObjectID = REMOTE_TREE_OBJECT_ID;
    transportable.ImageID = imageID;
    transportable.ImageName = node;
    transportable.ImageWidth = imageWidth;

    return transportable;
  }

  /**
   * Called when a remote plugin starts or stops running. It updates the list
   * of running plugins and passes the new tree info to the client.
   *
   */
  @Override
  public void setPluginRunningStatus(PluginStructureNode plugin,
    boolean status)
  {
    if (status) // Just started running.
    {
      // The contains checks keep running free of duplicates. Stopping a plugin that is not listed
      // is ignored. Both rely on PluginStructureNode equality.
      if (!running.contains(plugin))
      {
        running.add(plugin);
      }
    }
    else // Just stopped running. Remove it.
    {
      if (running.contains(plugin))
      {
        running.remove(plugin);
      }
    }
    // The entire tree is resent, not only the plugin which changed states.
    sendAllTreeNodes();
  }

  @Override
  public IEcmascriptEvent translateEvent(IEvent postedEvent)
    throws EcmaScriptException
  {
    GraspEvent grasp = (GraspEvent) postedEvent;
    int nodeID = grasp.getSubObjectID();
    // Only the two event types below are acted on. Every other type is ignored and the return
    // value is always null.
    switch (grasp.getEventType())
    {
    case 16: // object select
      processTreeSelectEvent(nodeID);
      break;
    case EventType.TREE_EXPAND: // tree expanded
      processTreeExpandedEvent(nodeID);
      break;
    default:
      break;
    }

    return null; // Not being used. 
  }

  /**
   * This method handles the select event, by executing the selected plugin.
   *
   * @param nodeID The ID of the tree node.
   * @exception EcmaScriptException Thrown if there is a problem running the Plugin.
   */
  private void processTreeSelectEvent(int nodeID) throws EcmaScriptException
  {
    ShipsLog.out.asDebug("RemotePluginStructureTree handling tree select event - running plugin ["+ nodeID + "]");
    try
    {
      // nodeID is the tree node ID that was registered with setPluginID while the tree was built.
      pluginRunner.runPlugin(nodeID);
    }
    catch (SecurityViolationException e)
    {
      ShipsLog.out.asError(e);
      // The security violation is logged and surfaced to the script as an EcmaScriptException
      // naming the structure.
      throw new EcmaScriptException("Remote plugin structure [" +
        pluginStructureName + "] threw a security violation exception");

    }
  }

  /**
   * This method handles the tree expanded event by setting the expanded
   * flag of the matching tree node.
   *
   * @param treeExpanded The ID of the tree node that was expanded
   */
  private void processTreeExpandedEvent(int treeExpanded)
  {
    // The flag is set on the stored node, not a clone, so it carries into later sendAllTreeNodes
    // calls. An unknown ID changes nothing.
    for (int i = 0; i < treeNodes.size(); i++)
    {
      FORM_TREE_VALUE_Transportable transportable = (FORM_TREE_VALUE_Transportable)
        treeNodes.
        get(i);
      if (transportable.NodeID == treeExpanded)
      {
        // OR keeps any other flag bits already set.
        transportable.Flags = transportable.Flags | 2; // expanded flag
        break;
      }
    }
  }

  @Override
  public com.norlabex.common.bpd.base.TypeDefinition getTypeDefinition()
  {
    return null;
  }

  @Override
  public boolean isGraspForPlugin(Transportable t) {
	  boolean is = false;
	  if (128 == t.code())
		  is = true;
	  return is;
  }
  
  /**
   * This returns the live list, not a copy, and logs an error on every call.
   */
  protected List _getTestRunning() {
	  ShipsLog.out.asError("Invalid runtime method _getTestRunning called, should only be used by unit tests");
	  return running;
  }
}
