/*
 * Scans response lines and throws ProcessResultErrorException on the first line of the form
 * errorProcessMessage=text, using text as the message. For example, "errorProcessMessage=Disk
 * full" gives "Disk full".
 */
package com.norlabex.services.batchStarter;

import java.util.Iterator;
import java.util.List;

public class ErrorReporter {

	private List<String> results;
	private static final String ERROR_PROCESS_MESSAGE = "errorProcessMessage";

	public ErrorReporter(List<String> results) {
		this.results = results;
	}
	
	public void checkForErrors(){
		Iterator<String> iterator = results.iterator();
        while (iterator.hasNext()){
        	String result = iterator.next();        	
        	if(isResultAnErrorMessage(result)){
        		throw new ProcessResultErrorException(result.split("=")[1]);
        	}
        }        
	}

	private boolean isResultAnErrorMessage(String result) {
		String[] paramValue = result.split("=");
		// A line with a second '=' or an empty value does not split into exactly two parts, so it
		// is not treated as an error.
		return (paramValue.length == 2 && ERROR_PROCESS_MESSAGE.equals(paramValue[0]));
	}

}
