/*
 * Serves charts as JPEG images over HTTP. doGet checks that a chart type and a service URL are
 * present and that the URL is listed in the charting.serviceURLs property map, then clamps the
 * requested size. A model provider fetches a ChartModel from that URL using the request's
 * parameters, a chart builder turns it into a chart object, and the chart is rendered to a
 * BufferedImage and written to the response. The two factory methods are protected so a subclass
 * can supply other providers and builders.
 */
package com.norlabex.servlets.chartingServlet;

import com.norlabex.charting.AxisModelProviderFactory;
import com.norlabex.charting.BufferedImageRepresentationBuilder;
import com.norlabex.charting.ChartBuilder;
import com.norlabex.charting.ChartBuilderFactory;
import com.norlabex.charting.ChartModel;
import com.norlabex.charting.CreateModelProviderException;
import com.norlabex.charting.JFreeChartBuilderFactory;
import com.norlabex.charting.ModelFetchException;
import com.norlabex.charting.ModelProvider;
import com.norlabex.charting.ModelProviderFactory;
import com.norlabex.common.util.ProductInfo;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.systemProperties.SystemProperties;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.IIOException;
import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jfree.chart.ChartPanel;

public class ChartingServlet extends HttpServlet  
{
   
	private static final long serialVersionUID = -4171626089132666686L;
	private static final String HEIGHT_PARAMETER = "height";
	private static final String WIDTH_PARAMETER = "width";
	private static final String CHART_TYPE_PARAMETER = "chartType";
	private static final String SERVICE_URL_PARAMETER = "serviceURL";
	private static final String SERVICE_URLS_PROPERTY = "charting.serviceURLs";

	// Process the request here
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{	   
	  
	   // A request without a chart type or a service URL gets the HTML confirmation page instead
	   // of an image, so a bare GET confirms the deployment.
	   String chartType = request.getParameter(CHART_TYPE_PARAMETER);
	   if (chartType == null)
	   {
		   writeWorkingPage (response);
		   return;
	   }
	   
	   String serviceURL = request.getParameter(SERVICE_URL_PARAMETER);
	   if (serviceURL == null)
	   {
		   writeWorkingPage (response);
		   return;
	   }
	   // Only service URLs that appear as values in the configured property map are fetched; any
	   // other URL is logged and answered with 403.
	   if (!SystemProperties.getInstance().getPropertyMap(SERVICE_URLS_PROPERTY).containsValue(serviceURL))
	   {
		   ShipsLog.out.asError("Charting: Service URL not in "+SERVICE_URLS_PROPERTY+" : "+serviceURL);
		   response.sendError(HttpServletResponse.SC_FORBIDDEN);
		   return;
	   }
	  
	  
	   // Missing or non-numeric values fall back to 320 by 240, and larger values are cut to
	   // ChartPanel's default maximum draw size, so width=5000 yields that maximum.
	   int width = Math.min(parseIntParam(request.getParameter(WIDTH_PARAMETER) ,320), ChartPanel.DEFAULT_MAXIMUM_DRAW_WIDTH);
	   int height = Math.min(parseIntParam(request.getParameter(HEIGHT_PARAMETER),240), ChartPanel.DEFAULT_MAXIMUM_DRAW_HEIGHT);
	   
	   ModelProviderFactory modelProviderFactory = createModelProviderFactory();
	   ChartBuilderFactory chartBuilderFactory = createChartBuilderFactory();
	   
	   
	   try
	   {
		   // chartType selects both the model provider and the chart builder, and every request
		   // parameter, including chartType and serviceURL, is passed to the provider.
		   ModelProvider modelProvider	=  modelProviderFactory.createModelProvider(chartType,serviceURL);
		   Map parameterMap = getSingleValueParameterMap(request);
		   ChartModel model = modelProvider.getModel(parameterMap);
		   ChartBuilder chartBuilder = chartBuilderFactory.createChartComponentBuilder(chartType);
		   Object chart = chartBuilder.buildChart(model);
		   BufferedImageRepresentationBuilder representationBuilder = new BufferedImageRepresentationBuilder();
		   BufferedImage image = representationBuilder.createImageFromChart(chart,width,height);

		   writeImageToResponse (image,response);

	   }
	   
	   catch (CreateModelProviderException e)
	   {
		   // The failure text and the stack trace go into the response body under the default
		   // status, and no image is written.
		   response.getWriter().println("model provider is broken");
		   ShipsLog.out.asError("Charting: Model provider is broken : "+e.getMessage());
		   e.printStackTrace(response.getWriter());
	   }
	   
	   catch (ModelFetchException e)
	   {
		   response.getWriter().println("model fetch failed");
		   ShipsLog.out.asError("Charting: Model fetch failed : "+e.getMessage());
		   e.printStackTrace(response.getWriter());
	   }
	   response.flushBuffer();
   }
   
	/**
	 * Keeps only the first value of each parameter, so a=1&a=2 reaches the model provider as a=1.
	 */
	private Map getSingleValueParameterMap(HttpServletRequest request)
	{
		Map<String,String[]> fullParameterMap = request.getParameterMap();
		Map<String,String> restrictedParameterMap = new HashMap<String,String> (fullParameterMap.size());
		for (Map.Entry<String,String[]> entry : fullParameterMap.entrySet())  
		{
			restrictedParameterMap.put(entry.getKey(),(entry.getValue())[0]);
		}
		return restrictedParameterMap;
	}

	protected void writeWorkingPage (HttpServletResponse response) throws IOException
	{
	   
	  response.setContentType("text/html");
	  
	  PrintWriter writer = response.getWriter();
	        
      writer.write("<html>");      
      writer.write("<head>");
      writer.write("<title>Charting Servlet (c) "+ ProductInfo.getCompanyInfo() +".</title>");
      writer.write("</head>");
      writer.write("<body>");
      writer.write("<p>");      
      writer.write("This is the charting servlet. If you see this page then the servlet is correctly configured.");
      writer.write("</p>");
      writer.write("</body>");
      writer.write("</html>");
	}
	
	/**
	 * Returns defaultVal when the string is null or not a valid int, so "abc" gives the default
	 * while "400" gives 400.
	 */
	protected int parseIntParam(String widthStr, int defaultVal)
	{
	    int val = defaultVal;
	    if (widthStr != null)
	    {
	        try
	        {
	            val = Integer.parseInt(widthStr);
	        }
	        catch (NumberFormatException e1) 
	        {
	            
	        }
	    }
	    return val;
	}
	
	/**
	 * The content type and no-cache header are set before the output stream is taken, because
	 * headers cannot change once the body is written. An IIOException is printed and then
	 * rethrown.
	 */
	protected void writeImageToResponse (BufferedImage image, HttpServletResponse response) throws IOException
	{
		try 
		{
			 response.setContentType("image/jpeg");
			 response.setHeader("Cache-Control","no-cache");
			 ImageIO.write(image,"jpeg",response.getOutputStream());
			

		} 
		catch (IIOException iioe) 
		{	
	    	System.out.println("IIOException: " + iioe.getMessage());
	    	throw iioe;
		}
		
	}
   
   
	/**
	 * POST is handled exactly like GET.
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{         
	       doGet(request, response);
	}
   
	/**
	 * Overridable hooks that let another factory be used without changing doGet.
	 */
	protected ModelProviderFactory createModelProviderFactory ()
	{
		return new AxisModelProviderFactory();
	}
	
	protected ChartBuilderFactory createChartBuilderFactory()
	{
		return new JFreeChartBuilderFactory();
	}
}
