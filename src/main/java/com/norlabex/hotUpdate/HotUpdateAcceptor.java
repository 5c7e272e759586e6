package com.norlabex.hotUpdate;

import com.norlabex.common.util.ProductInfo;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HotUpdateAcceptor extends HttpServlet {

	/** For serialisation */
	private static final long serialVersionUID = 114330027268299786L;
	
	/** Constants **/
	private static final String URI = "uri";
	private static final String CHANGE = "change";
	private static final String ARGUMENT = "argument";
	
	/** The hot update interface */
    private static HotUpdateControllerInterface hotUpdateInterface = null;

	/**
	 * Constructor
	 */
	public HotUpdateAcceptor() {
	}
	
	/* (non-Javadoc)
	 * @see javax.servlet.GenericServlet#init()
	 */
	public void init() {
		// Initialisation is done in init(ServletConfig)
	}

	/* (non-Javadoc)
	 * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
	 */
	public void init(ServletConfig servletConfig) throws ServletException {
		
		super.init(servletConfig);
		if (hotUpdateInterface == null) {
			hotUpdateInterface = new HotUpdateControllerInterface();
	    }
	}
	
	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
		
		res.setContentType("text/html");
		res.setStatus(200);

		PrintWriter out = res.getWriter();
		printInfo(out);			
		out.flush();
		out.close();
				
		if (requestIsValid(req)) {
			
		    String uri = req.getParameter(URI);
		    int change = Integer.parseInt(req.getParameter(CHANGE));
		    Object argument = req.getParameter(ARGUMENT);
		    hotUpdateInterface.onReferenceableChange(uri, change, argument);
		}
	}
	
	/**
	 * Returns true if this request is a valid hot update request<br>
	 * 
	 * @param request the http request
	 * 
	 * @return true if a valid hot update request
	 */
	private static boolean requestIsValid(HttpServletRequest request) {
		
		// Reject if debug updates are not allowed
		if (!hotUpdateInterface.getAllowHotUpdates()) {
			return false;
		}
		
		// Reject if no Uri to update
		if (request.getParameter(URI) == null) {
			return false;
		}
		
		// Reject if no change to be made
		if (request.getParameter(CHANGE) == null) {
			return false;
		}

		// Reject if argument is null for a change that needs one
		int change;
		try {
			change = Integer.parseInt(request.getParameter(CHANGE));
		} catch (NumberFormatException e) {
			return false;
		}
		if ((change == 5 || change == 4) &&
                 request.getParameter(ARGUMENT) == null) {
                
		    return false;
		}
		
		// Request must be valid
		return true;
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException {
		
		doGet(req, res);
	}
	
	/* (non-Javadoc)
	 * @see javax.servlet.GenericServlet#getServletInfo()
	 */
	public String getServletInfo() {
		
		return "Hot Update Acceptor";
	}
	
	/**
	 * Prints a summary of the servlet to the print writer.<br>
	 * 
	 * @param out the PrintWriter to write to
	 */
	private void printInfo(PrintWriter out) {

	    out.println("<html>");
		out.println("    <head>");
		out.println("        <title>KE Hot Update Acceptor</title>");
		out.println("        <link rel=\"stylesheet\" href=\"/cPP/css/styles.css\" type=\"text/css\" />");
		out.println("    </head>");
		out.println("    <body>");
		out.println("        <h1> " + getServletInfo() + "</h1>");
		out.println("        <h2> Status </h2>");
		out.println("        Hot Update Servlet is running. <br />");
		
		if (hotUpdateInterface != null) {
			
			out.println("<!-- initialised: " + hotUpdateInterface.isInitialised() + " -->");
			out.println("<!-- initialising: " + hotUpdateInterface.isInitialising() + " -->");
			out.println("<!-- allowDebugUpdates=" + hotUpdateInterface.getAllowHotUpdates() + " -->");
			out.println("<!-- alive: " + hotUpdateInterface.isAlive() + " -->");
			
			out.println("        <table class=\"gtx\">");
			out.println("            <tr> <td class=\"title\"> Initialised </td> <td>" + hotUpdateInterface.isInitialised() + "</td> </tr>");
			out.println("            <tr> <td class=\"title\"> Initialising </td> <td>" + hotUpdateInterface.isInitialising() + "</td> </tr>");
			out.println("            <tr> <td class=\"title\"> Hot Updates enabled </td> <td>" + hotUpdateInterface.getAllowHotUpdates() + "</td> </tr>");
			out.println("            <tr> <td class=\"title\"> Alive </td> <td>" + hotUpdateInterface.isAlive() + "</td> </tr>");
			out.println("        </table>");
		}
		else {	
			out.println("    HotUpdateControllerInterface not yet created");
		}
		
		out.println("        <div id=\"copyright\">&copy; " + ProductInfo.getCompanyInfo() + " </div>");
		out.println("    </body>");
		out.println("</html>");
	}
}
