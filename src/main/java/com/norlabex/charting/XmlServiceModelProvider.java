/*
 * Fetches a chart model over HTTP. getModel appends the request parameters to the service URL as
 * an encoded query, opens the stream and parses it as XML with DOCTYPE declarations refused. parse
 * then turns the chartModel element into a ChartModel. Network, XML and parser-setup failures are
 * all rethrown as ModelFetchException, with the service URL in the message where it applies.
 */
package com.norlabex.charting;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Fetches a chart model as XML from a service URL (see
 * {@link AxisModelProviderFactory}).
 */
public class XmlServiceModelProvider implements ModelProvider
{
	private final URL serviceURL;

	public XmlServiceModelProvider(URL serviceURL)
	{
		this.serviceURL = serviceURL;
	}

	public ChartModel getModel(Map parameters) throws ModelFetchException
	{
		try
		{
			// A new URL is built on each call, so the stored service URL is never changed.
			URL url = new URL(serviceURL.toString() + query(parameters));
			InputStream in = url.openStream();
			try
			{
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// A DOCTYPE in the answer makes parsing fail with a SAXException, which is
				// reported below as an invalid model.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				return parse(factory.newDocumentBuilder().parse(in));
			}
			finally
			{
				// The stream is closed whether parsing succeeds or throws.
				in.close();
			}
		}
		catch (IOException e)
		{
			throw new ModelFetchException("Cannot fetch the chart model from " + serviceURL + ": " + e.getMessage(), e);
		}
		catch (SAXException e)
		{
			throw new ModelFetchException("Invalid chart model from " + serviceURL + ": " + e.getMessage(), e);
		}
		catch (ParserConfigurationException e)
		{
			throw new ModelFetchException(e.getMessage(), e);
		}
	}

	private String query(Map parameters) throws UnsupportedEncodingException
	{
		StringBuilder query = new StringBuilder();
		if (parameters != null)
		{
			for (Object o : parameters.entrySet())
			{
				Map.Entry entry = (Map.Entry) o;
				// The first pair starts with "?", or with "&" when the service URL already has a
				// query. For example, a URL with query x=1 and parameters {a=b} gets "&a=b". Pairs
				// follow the map's iteration order.
				query.append(query.length() == 0 ? (serviceURL.getQuery() == null ? "?" : "&") : "&");
				query.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		}
		return query.toString();
	}

	static ChartModel parse(Document document) throws ModelFetchException
	{
		Element root = document.getDocumentElement();
		if (!root.getTagName().equals("chartModel"))
		{
			throw new ModelFetchException("The service did not answer with a chartModel");
		}
		ChartModel model = new ChartModel();
		model.setTitle(root.getAttribute("title"));
		model.setCategoryAxisLabel(root.getAttribute("categoryAxisLabel"));
		model.setValueAxisLabel(root.getAttribute("valueAxisLabel"));
		// getElementsByTagName matches at any depth, here for series and below for values. A
		// series with no value elements adds nothing to the model.
		NodeList seriesList = root.getElementsByTagName("series");
		for (int i = 0; i < seriesList.getLength(); i++)
		{
			Element series = (Element) seriesList.item(i);
			NodeList values = series.getElementsByTagName("value");
			for (int j = 0; j < values.getLength(); j++)
			{
				Element value = (Element) values.item(j);
				try
				{
					// The text is trimmed before parsing, so " 12.5 " gives 12.5. A category
					// repeated within one series overwrites the earlier value.
					model.addValue(series.getAttribute("name"), value.getAttribute("category"),
						Double.valueOf(value.getTextContent().trim()));
				}
				catch (NumberFormatException e)
				{
					// The NumberFormatException is not kept as the cause; instead the message
					// names the series and gives the raw text.
					throw new ModelFetchException("Not a number in series " + series.getAttribute("name") + ": "
						+ value.getTextContent());
				}
			}
		}
		return model;
	}
}
