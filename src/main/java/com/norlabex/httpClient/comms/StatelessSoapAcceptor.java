package com.norlabex.httpClient.comms;

import com.norlabex.common.channel.http.requestTranslator.KernelInitialisation;
import com.norlabex.common.client.soap.ISoapMessage;
import com.norlabex.common.client.soap.ISoapMessageResponse;
import com.norlabex.common.j2ee.components.ejb.GTStatelessProcessEngine;
import com.norlabex.common.util.HttpLoggingUtility;
import com.norlabex.httpClient.common.SoapMessageFactory;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Accepts external SOAP requests via HTTP and hands off to the
 * Stateless Processing Engine
 */
public class StatelessSoapAcceptor extends StatelessAcceptor
{
  private static final long serialVersionUID = -3415426563338801984L;
  /** Message Factory to assist in handling the SOAP Messages */
  private SoapMessageFactory soapMessageFactory;

  /**
   * Initialising the Soap Acceptor Servlet
   * @param config servlet init parameters
   * @throws javax.servlet.ServletException failed to initialise servlet
   */
  @Override
  public void init(ServletConfig config) throws ServletException
  {
    super.init(config);
    soapMessageFactory = new SoapMessageFactory();
    
    log("StatelessSoapAcceptor Servlet initialised");
  }

  /**
   * Setup and start the soap process
   * @param ejb  EJB to start the process on
   * @param initialProcess initial process
   * @param username Username
   * @param password Password
   * @param request HTTP Servlet Request
   * @param response HTTP Servlet Response
   * @param releaseName Release Name
   * @throws Throwable processing failed 
   */
  protected void executeStatelessMethod(GTStatelessProcessEngine ejb, String username, String password, String initialProcess, String initialParameters, HttpServletRequest request, HttpServletResponse response, String releaseName) throws Throwable
  {
    try
    {
      response.setContentType(request.getContentType());
      ISoapMessage msg = soapMessageFactory.extractSoapMessage(request);
      HttpLoggingUtility.logExternalRequest(msg.getEnvelopeString());

      Map processRuntimeParameters = KernelInitialisation.createProcessRuntimeParameters( request, null, username);

      ISoapMessageResponse soapResponse = ejb.startSoapSession( initialProcess, msg, username, password, releaseName, processRuntimeParameters );

      sendMessageResponse(response, soapResponse);
    }
    catch (IOException e)
    {
      log("Failed to process soap request", e);
      if ( !response.isCommitted() )
      {
        response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      }
    }
  }

  /**
   * Send the message response to the calling client
   * @param soapResponse Response to pass back to the calling client
   */
  private void sendMessageResponse(HttpServletResponse response, ISoapMessageResponse soapResponse)
  {
    String res;

    try
    {
      if ( soapResponse.getSuccess() )
      {
        response.setStatus(HttpServletResponse.SC_OK);
        res = soapResponse.getResult();
      }
      else
      {
        res = soapResponse.getErrorString();
      }

      response.setCharacterEncoding("UTF-8");
      response.setContentType("text/xml; charset=UTF-8");
      response.setHeader("Content-Length", res.getBytes(StandardCharsets.UTF_8).length+"");
      PrintWriter writer = response.getWriter();
      writer.write( res.toCharArray() );
      writer.flush();
      writer.close();
    }
    catch (IOException ioe)
    {
      log("Failed to process soap response", ioe);
    }
  }

  /**
   * Method returns the servlet info from this servlet
   * @return servlet information
   */
  public String getServletInfo()
  {
    return "Stateless Soap Acceptor";
  }

  /**
   * Destroy the servlet
   */
  public void destroy()
  {
    log("Deactivating the Soap Acceptor");
  }

 /**
  * Describe this servlet's function
  * @return Servlet Description
  */
  public String getDescription()
  {
    return "Soap client acceptor";
  }
}
