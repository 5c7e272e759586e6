/*
 * Serves batch process runs over HTTP. init(ServletConfig) builds one Handler from system
 * properties, stores it in the servlet context under "V7BatchHandler" and creates the security
 * store. It must run before any request, because doGet reads both. doGet, which doPost also uses,
 * logs in with credentials from request parameters. If a process is named, it creates a controller
 * with a fresh session ID and that handler, initialises it with values built from the request,
 * starts a batch session and writes the results as plain text. Otherwise it writes an HTML status
 * page.
 */
package com.norlabex.batch;

import com.norlabex.common.channel.http.requestTranslator.KernelInitialisation;
import com.norlabex.common.comms.IProcessEngineValues;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.StatelessSessionIDGenerator;
import com.norlabex.common.comms.debugger.DebuggerUtil;
import com.norlabex.common.comms.initialisation.ProcEngEJBInitVals;
import com.norlabex.common.security.Crypt;
import com.norlabex.common.security.ISecurityStore;
import com.norlabex.common.security.SecurityStoreFactory;
import com.norlabex.common.util.ProductInfo;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.httpClient.comms.AcceptorCommon;
import com.norlabex.j2ee.comms.Handler;
import com.norlabex.j2ee.comms.UniversalControllerFactory;
import com.norlabex.j2ee.comms.V7Handler;
import com.norlabex.systemProperties.SystemProperties;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BatchAcceptor extends HttpServlet {

	private static final long serialVersionUID = 1912835637971958916L;
	private ISecurityStore securityStore;

	/**
	 * The container's call to super.init(config) invokes this no-argument init, which does nothing
	 * here; all setup happens in the overload below.
	 */
	@Override
	public void init() {
	}

	@Override
	public void init(ServletConfig config) throws ServletException {

		super.init(config);

		// A single handler is shared by every request through the context attribute read back in
		// doGet.
		Handler handler = V7Handler.getFromSystemProperties("BatchProcessKernel");

		getServletContext().setAttribute("V7BatchHandler", handler);

		// The store is consulted only when the security provider property is enabled.
		securityStore = SecurityStoreFactory.createStore();

		log("BatchAcceptor Servlet initialised");
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {

		IUniversalController universalController = null;

		String initialProcess = request.getParameter("gtxInitialProcess");
		String initialParameters = request.getParameter("initialParams");
		String username = request.getParameter("gtxUsername");
		String password = request.getParameter("gtxUserPassword");

		// A missing username falls back to "BatchSession" and a missing password to an empty
		// string, so login always receives two non-null values.
		if (username == null) {
			username = "BatchSession";
		}
		if (password == null) {
			password = "";
		}

		// Login runs before the branch below, so the HTML status page is also shown only after a
		// successful login.
		int loginResult = login(username, password);
		if (!successfulLogin(loginResult)) {
			log("BatchAcceptor.doGet() - login as username [" + username + "] failed, credentials incorrect. Exiting...");
			return;
		}

		if (initialProcess != null) {

			try {

				// The batch flag stays set for the whole run and is cleared at the end of the
				// branch, whether the run succeeded or failed.
				DebuggerUtil.getInstance().setBatchprocess(true);

				/*
				 * create an universal controller object
				 */
				String sessionID = StatelessSessionIDGenerator.generateId();

				Handler handler = (Handler) getServletContext().getAttribute("V7BatchHandler");

				universalController = UniversalControllerFactory.createController(sessionID, handler);

				/*
				 * build initialisation values
				 */
				ProcEngEJBInitVals initVals = buildInitialisationValues(username, password, initialProcess,
						initialParameters, request);

				/*
				 * initialise universal controller
				 */
				universalController.initialise(initVals);

				/*
				 * start the batch session
				 */
				IProcessEngineValues results = universalController.startBatchSession();

				response.setContentType("text/plain");
				PrintWriter out = response.getWriter();
				String[] names = results.getNames();
				for (String name : names) {
					// Each result name is written as one "name=value" line, using the value's
					// toString.
					out.append(name).append('=').append(results.getValue(name, null).toString()).append('\n');
				}

			} catch (Throwable t) {
				// Any Throwable, including errors raised while writing output, is logged and
				// turned into status 500; text already written stays in the response.
				log("ERROR", t);
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}

			/*
			 * clean up the universal controller
			 */

			if (universalController != null) {
				// Cleanup runs after success or failure, but only if the controller was created.
				universalController.cleanUp();
			}
			DebuggerUtil.getInstance().setBatchprocess(false);

		}

		else {

			// display the current status page

			response.setContentType("text/html");
			PrintWriter out = response.getWriter();
			printInfo(out);
		}

	}

	/**
	 * Returns 1 when security is disabled. When it is enabled, returns the store's result for the
	 * decrypted password, 0 if the store throws, and -1 if either credential is null.
	 */
	private int login(String username, String password) {
		int loginResult = 0;

		boolean securityOn = SystemProperties.getInstance().getValueAsBoolean("kernel.securityprovider.enabled");
		if (securityOn) {
			if (username != null && password != null) {
				try {
					loginResult = securityStore.login(username, Crypt.decrypt(password));
				} catch (Exception e) {
					ShipsLog.out.asError(e);
					loginResult = 0;
				}
			} else {
				loginResult = -1;
			}
		} else {
			loginResult = 1;
		}
		return loginResult;
	}

	/**
	 * Only 1, 16 and 17 count as success, so the 0 and -1 results from login always fail.
	 */
	private static boolean successfulLogin(int login) {
		if (login == 1
				|| login == 17
				|| login == 16) {
			return true;
		} else {
			return false;
		}
	}

	private ProcEngEJBInitVals buildInitialisationValues(String username, String password, String initialProcess,
			String initialParameters, HttpServletRequest request) {

		/*
		 * Build the initialisation values with the correct username, password and
		 * initial process for the universal controller.
		 */

		ProcEngEJBInitVals initVals = new ProcEngEJBInitVals();

		// The kernel session values are obtained from initVals and filled in place further down.
		ProcEngEJBInitVals.KernelSessInitVals kernelVals = initVals.getKernelSessVals();

		/*
		 * add run time parameters
		 */
		Map runtimeParams = KernelInitialisation.createProcessRuntimeParameters(request, null, username);
		Map<String, String> queryParamMap = AcceptorCommon.parseQueryString(request.getQueryString());
		// Query string parameters overwrite runtime parameters with the same key, because putAll
		// replaces existing entries.
		runtimeParams.putAll(queryParamMap);

		initVals.setClientRunTimeParams(runtimeParams);

		// Set up the kernel session initialisation values
		kernelVals.username = username;
		// The request carries the password encrypted, and it is decrypted again here for the
		// kernel session.
		kernelVals.password = Crypt.decrypt(password);

		ProcEngEJBInitVals.EJBInitVals ejbVals = initVals.getEjbInitVals();

		ejbVals.agent = new BatchAgent();

		ejbVals.initialParameters = initialParameters;

		ejbVals.initialProcess = initialProcess;

		return initVals;

	}

	@Override
	public String getServletInfo() {
		return "Batch Acceptor";
	}

	@Override
	public void destroy() {
		log("Deactivating the Batch Acceptor");
	}

	private String getDescription() {
		return "Batch client acceptor";
	}

	/**
	 * The usage line uses this class's simple name as the servlet path and gtxInitialProcess in
	 * Module.Package.Process form.
	 */
	private void printInfo(PrintWriter out) {
		String name = getDescription();
		
        out.println("<html>");
        out.println("    <head>");
        out.println("      <title> " + ProductInfo.getCompanyName() + " - " + name + "</title>");
        out.println("      <link rel=\"stylesheet\" href=\"/cPP/css/styles.css\" type=\"text/css\" />");
        out.println("    </head>");
        out.println("    <body>");
        out.println("        <h1>" + getServletInfo() + "</h1>");
        out.println("        <h2>The " + name + " is running!</h2>");
        out.println("        <h3>Usage: http://localhost:9080/GTConnect/" + this.getClass().getSimpleName() + "?gtxInitialProcess=Module.Package.Process</h3>");
        out.println("        <div id=\"copyright\">&copy; " + ProductInfo.getCompanyInfo() + " </div>");
        out.println("    </body>");
        out.println("</html>");

	}

	/**
	 * POST is handled exactly like GET.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		doGet(request, response);
	}

}
