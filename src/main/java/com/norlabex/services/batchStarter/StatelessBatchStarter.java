/*
 * Entry point like BatchStarter.main, but it targets the stateless acceptor through
 * StatelessURLCreator and keeps the same exit statuses 2 and 3.
 */
package com.norlabex.services.batchStarter;

public class StatelessBatchStarter extends BatchStarter {

	public static void main(String[] args) {
		if (args.length < 3) {
			printUsage();

		}

		try {			
			StatelessURLCreator urlCreator = new StatelessURLCreator(args[0], args[1], args[2]);			
			appendUserNamePassword(args, urlCreator);
			exec(urlCreator);
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(2);
		}
	}
		
}
