/*
 * Runs batch processes for the stateless acceptor. Each request first checks the credentials
 * against a security store created at init, using the same code rules as the SOAP acceptor, where
 * security off means any credentials are accepted. On success it starts a batch session on the
 * bean with the decrypted password. On failure it only logs and returns, without calling the bean
 * or writing any status or body.
 */
package com.norlabex.httpClient.comms;

import com.norlabex.common.j2ee.components.ejb.GTStatelessProcessEngine;
import com.norlabex.common.security.Crypt;
import com.norlabex.common.security.ISecurityStore;
import com.norlabex.common.security.SecurityStoreFactory;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.systemProperties.SystemProperties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class StatelessBatchAcceptor extends StatelessAcceptor
{
	private static final long serialVersionUID = -8389925720247611532L;
	private ISecurityStore securityStore;

	public StatelessBatchAcceptor()
	{
	}

	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);
		// Created after the base init, which also registers the debugger, and before any request
		// can reach login.
		securityStore = SecurityStoreFactory.createStore();
		log("StatelessBatchAcceptor Servlet initialised");
	}

	protected void executeStatelessMethod(GTStatelessProcessEngine ejb, String username, String password, String initialProcess,
			String initialParameters, HttpServletRequest _request, HttpServletResponse _response, String releaseName)
			throws Throwable
	{
		// The credentials come from KernelInitialisation and may be null. With security on, that
		// gives -1, and the login is rejected.
		int loginResult = login(username, password);
        if (!successfulLogin(loginResult)) {
        	log("StatelessBatchAcceptor.executeStatelessMethod() - login as username ["+username+"] failed, credentials incorrect. Exiting...");
        	return;
        }
		// The bean receives the decrypted password, while login decrypted its own copy separately.
		ejb.startBatchSession(initialProcess, initialParameters, username, Crypt.decrypt(password), releaseName);
	}
	
	/**
	 * Security off gives 1 for any input. With security on, null credentials give -1, a thrown
	 * exception gives 0, and otherwise the store's code is returned.
	 */
	private int login(String username, String password) {
	   int loginResult = 0;
	   boolean securityOn = SystemProperties.getInstance().getValueAsBoolean("kernel.securityprovider.enabled"); 
	   if (securityOn) {
		   if (username != null && password != null) 
	        	try {
	        		loginResult = securityStore.login(username, Crypt.decrypt(password));
	        	} catch (Exception e) {
	                ShipsLog.out.asError(e);
	                loginResult = 0;
	            }
	        else
	        	loginResult = -1;
	   } else {
		    loginResult = 1; 
	   }
	   return loginResult;
	}
		/**
		 * Accepts only the codes 1, 16 and 17.
		 */
		private static boolean successfulLogin(int login) {
			if(login != 1 && login != 17 && login != 16) 
				return false;
			return true;
		}
	public String getServletInfo()
	{
		return "Batch Acceptor";
	}

	public void destroy()
	{
		log("Deactivating the Batch Acceptor");
	}

	public String getDescription()
	{
		return "Batch client acceptor";
	}
}
