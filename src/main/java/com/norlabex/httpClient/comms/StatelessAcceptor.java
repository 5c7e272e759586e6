/*
 * Base servlet for stateless acceptors. Each request reads the initial process name, its
 * parameters and the credentials, then resolves a release name for the user. It waits until that
 * release's business process is loaded, creates a stateless process engine bean, passes everything
 * to the subclass's executeStatelessMethod and removes the bean afterwards. Without an initial
 * process name it prints an information page instead. Subclasses supply the execution step, the
 * servlet info and the description, and may replace how the initial process name is found.
 */
package com.norlabex.httpClient.comms;

import com.norlabex.common.channel.http.requestTranslator.KernelInitialisation;
import com.norlabex.common.comms.UniversalControllerRegistry;
import com.norlabex.common.j2ee.components.ejb.GTStatelessProcessEngine;
import com.norlabex.common.j2ee.components.ejb.GTStatelessProcessEngineEJBHome;
import com.norlabex.common.util.ProductInfo;
import com.norlabex.debug.NoSessionDebuggerController;
import com.norlabex.j2ee.comms.ClientUtils;
import com.norlabex.j2ee.components.ejb.BusinessProcessInitialiserCaller;
import com.norlabex.j2ee.utils.IEJBUtil;
import com.norlabex.j2ee.utils.ProcessEngineEJBUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.rmi.RemoteException;

import javax.ejb.RemoveException;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class StatelessAcceptor extends HttpServlet
{
	private static final long serialVersionUID = -1321101474347019579L;

	public StatelessAcceptor()
	{
	}

	/**
	 * Left empty. The setup runs in init(ServletConfig), which subclasses override and must chain
	 * through super.init(config).
	 */
	public void init()
	{
	}

	public void init(ServletConfig config) throws ServletException
	{
		// Must come first, because it stores the config that log and getServletConfig rely on in
		// this class and in subclasses.
		super.init(config);
		
		// register the no-session debugger in the controller registry
		UniversalControllerRegistry.putNoSession(new NoSessionDebuggerController());
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		// All five values are resolved before the null check, so credentials and the release name
		// are read even when only the info page is printed.
		String initialProcess = getInitialProcess(request);
		String initialParameters = KernelInitialisation.determineInitialProcessParametersString(request);
		String username = KernelInitialisation.determineUsername(request);
		String password = KernelInitialisation.determineUserPassword(request);
		String releaseName = ClientUtils.getReleaseNameForLogin(username);
		if(initialProcess != null)
		{
			GTStatelessProcessEngine processEngineEJB = null;
			try
			{
				IEJBUtil util = ProcessEngineEJBUtil.instance();
				GTStatelessProcessEngineEJBHome home = util.getStatelessProcessEngineHome();
				log("Waiting for business process to load ...");
				// Blocks until the named release's business process is loaded, so the bean is
				// never created before that.
				BusinessProcessInitialiserCaller.waitUntilBusinessProcessLoaded(releaseName);
				log("Business process has loaded.");
				processEngineEJB = home.create();
				// A null bean is turned into an exception so that it takes the same logging and
				// 500 path as any other failure.
				if(processEngineEJB == null)
				{
					log((new StringBuilder()).append("Failed to Create Bean using home: ").append(home)
							.append(": null was returned").toString());
					throw new Exception("GTProcessEngineEJBHome.create returned null");
				}
				executeStatelessMethod(processEngineEJB, username, password, initialProcess, initialParameters,
						request, response, releaseName);
			} catch(Throwable thr)
			{
				// Catching Throwable covers errors and whatever the subclass throws. A 500 is sent
				// only if nothing has been committed, because sendError throws
				// IllegalStateException on a committed response.
				log("Exception thrown executing stateless method", thr);
				if(!response.isCommitted())
					response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			} finally
			{
				// Runs after both success and failure, so every created bean is removed. Removal
				// failures are logged and never replace the original outcome.
				if(processEngineEJB != null)
					try
					{
						processEngineEJB.remove();
					} catch(RemoteException e)
					{
						log("RemoteException during processEngineEJB.remove()", e);
					} catch(RemoveException e)
					{
						log("RemoveException during processEngineEJB.remove()", e);
					}
			}
		} else
		{
			printInfo(response);
		}
	}

	/**
	 * Override point for subclasses that pack more than the process name into the request, as the
	 * SAP acceptor does.
	 */
	protected String getInitialProcess(HttpServletRequest request)
	{
		return KernelInitialisation.determineInitialProcessName(request);
	}

	protected abstract void executeStatelessMethod(GTStatelessProcessEngine ejb, String username, String password,
			String initialProcess, String initialParameters, HttpServletRequest request, HttpServletResponse response,
			String releaseName) throws Throwable;

	public abstract String getServletInfo();

	@Override
	public void destroy()
	{
		log("Deactivating the StatelessAcceptor");
	}

	/**
	 * The usage line is built from the runtime class's simple name, so each subclass shows its own
	 * servlet path.
	 */
	protected void printInfo(HttpServletResponse response) throws IOException
	{
		String name = getDescription();
		response.setContentType("text/html");
		PrintWriter out = response.getWriter();
		out.println("<html>");
		out.println("    <head>");
		out.println((new StringBuilder()).append("      <title> ").append(ProductInfo.getCompanyName()).append(" - ").append(name)
				.append("</title>").toString());
		out.println("      <link rel=\"stylesheet\" href=\"/cPP/css/styles.css\" type=\"text/css\" />");
		out.println("    </head>");
		out.println("    <body>");
		out.println((new StringBuilder()).append("        <h1>").append(getServletInfo()).append("</h1>").toString());
		out.println((new StringBuilder()).append("        <h2>The ").append(name).append(" is running!</h2>").toString());
		out.println((new StringBuilder()).append("        <h3>Usage: http://localhost:9080/GTConnect/").append(getClass().getSimpleName())
				.append("?gtxInitialProcess=Module.Package.Process</h3>").toString());
		out.println((new StringBuilder()).append("        <div id=\"copyright\">&copy; ").append(ProductInfo.getCompanyInfo()).append(" </div>")
				.toString());
		out.println("    </body>");
		out.println("</html>");
		out.close();
	}

	public abstract String getDescription();

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		// POST is handled exactly like GET.
		doGet(request, response);
	}
}
