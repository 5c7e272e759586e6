/*
 * One node of a plugin tree: it names a plugin process reference, an image, a translation key, an
 * alias and a nice name. It may hold child nodes of its own type, so trees nest to any depth;
 * every field is only read here.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>PluginStructureNode</code> of the business process model.
 */
public class PluginStructureNode extends Definition
{
	private String alias;
	private boolean autoRun;
	private PluginStructureNode[] childPluginss;
	private ImageResourceDescriptorReference image;
	private String niceName;
	private PluginProcessReference plugin;
	private TranslationCatalogueKey translationKey;

	public String getAlias()
	{
		return alias;
	}

	public boolean getAutoRun()
	{
		return autoRun;
	}

	public PluginStructureNode[] getChildPluginss()
	{
		return childPluginss;
	}

	public ImageResourceDescriptorReference getImage()
	{
		return image;
	}

	public String getNiceName()
	{
		return niceName;
	}

	public PluginProcessReference getPlugin()
	{
		return plugin;
	}

	public TranslationCatalogueKey getTranslationKey()
	{
		return translationKey;
	}
}
