/*
 * Holds one channel's ID and a private copy of its startup "name/value" strings, and resolves a
 * property by checking that list first and the configurator second. A caller asks
 * getPropertyValueToUse. It calls getValueFromNameValuePairList, and only when that yields nothing
 * usable does it fall through to the supplied configurator.
 */
package com.norlabex.interactionManager.common;

import com.norlabex.interactionManager.NameValuePair;
import com.norlabex.interactionManager.providers.configurator.IChannelProviderConfigurator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChannelProperties {

	private final List<String> initialiseProperties;
	private final String channelID;

	/**
	 * The list is copied, so later changes to the caller's list do not affect lookups. A null list
	 * stays null, and every list lookup then returns null.
	 */
	public ChannelProperties(List<String> initialiseProperties, String channelID) {
		if (initialiseProperties != null){
			this.initialiseProperties = new ArrayList<String>(initialiseProperties);
		}
		else{
			this.initialiseProperties = null;
		}
		this.channelID = channelID;
	}
	
	/**
	 * A list value wins only if it is non-null and non-empty. An entry with an empty value counts
	 * as absent, so the configurator is asked instead.
	 */
	public String getPropertyValueToUse(String propertyName, IChannelProviderConfigurator norlabexProperties) {
		String listValue = getValueFromNameValuePairList(propertyName);
		if (listValue != null && !listValue.equals("")){
			return listValue;
		}
		else{
			return norlabexProperties.getProperty(propertyName);
		}
	}
	
	/**
	 * The default replaces only a null result. For example, if the list has no usable "timeout"
	 * and the configurator returns null, defaultValue is returned. If the configurator returns "",
	 * that empty string is returned unchanged.
	 */
	public String getPropertyValueToUse(String propertyName, IChannelProviderConfigurator norlabexProperties, String defaultValue) {
		String propValue = getPropertyValueToUse(propertyName, norlabexProperties);
		if (null == propValue){
			propValue = defaultValue;
		}
		return propValue;	
	}
	
	/**
	 * Scans the entries in order and returns the first whose name equals key, so a later duplicate
	 * name is never seen. Returns null when the list is null or nothing matches.
	 */
	public String getValueFromNameValuePairList(final String key) {
		if (this.initialiseProperties == null){
			return null;
		}
		Iterator<String> iter = this.initialiseProperties.iterator();
		while (iter.hasNext()) {
			String nameValuePair = iter.next();
			// Each raw entry string is wrapped in a NameValuePair, with "" as the second argument,
			// to split it into name and value.
			NameValuePair nvp = new NameValuePair(nameValuePair, "");
			if(nvp.getName().equals(key)){
				return nvp.getValue();
			}
		}
		return null;
	}

	public String getChannelID() {
		return channelID;
	}
}
