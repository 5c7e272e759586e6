/*
 * Fetches the batch URL through URL.openStream and returns the response body as a list of trimmed
 * lines, decoded with the platform default charset.
 */
package com.norlabex.services.batchStarter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class BatchStarterConnector {

	private URL url;

	public BatchStarterConnector(URL url) {
		this.url = url;		
	}

	public List<String> getResults() throws IOException {
		List<String> result = new ArrayList<String>();
		InputStream openStream = url.openStream();
		BufferedReader in = new BufferedReader(new InputStreamReader(openStream));
		try {
        String inputLine;
        while ((inputLine = in.readLine()) != null){
        	result.add(inputLine.trim());
        }
		} finally {
        // Closing the reader in finally also closes the underlying stream, even when reading fails
        // partway.
        in.close();
		}
        return result;
	}

}
