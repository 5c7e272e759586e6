package com.norlabex.httpClient.utils;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that collects name/value element pairs into initValues.
 */
public class RetrievePortletValues extends DefaultHandler
{
		private String textBuffer; // Last parsed text
		Hashtable initValues = new Hashtable();
		String currentName = null, currentValue = null;
		
	
		public RetrievePortletValues(String fileName)
			{		
				// Parsing runs in the constructor. Errors are only printed, so the map can be
				// empty or partly filled.
				parseXML(fileName);
			}
		
		
		
		
		
		/**
		 * Method parseXML parses the given XML file and collects its name/value pairs
		 * 
		 * @param fileName
		 */
		 public void parseXML(String fileName)
			{
				// Use an instance of ourselves as the SAX event handler
				
				// Use a validating, namespace aware parser
				SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setNamespaceAware(true);
				// DefaultHandler ignores validation errors, so an invalid document is still read.
				factory.setValidating(true);
				
				try
					{
						// External general entities are not resolved.
						factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						SAXParser saxParser = factory.newSAXParser();
						saxParser.parse(new File(fileName), this);
					}
				catch (ParserConfigurationException e)
					{
						e.printStackTrace();
					}
				catch (SAXException e)
					{
						e.printStackTrace();
					}
				catch (IOException e)
					{
						e.printStackTrace();
					}
			}
		
		
		/**
		 * The RetrievePortletValues constructor
		 * 
		 */
		public RetrievePortletValues()
			{
}
////////////////////////////////////////////////////////////////
	// Event handlers
////////////////////////////////////////////////////////////////
					
					
					
		public void startElement (String namespaceURI,String sName,String qName, Attributes attrs) throws SAXException 
			{
				// Collect only the text of this element.
				textBuffer = null;
			}
		
		
		
		public String getParameter(String name) throws ClassCastException
			{
				return (String)initValues.get(name);
			}
		
		
		
		
		
		
		private void addObject()
			{
			System.out.println("Adding name/value to Map: "+currentName+" + "+currentValue+" .");
			// A repeated name replaces the earlier value.
			initValues.put(currentName,currentValue);
			// Both are reset so that each name is paired with at most one value.
			currentName=null;
			currentValue=null;
			}
		
		
		
		
		
		
		public void endElement(String namespaceURI, String sName, // simple name
	            String qName) // qualified name
		     throws SAXException
				{
				try
					{
						String eName = sName; // element name
						
						// The local name is compared, so prefixed elements match as well.
						if (eName.equals("name"))
							{
								// getValue reads the text collected since this element's
								// start tag.
								currentName = getValue();
								System.out.println("currentName = "+currentName);
							}
						else if (eName.equals("value"))
							{
								currentValue = getValue();
								System.out.println("currentValue = "+currentValue);
								// A pair is stored only when both parts are non-null.
								if( (currentName != null)&&(currentValue != null) )
									{
										addObject();
									}
							}
					}
				catch(Exception ex)
					{
						System.out.println(ex.toString());
					}
				}
		
		
		
		
		public void characters(char[] buf, int offset, int len)
	     		throws SAXException
				 {
				 // Each callback appends to the buffer, so text delivered in several pieces is
				 // kept whole.
				 textBuffer = (textBuffer == null ? "" : textBuffer) + new String(buf, offset, len);
				 }
		
		
		
		
		/**		 
		 * Method getValue returns the trimmed text last parsed, or null if there is none
		 * 
		 * @return String
		 */
		 
		 private String getValue()
		 	{
		 		String value = null;
		 		
		 		 // No text parsed yet
				 if(textBuffer == null)
				 	{
				 		return null;
				 	}
				 String s = ""+textBuffer; // Last parsed text
				 // Whitespace-only text yields null.
				 if (!s.trim().equals(""))
				 	{
				 		value = s.trim();
				 	}
				 return value;
		 	}
}
