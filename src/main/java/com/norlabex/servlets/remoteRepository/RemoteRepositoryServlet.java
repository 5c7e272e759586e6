/*
 * Exposes a repository over HTTP, switched on or off by the system property
 * "repository.remote.enabled". When enabled, init reads configuration values, creates the
 * configured factory class by reflection, configures its logging and options, and stores it in the
 * servlet context. Each HTTP session lazily gets its own RemoteRepositoryServer built from that
 * factory and held in a ServerWrapper session attribute. POST passes the UTF-8 request body to
 * that server and writes its reply back as UTF-8 text/xml. GET renders an HTML status page, and
 * destroy shuts the shared factory down.
 */
package com.norlabex.servlets.remoteRepository;

import com.norlabex.common.util.ProductInfo;
import com.norlabex.common.util.properties.JavaPropertyProvider;
import com.norlabex.repository.GTRepositoryException;
import com.norlabex.repository.IRepository;
import com.norlabex.repository.IRepositoryFactory;
import com.norlabex.repository.remote.RemoteRepositoryServer;
import com.norlabex.systemProperties.SystemProperties;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RemoteRepositoryServlet extends HttpServlet {

  private static final long serialVersionUID = 5812437136965171965L;
  /**
   * Servlet-context attribute holding the shared factory; init writes it, and getServerInstance
   * and destroy read it.
   */
  private static final String FACTORY_KEY = "factory";
  /**
   * Session attribute holding this session's ServerWrapper, so each session reuses one server
   * across requests.
   */
  private static final String SERVER_KEY = "server";
  /**
   * The four configuration strings are kept only so printConfiguration can show them; they stay
   * null when the servlet is disabled.
   */
  private String classname;
  private String logDir;
  private String filename;
  private String threshold;
  /**
   * Stays null when disabled, which is why printConfiguration checks it before listing options.
   */
  private Properties parameters;
  /**
   * Set once in init and read by doGet and doPost; when false, POST is answered with 403 and
   * nothing is created.
   */
  private boolean enabled;

  @Override
  public String getServletInfo() {
    return "Repository Servlet - (c) " + ProductInfo.getCompanyInfo();
  }

  @Override
  public void init(ServletConfig config) throws ServletException {
    super.init(config);

    enabled = SystemProperties.getValueAsBoolean("repository.remote.enabled");

    // When disabled, no factory is stored in the context, so destroy finds null and skips the
    // shutdown.
    if (enabled == true) {
      configureRepositoryFactory();
    }
    else {
      this.log("Not enabled in SystemProperties.");
    }

  }

  private void configureRepositoryFactory() {
    logDir = getParam("log.dir");
    classname = getParam("repository.remote.factory");
    filename = getParam("repository.remote.log.filename");
    threshold = getParam("repository.remote.log.threshold");
    try {
      // parse additional parameters
      parameters = new Properties();
      // The options map is copied into a new Properties so it can be wrapped by
      // JavaPropertyProvider and later listed on the status page.
      parameters.putAll(SystemProperties.getInstance().getPropertyMap("repository.remote.options"));

      // If the class cannot be loaded or instantiated, the error is only logged and no factory is
      // stored, so each later POST fails in getServerInstance with "Not configured correctly" and
      // status 500.
      IRepositoryFactory factory = createFactoryInstance(classname);
      // configure logging
      factory.configureLogging(logDir, filename, threshold);
      JavaPropertyProvider provider = new JavaPropertyProvider(parameters);
      // pre-configure these parameters ..
      factory.configure(provider);
      // The factory is published only after logging and options are both configured, so requests
      // never see a half-configured factory.
      getServletContext().setAttribute(FACTORY_KEY, factory);

    } catch (GTRepositoryException e) {
      log("Failed to initialise RepositoryServer.", e);
    } catch (RepositoryException e) {
      log("Failed to initialise RepositoryServer.", e);
    }

  }

  /**
   * Loads the named class and calls its no-argument constructor; the three reflection failures are
   * all turned into RepositoryException with a message for the log.
   */
  private static IRepositoryFactory createFactoryInstance(String classname) throws RepositoryException {
    try {
      Class clazz = Class.forName(classname);

      return (IRepositoryFactory) clazz.newInstance();
    } catch (ClassNotFoundException ex) {
      throw new RepositoryException("Failed to initialise repository factory class. Class not found");
    } catch (InstantiationException ex) {
      throw new RepositoryException("Failed to instantiate repository factory class.\n" + ex.getMessage());
    } catch (IllegalAccessException ex) {
      throw new RepositoryException("Failed to initialise repository factory class.\n" + ex.getMessage());
    }
  }

  /**
   * Reads one value from SystemProperties, logging both the key and the value it got, which may be
   * null.
   */
  private String getParam(String param) {
    // get value from configuration ..

    String result = null;
    log("Looking up config property \"" + param + "\"");
    result = SystemProperties.getInstance().getValue(param);
    log("Got value:" + result);

    return result;
  }

  @Override
  public void destroy() {
    super.destroy();

    this.log("destroy in progress. Shutting down Repository Factory.");
    try {
      IRepositoryFactory factory = (IRepositoryFactory) getServletContext().getAttribute(FACTORY_KEY);
      // The attribute is null when the servlet was disabled or factory setup failed.
      if (factory != null) {
        factory.shutdown();
      }
    } catch (GTRepositoryException e) {
      this.log("Failed to shutdown repository cleanly.", e);
    }
  }

  /**
   * Builds the status page by hand; an IOException while writing sets status 500 and closes the
   * stream.
   */
  public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException {
    ServletOutputStream out = null;
    try {
      response.setStatus(HttpServletResponse.SC_OK);
      out = response.getOutputStream();
      out.println("<html>");
      out.println("<head>");
      out.println("<title>" + getServletInfo() + "</title>");
      out.println("  <link rel=\"stylesheet\" type=\"text/css\" href=\"/cPP/css/styles.css\" /> \n");
      out.println("</head>\n");
      out.println("<body>\n");

      out.println("<h1>Remote Repository</h1>");
      out.println("<h2>Status: ");

      if (enabled == true) {
        try {
          // This call also creates the session and, if a factory exists, the session's server, so
          // viewing the page has the same side effect as a first POST.
          RemoteRepositoryServer server = getServerInstance(request);
          if (server != null) {
            out.println("Initialised");
          }
          else {
            out.println("Not Initialised");
          }
        } catch (RepositoryException e1) {
          // When no factory is configured, the exception message is shown in place of the status
          // text.
          out.println(e1.getMessage());
        }

        // show some config..
        out.println("</h2>");
        printConfiguration(out);
      }
      else {
        out.println("Disabled in SystemProperties.");
        out.println("</h2>");
      }

      out.println("</body>\n");
      out.println("</html>\n");
      out.flush();
      out.close();
    } catch (IOException e) {
      response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      if (out != null) {
        try {
          out.close();
        } catch (IOException ignored) {
        }
      }
    }
  }

  /**
   * Writes the four configuration values, then one table row per option; rows follow the key order
   * of the Properties hashtable, which is not sorted.
   */
  private void printConfiguration(ServletOutputStream out) throws IOException {
    out.println("<DIV class=\"gtx\">");

    out.println("<h2>System Properties</h2>");
    out.println("<SPAN class=\"title\">Classname: </SPAN>");
    out.println(classname + "<br/>");

    out.println("<SPAN class=\"title\">Log Dir: </SPAN>");
    out.println(logDir + "<br/>");

    out.println("<SPAN class=\"title\">Log File: </SPAN>");
    out.println(filename + "<br/>");

    out.println("<SPAN class=\"title\">Log Threshold: </SPAN>");
    out.println(threshold + "<br/>");

    out.println("</DIV>");

    out.println("<br/>");

    out.println("<TABLE class=\"gtx\">");
    out.println("<THEAD>");
    out.println("<TD><h2>Parameter</h2></TD>");
    out.println("<TD><h2>Value</h2></TD>");
    out.println("</THEAD>");
    if (parameters != null) {
      Enumeration parameterEnum = parameters.keys();
      while (parameterEnum.hasMoreElements()) {
        String param = (String) parameterEnum.nextElement();
        String value = (String) parameters.get(param);
        out.println("<TR>");
        out.println("<TD class=\"title\">" + param + "</TD>");
        out.println("<TD>" + value + "</TD>");
        out.println("</TR>");
      }
    }
    out.println("</TABLE>");
  }

  /**
   * Flow: fetch or create the session server, read the body, process it, then set 200 and write
   * the reply. Any RepositoryException becomes status 500, with its message in an "errortext"
   * header.
   */
  public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException {
    if (enabled == true) {
      try {
        RemoteRepositoryServer server = getServerInstance(request);

        String requestXML = readRequestBody(request);

        String responseXML = server.processMessage(requestXML);

        response.setStatus(HttpServletResponse.SC_OK);

        writeResponseBody(response, responseXML);

      } catch (RepositoryException e) {
        this.log("Exception occurred handling request", e);
        response.addHeader("errortext", e.getMessage());
        response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      }
    }
    else {
      response.setStatus(HttpServletResponse.SC_FORBIDDEN);
    }
  }

  /**
   * getSession(true) creates a session if needed. A missing wrapper triggers creation of a new
   * repository and server. When the wrapper later leaves the session, ServerWrapper.valueUnbound
   * logs that server out.
   */
  private RemoteRepositoryServer getServerInstance(HttpServletRequest request) throws RepositoryException {
    HttpSession session = request.getSession(true);
    ServerWrapper wrapper = (ServerWrapper) session.getAttribute(SERVER_KEY);

    if (wrapper == null) {
      IRepositoryFactory factory = (IRepositoryFactory) getServletContext().getAttribute(FACTORY_KEY);
      if (factory == null) {
        // Reached when init was disabled or factory setup failed, since the context attribute was
        // never set.
        throw new RepositoryException("Not configured correctly");
      }
      IRepository repository = factory.newInstance();
      RemoteRepositoryServer server = new RemoteRepositoryServer(repository);

      wrapper = new ServerWrapper(server);

      session.setAttribute(SERVER_KEY, wrapper);
    }

    return wrapper.getServer();
  }

  /**
   * Collects the whole body in 4096-byte chunks before decoding, so a UTF-8 character split across
   * two reads still decodes correctly.
   */
  private String readRequestBody(HttpServletRequest request) throws RepositoryException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    try {
      ServletInputStream reader = request.getInputStream();

      byte[] cbuf = new byte[4096];
      int count = -1;

      while ((count = reader.read(cbuf)) != -1) {
        baos.write(cbuf, 0, count);
      }
      reader.close();

      return new String(baos.toByteArray(), "UTF-8");
    } catch (IOException e) {
      throw new RepositoryException("Failed to read request body", e);
    }
  }

  private void writeResponseBody(HttpServletResponse response, String responseText)
      throws RepositoryException {
    ServletOutputStream out = null;

    try {
      // The charset is set before the stream is obtained, and the text is encoded with the same
      // UTF-8 charset, so the declared encoding matches the bytes.
      response.setCharacterEncoding("UTF-8");

      out = response.getOutputStream();
      response.setContentType("text/xml");

      out.write(responseText.getBytes("UTF-8"));
      out.flush();
      out.close();
    } catch (IOException e) {
      if (out != null) {
        try {
          out.close();
        } catch (IOException ignored) {
        }
      }

      // Wrapped so doPost reports the write failure through its RepositoryException handler.
      throw new RepositoryException("Failed to write response", e);
    }
  }
}
