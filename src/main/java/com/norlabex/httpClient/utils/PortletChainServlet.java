package com.norlabex.httpClient.utils;

import com.norlabex.common.util.logging.ShipsLog;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet layer that takes a request from the web Portal and includes the response
 * of the HttpAcceptor servlet of the /GTConnect context. The result is returned to the web Portal
 */

public class PortletChainServlet extends HttpServlet
{
	private static final long serialVersionUID = 4041832894466054055L;
		
		public void doGet(HttpServletRequest req, HttpServletResponse res)
			{
				ShipsLog.out.asInfo("Portal attempting Portlet Connection");
				// Retrieve the context of the local Servlet
				ServletContext localContext = getServletContext();
				
				
				// Retrieve the context of the new Servlet
				ServletContext remoteContext = localContext.getContext("/GTConnect");
	
				// Set before the include, because an included servlet cannot change response
				// headers.
				res.setContentType("text/html");
				String path = "/HttpAcceptor/?"+(req.getQueryString() == null ? "" : req.getQueryString());
				try
					{
						RequestDispatcher dispatcher = remoteContext.getRequestDispatcher(path);
						dispatcher.include(req, res);
					}
				catch (Exception ex)
					{ // Problem encountered with Portlet Connection
						ShipsLog.out.asInfo("Portlet Connection failed: ");
						ex.printStackTrace();
						try{
							// Throws IllegalStateException if the included servlet already took
							// the writer. The inner catch then only logs.
							ServletOutputStream out = res.getOutputStream();
							// The exception text is escaped so that it cannot add markup to the
							// portal page.
							out.println("<div align=\"center\"><font color=\"red\">Error retreiving data from Server</font>\n<br />"+escapeHtml(ex.toString())+"</div>");
							out.flush();
							out.close();
						}catch (Exception e)
						{
							ShipsLog.out.asInfo("Problem encountered while returning error page"+ex.toString());
						}
					}
			}
		
		
		// doPost simply calls doGet
		public void doPost(HttpServletRequest req, HttpServletResponse res)
		{
			// POST is handled exactly like GET, including the forwarded query string.
			doGet(req, res);
		}
		
		/**
		 * Null gives an empty string. Five characters are replaced, so "a<b" becomes "a&lt;b".
		 */
		private static String escapeHtml(String text)
		{
			if (text == null)
			{
				return "";
			}
			StringBuffer sb = new StringBuffer(text.length());
			for (int i = 0; i < text.length(); i++)
			{
				char c = text.charAt(i);
				switch (c)
				{
					case '<': sb.append("&lt;"); break;
					case '>': sb.append("&gt;"); break;
					case '&': sb.append("&amp;"); break;
					case '"': sb.append("&quot;"); break;
					case '\'': sb.append("&#39;"); break;
					default: sb.append(c);
				}
			}
			return sb.toString();
		}
		
}
