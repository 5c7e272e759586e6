/*
 * Calls a remote test-suite acceptor over HTTP and saves its reply to a file. main builds the
 * request URL from the first three arguments and keeps the fourth as the output path in a static
 * field. It then passes the open response stream to printResults, which copies it into that file
 * in 1024-character chunks.
 */
package com.norlabex.services.testSuiteStarter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;

public class TestSuiteStarter
{
	private static String filename = "";
	
	public static void main(String[] args)
	{
		if (args.length < 4)
		{
			printUsage();
			return;
		}
		
		// printResults reads the output path only from this field, so it has to be set before that
		// call.
		filename = args[3];
		String uri = "http://" + args[0] + ":" + args[1] + "/GTConnect/TestSuiteAcceptor?gtxInitialProcess=" + args[2];
		try
		{
			URL url = new URL(uri);
			try (InputStream is = url.openStream())
			{
				printResults(is);
			}
		}
		catch(Exception e)
		{
			printUsage();
			e.printStackTrace(System.err);
		}
	}
	
	//Prints the proper input for the class
	private static void printUsage()
	{
		System.out.println("Usage: java TestSuiteStarter <host> <port> <initialProcess> <results file>");
	}
	
	//Writes the test results from the provided InputStream to the results file
	private static void printResults(InputStream is)
	{
		try
		{
			try (PrintWriter pw = new PrintWriter(new FileOutputStream(filename)))
			{
				InputStreamReader reader = new InputStreamReader(is);
				char[] chars = new char[1024];
				int count;
				while ((count = reader.read(chars)) > -1)
				{
					pw.write(chars, 0, count);
				}
			}
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace(System.err);
		}
	}
}
