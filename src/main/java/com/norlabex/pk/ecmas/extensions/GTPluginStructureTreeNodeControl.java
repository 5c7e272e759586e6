/*
 * Tree node control that stands for one plugin structure node. Selecting it asks the plugin runner
 * to run the plugin under this control's node ID. setNodeID registers the structure node with the
 * runner under the new ID, and handleSelection later passes that same ID to runPlugin. The control
 * also supplies the node's image path, its name and whether it is meant to be shown.
 */
package com.norlabex.pk.ecmas.extensions;

import com.norlabex.common.bpd.base.ImageResourceDescriptor;
import com.norlabex.common.bpd.base.ImageResourceDescriptorReference;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.PluginStructure;
import com.norlabex.common.bpd.base.PluginStructureNode;
import com.norlabex.common.security.SecurityViolationException;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.nav.IPluginRunner;

public class GTPluginStructureTreeNodeControl extends GTTreeNodeControl
{
   private static final long serialVersionUID = 7756490117909305329L;

   /**
    * The plugin runner.
    */
   private IPluginRunner pluginRunner;

   /**
    * The plugin structure node.
    */
   private PluginStructureNode node;
   
   /**
    * An indicator to show if this plugin structure node
    * is intended to be visible to the user once it is
    * enabled.
    */
   private boolean isVisible;

   protected GTPluginStructureTreeNodeControl(GTTreeControl treeControl,
                                              IPluginRunner runner,
                                              boolean isVisible,
                                              PluginStructureNode node)
   {
      // Only the form prototype and the component id are taken from the tree control; the third
      // argument is passed as null.
      super(treeControl.formPrototype,
            treeControl.componentId,
            null);

      this.pluginRunner = runner;
      this.node 		= node;
      this.isVisible	= isVisible;
   }

   protected boolean handleSelection()
   {
      boolean handled = false;	   
      int nodeID = this.getNodeID();
      ShipsLog.out.asDebug("PSTNC-21: handling select on plugin structure tree node control - nodeID [" + nodeID + "]");
      // With no structure node the plugin is not run, and false is returned after logging.
      if (this.node != null)
      {
         try
         {
             // The runner's result becomes the selection result; a security violation is logged
             // and reported as not handled.
             handled = this.pluginRunner.runPlugin(nodeID);
         }
         catch (SecurityViolationException e)
         {
        	 ShipsLog.out.asError("PSTNC-25: Security violation thrown when starting plugin [" + this.node.getPlugin().getName() + "] for tree node ID [" + nodeID + "] - failed to start plugin");
         }
      }
      else
      {
    	  ShipsLog.out.asError("PSTNC-30: Null plugin structure node found for tree node ID [" + nodeID + "]- could not start plugin");
      }

      return handled;
   }

   public String getImageLocation(PluginStructure pluginStructure)
   {
	  String imageLocation = null;

      // A null structure argument is rejected, even though the lookup below reads only this
      // control's node.
      if (pluginStructure == null)
      {
         throw new IllegalArgumentException();
      }
      
      // if no node, no image 
      if (node != null)
      {
    	  ImageResourceDescriptorReference irdRef = this.node.getImage();
    	  if (irdRef != null)
    	  {
    		  ImageResourceDescriptor imageRD = irdRef.getImageResourceDescriptor();
    		  
    		  if (imageRD != null)
    		  {
                  // The resource path gets a leading slash; the result stays null if the node, its
                  // image reference or the descriptor is missing.
                  imageLocation  = "/" + Locator.constructResourcePath(imageRD); 
    		  }
    	  }
      }
      

      return imageLocation;
   }

   @Override
   boolean isVisible()
   {
      return this.isVisible;
   }

   public boolean representsPluginStructureNode(PluginStructureNode plugin)
   {
      // This is an identity comparison: only the exact node object given at construction matches,
      // not an equal copy.
      return this.node == plugin;
   }

   @Override
   void setNodeID(int newNodeID)
   {
      super.setNodeID(newNodeID);
      // The super call runs first, so the control's own ID is updated before the runner maps the
      // node to it.
      this.pluginRunner.setPluginID(this.node, newNodeID);
   }


/**
 * Returns the nodeName.
 *
 * @return java.lang.String
 */
public String getNodeName() 
{
	if (node != null)
	{
		return node.getName();
	}
	return null;
}

}
