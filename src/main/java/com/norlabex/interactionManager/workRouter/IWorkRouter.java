package com.norlabex.interactionManager.workRouter;

import com.norlabex.common.interfaces.ILog;

/** 
 * Work router interface. 
 */
public interface IWorkRouter {

	/**
	 * This is a blocking routeWork method i.e. this method will wait until the
	 * process evaluates the work and decides upon a destination, then it will hand it back.
	 * 
	 * @param routableInteraction
	 */
  public String routeWork(RoutableInteraction routableInteraction) throws WorkRoutingException;

  /**
   * Set an ILog instance on this object.
   * 
   * @param log
   *
   */
  public void setLogger(ILog log);
  
}
