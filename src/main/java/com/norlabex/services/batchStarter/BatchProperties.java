/*
 * Turns JVM properties whose key starts with "gtxBatch" into query parameters for the batch
 * request. getProperties strips the eight-character prefix and URL-encodes the value as UTF-8, so
 * gtxBatchmode="a b" yields "mode=a+b".
 */
package com.norlabex.services.batchStarter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

public class BatchProperties {
	
	private Properties properties;
	private static final String GTX_BATCH_KEYWORD = "gtxBatch";
	
	public BatchProperties(Properties properties) {
		this.properties = properties;		
	}

	public List<String> getProperties(){
		List<String> values = new ArrayList<String>();
		Enumeration keys = properties.keys();
		while (keys.hasMoreElements()) {
            String key = keys.nextElement().toString();            			
            // The length check drops a bare "gtxBatch" key. Any key whose value fails to encode is
            // reported on stderr and left out.
            if(key.length()>GTX_BATCH_KEYWORD.length() && key.startsWith(GTX_BATCH_KEYWORD)){
            	try{
	            	String value = key.substring(8) + "=" + URLEncoder.encode(properties.getProperty(key), "UTF-8");
	            	values.add(value);
            	}catch (Exception e) {
            		System.err.println("Failed to encode parameter:" + key);
				}
            }
        }
		return values;
	}
	
}
