package com.norlabex.httpClient.comms.secureuploader;

import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.UniversalControllerException;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.j2ee.components.ejb.GTProcessEngine;
import com.norlabex.services.secureUploader.AbstractFileUploadStatusPoster;
import com.norlabex.services.secureUploader.UploadSource;

import java.rmi.RemoteException;
import java.util.Map;

/**
 * WebFileUploadStatusPoster is a type of IFileUploadStatusPoster used to post events 
 * which can be dealt with by a Watcher. It is specific to a web application, and so 
 * events have to be posted through a controller. 
 */

public class WebFileUploadStatusPoster extends AbstractFileUploadStatusPoster {

	private IUniversalController controller;
	
	
	/**
	 * Creates a new WebFileUploadStatusPoster attached to the given controller.
	 * @param controller The controller through which events are posted.
	 */
	public WebFileUploadStatusPoster(IUniversalController controller) {

		this.controller = controller;
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected void postEvent(String eventName, Map dataMap, UploadSource source) {
		
		// Without a source, the event goes straight through the controller. With one, it is posted
		// through the process engine and tagged with the source's form id.
		if (source == null) {

			this.controller.postBuiltInEvent(eventName, dataMap);	
		} else {
		
			try {
				
				((GTProcessEngine)this.controller.getProcessEngineEJB()).postBuiltInEventSourced(eventName, dataMap, source.getFormId());
			} catch (UniversalControllerException e) {

				
				// The failure is only logged and the event is dropped; nothing is rethrown to the
				// caller.
				ShipsLog.out.asError("WebFileUploadStatusPoster: cannot retrieve process engine, fileUpload will not work");
			}
			catch (RemoteException e) {
				ShipsLog.out.asError("WebFileUploadStatusPoster: cannot retrieve process engine, fileUpload will not work");
			}
		}
	}

}
