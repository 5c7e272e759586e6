/*
 * Parses each request document, sends it to the held repository according to its root tag, and
 * builds the reply as an XML string by hand. Repository failures and unknown tags come back as
 * error elements. An unreadable request, or any call after logout, is thrown as a
 * RepositoryException instead.
 */
package com.norlabex.repository.remote;

import com.norlabex.repository.GTRepositoryException;
import com.norlabex.repository.IRepository;
import com.norlabex.repository.RepositoryEntry;
import com.norlabex.servlets.remoteRepository.RepositoryException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Answers repository requests that arrive as XML over HTTP for one client session.
 * <ul>
 * <li>{@code <getListing path="/a/b"/>} answers {@code <listing>} with one
 * {@code <entry name type extension package children/>} per package or object;</li>
 * <li>{@code <getContent path="/a/b/C.xml"/>} answers {@code <content>} holding the bytes in
 * base64;</li>
 * <li>a failure answers {@code <error message="..."/>}.</li>
 * </ul>
 */
public class RemoteRepositoryServer {

	private IRepository repository;

	public RemoteRepositoryServer(IRepository repository) {
		this.repository = repository;
	}

	public String processMessage(String requestXML) throws RepositoryException {
		Element request;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Documents that contain a DOCTYPE declaration are refused, so they end as a "Cannot
			// read request" exception.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			request = factory.newDocumentBuilder().parse(new ByteArrayInputStream(requestXML.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		} catch (Exception e) {
			throw new RepositoryException("Cannot read request: " + e.getMessage());
		}
		// Checked after parsing, so a malformed request sent after logout still reports the parse
		// failure.
		if (repository == null) {
			throw new RepositoryException("Logged out");
		}
		// Both request kinds use the same path attribute; for any other tag it is read but not
		// used.
		String path = request.getAttribute("path");
		try {
			if ("getListing".equals(request.getTagName())) {
				List<RepositoryEntry> listing = repository.getListing(path);
				StringBuilder response = new StringBuilder("<listing>");
				for (RepositoryEntry entry : listing) {
					response.append("<entry name=\"").append(escape(entry.getName())).append("\" type=\"").append(escape(entry.getType()))
							.append("\" extension=\"").append(escape(entry.getExtension())).append("\" package=\"").append(entry.isPackage())
							.append("\" children=\"").append(entry.hasChildren()).append("\"/>");
				}
				return response.append("</listing>").toString();
			}
			if ("getContent".equals(request.getTagName())) {
				// Base64 lets any bytes, binary ones included, sit as valid text inside the XML.
				return "<content>" + Base64.getEncoder().encodeToString(repository.getContent(path)) + "</content>";
			}
			return "<error message=\"" + escape("Unknown request " + request.getTagName()) + "\"/>";
		} catch (GTRepositoryException e) {
			return "<error message=\"" + escape(e.getMessage()) + "\"/>";
		}
	}

	private static String escape(String text) {
		if (text == null) {
			return "";
		}
		// The ampersand is replaced first so that the entities added for < and the quote are not
		// escaped a second time; null becomes an empty attribute value.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	/**
	 * Setting the field to null makes logout run only once: later calls do nothing, and later
	 * requests throw.
	 */
	public void logout() {
		if (repository != null) {
			repository.logout();
			repository = null;
		}
	}
}
