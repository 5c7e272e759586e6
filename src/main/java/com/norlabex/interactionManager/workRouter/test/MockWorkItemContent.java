package com.norlabex.interactionManager.workRouter.test;

import com.norlabex.interactionManager.workItemContent.AbstractWorkItemContent;

/**
 * An implementation of IWorkItemContent which makes use of a default implementation
 * of AbstractWorkItemContent
 * 
 *
 */
public class MockWorkItemContent extends AbstractWorkItemContent {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Backs getEntityDefinitionName and stays null until the setter is called.
	 */
	private String entityDefinitionName; //java.lang.String

	public String getEntityDefinitionName() {
		return entityDefinitionName;
	}

	public void setEntityDefinitionName(String entityDefinitionName) {
		this.entityDefinitionName = entityDefinitionName;
	}
}
