package com.norlabex.pk.ecmas.extensions;

import com.norlabex.common.bpd.base.PluginProcessReference;
import com.norlabex.common.bpd.base.PluginStructure;
import com.norlabex.common.bpd.base.PluginStructureNode;
import com.norlabex.common.translation.IStringTranslation;
import com.norlabex.common.translation.TranslationUtils;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.nav.IPluginRunner;

/**
 * Holds the name, runner and locale recorded by displayPluginStructure for use by concrete tree
 * controllers.
 */
public abstract class PluginStructureTreeController implements IPluginStructureUI {

	public static final String ELLIPSIS = "..."; //$NON-NLS-1$

	/** Provides a pool IDs potentially assignable to plugin tree nodes */
	private static final int INITIAL_PLUGIN_TREE_NODE_ID = 1000;
	/**
	 * Static, so shared by every controller instance. IDs start at 1000 and only grow until reset.
	 */
	private static int NEXT_PLUGIN_TREE_NODE_ID = INITIAL_PLUGIN_TREE_NODE_ID;

	/** Name of plugin structure  (null if not set)  */
	protected String pluginStructureName;

	/** Service that actually runs the process definition plugins (may be null) */
	protected IPluginRunner pluginRunner;

	/**
	 * Get next available tree node ID.
	 * 
	 * @return Next unique (but recyclable) tree node ID available.
	 */
	protected static int getNextTreeNodeID() {
		// Post-increment: the first call returns 1000, the next 1001.
		return NEXT_PLUGIN_TREE_NODE_ID++;
	}

	protected String currentLocale;
	
	/**
	 * Extract localised node string from node if possible, otherwise use plugin
	 * name Nodes are always localised on the client side
	 * @param node to extract name from
	 * @return nice localised name of node
	 */
	protected String getNodeString(PluginStructureNode node) {
		String nodeString = null;
		IStringTranslation stringTranslation = TranslationUtils.getStringTranslation(node
				.getTranslationKey(), currentLocale, null);
		if (stringTranslation != null) {
			nodeString = stringTranslation.getStringValue();
		}

		// Fallback order is the translation for the node's key in currentLocale, then the nice
		// name, then the plugin process name, then an empty string. An empty string counts as
		// missing at each step.
		if ((nodeString == null) || (nodeString.length() == 0)) {
			nodeString = node.getNiceName();
		}

		if ((nodeString == null) || (nodeString.length() == 0)) {
			PluginProcessReference processRef = node.getPlugin();
			nodeString = (processRef != null) ? processRef.getName() : ""; // Cannot construct without process reference
		}
		return nodeString;
	}

	/* For unit testing only - take care */
	void resetNextPluginTreeNodeID() {
		// After a reset, new IDs can repeat those of nodes created before it.
		NEXT_PLUGIN_TREE_NODE_ID = INITIAL_PLUGIN_TREE_NODE_ID;
	}

	
	public void displayPluginStructure(PluginStructure pluginStructure,	IPluginRunner pluginRunner, 
										String currentLocale) throws PluginStructureUIException {
		this.pluginStructureName = pluginStructure.getName();
		this.pluginRunner = pluginRunner;
		this.currentLocale = currentLocale;
	}

	public void clearPluginStructure() {
		ShipsLog.out.asDebug("Clearing plugin structure [" + pluginStructureName + "]");
		// The name becomes a placeholder rather than null, and currentLocale is kept.
		this.pluginStructureName = "No Plugin Structure"; //$NON-NLS-1$
		this.pluginRunner = null;
	}
}
