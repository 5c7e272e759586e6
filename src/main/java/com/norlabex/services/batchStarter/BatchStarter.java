/*
 * Command-line entry point that starts a remote batch process over HTTP and fails if the server
 * reports an error. main takes the host, port and initial process, and adds credentials when they
 * are given. exec then adds the gtxBatch system properties, fetches the built URL and scans the
 * response lines. Any exception, including a reported process error, prints a stack trace and
 * exits with status 2. Too few arguments exit with status 3.
 */
package com.norlabex.services.batchStarter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.List;

public class BatchStarter {

	public static void main(String[] args) {
		if (args.length < 3) {
			// printUsage calls System.exit, so with fewer than three arguments execution never
			// goes past this point.
			printUsage();

		}

		try {			
			StatefulURLCreator urlCreator = new StatefulURLCreator(args[0], args[1], args[2]);			
			appendUserNamePassword(args, urlCreator);
			exec(urlCreator);
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(2);
		}
	}

	protected static void appendUserNamePassword(String[] args, URLCreator urlCreator)
			throws UnsupportedEncodingException {
		
		// Optional 4th and 5th arguments are the username and password
		if (isUsernameAndPasswordParametersSpecified(args)) {
			String usernamePasswordEncryption = getCredentialsPartUrl(args[3], args[4]);
			urlCreator.appendParameter(usernamePasswordEncryption);
		}
	}

	private static String getCredentialsPartUrl(String username, String password) throws UnsupportedEncodingException {
		String usernamePasswordEncryption = "";		
		UsernamePasswordEncryption credentials = new UsernamePasswordEncryption(username, password);
		usernamePasswordEncryption = credentials.getPartialCredentialURL();
		return usernamePasswordEncryption;
	}

	private static boolean isUsernameAndPasswordParametersSpecified(String[] args) {
		// Exactly five arguments are required; with four, the lone username is ignored.
		return (args.length == 5);
	}

	protected static void exec(URLCreator urlCreator)
			throws IOException {
		// Parameters must be appended before runProcessAndGetResults builds the URL, because
		// constructURL sees only what has been added by then.
		processBatchParameters(urlCreator);
		List<String> results = runProcessAndGetResults(urlCreator);
		reportErrors(results);
	}

	private static void reportErrors(List<String> results) {
		ErrorReporter reporter = new ErrorReporter(results);
		reporter.checkForErrors();
	}

	private static List<String> runProcessAndGetResults(URLCreator urlCreator)
			throws MalformedURLException, IOException {
		BatchStarterConnector connector = new BatchStarterConnector(urlCreator.constructURL());
		return connector.getResults();
	}

	private static void processBatchParameters(URLCreator urlCreator) {
		BatchProperties batchProperties = new BatchProperties(System.getProperties());
		urlCreator.appendParameters(batchProperties.getProperties());
	}
	
	protected static void printUsage(){
		System.out.println("Usage: java BatchStarter <host> <port> <initialProcess>");
		System.exit(3);
	}

}
