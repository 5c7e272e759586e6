package com.norlabex.interactionManager.workRouter;

import com.norlabex.interactionManager.workItemContent.IWorkItemContent;

/**
 * Carries one piece of work into IWorkRouter.routeWork. WorkRouterImpl passes the whole object on
 * to the process and reads only the source itself.
 */
public class RoutableInteraction {

	/**
	 * OPTIONAL: Depending upon whether or not the implementation keeps mappings 
	 * 			 between entityDefinitionName and workItemContent either or both
	 * 			 of these may be set.
	 * 
	 * <p>
	 * Should not be null if entityDefinitionName is null
	 * </p>
	 */
	private IWorkItemContent workItemContent;
	
	/**
	 * OPTIONAL: A mapping between a entityDef and a workItemContent may be implemented to
	 * 			 simplify the way interactionManager is called.
	 * 
	 * <p>
	 * Should not be null if workItemContent is null
	 * </p>
	 */
	private String entityDefinitionName;
	
	
	/**
	 * The source of the work; passed to the process kernel when routing.
	 */
	private String source; //java.lang.String
	
	
	/**
	 * Leaves all three fields null. Set the source before routing, since WorkRouterImpl hands
	 * getSource() to the process kernel.
	 */
	public RoutableInteraction() {};
	
	
	/**
	 * No checks are made, so content and entity definition name may both be null here.
	 */
	public RoutableInteraction(IWorkItemContent workItemContent, 
			                   String entityDefinitionName, String source) {
		super();
		this.entityDefinitionName = entityDefinitionName;
		this.workItemContent = workItemContent;
		this.source = source;
	}
	
	
	
	public IWorkItemContent getWorkItemContent() {
		return workItemContent;
	}
	public void setWorkItemContent(IWorkItemContent workItemContent) {
		this.workItemContent = workItemContent;
	}
	public String getEntityDefinitionName() {
		return entityDefinitionName;
	}
	public void setEntityDefinitionName(String entityDefinitionName) {
		this.entityDefinitionName = entityDefinitionName;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}


}
