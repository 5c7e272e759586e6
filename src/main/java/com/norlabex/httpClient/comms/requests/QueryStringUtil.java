/*
 * Rebuilds a query string from the request's parsed parameters, which the servlet API draws from
 * the URL query and, for form posts, the body. Ignored names are always dropped. When the allowed
 * set is not empty, names outside it are dropped too. Kept values are URL-encoded as UTF-8, and
 * parameters are joined with "&" in the container's enumeration order.
 */
package com.norlabex.httpClient.comms.requests;

import FESI.Util.IAppendable;

import com.norlabex.common.util.AppendableFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class QueryStringUtil {

	/**
	 * Shorthand for ignoring one name. The empty allowed set means every other parameter is kept.
	 */
	public static String stripParameterFromQueryString(HttpServletRequest request, String ignoredParameterName) {
		HashSet<String> hashSet = new HashSet<String>();
		hashSet.add(ignoredParameterName);
		return stripParameterFromQueryString(request, hashSet, Collections.EMPTY_SET);		
	}

	public static String stripParameterFromQueryString(HttpServletRequest request, Set<String> ignoredParameterNames) {
		return stripParameterFromQueryString(request, ignoredParameterNames, Collections.EMPTY_SET);
	}
	
	/**
	 * The ignored set wins over the allowed set: a name found in both is dropped.
	 */
	public static String stripParameterFromQueryString(HttpServletRequest request, Set<String> ignoredParameterNames, Set<String> allowedNames) {
		IAppendable queryString = AppendableFactory.createAppendable(10,100);
		Enumeration paramNames = request.getParameterNames();
		if (paramNames != null) {
		    while(paramNames.hasMoreElements()) {
				String paramName =(String) paramNames.nextElement();
				if (ignoredParameterNames.contains(paramName)) {
					// ignore
				} else if (!allowedNames.isEmpty() && !allowedNames.contains(paramName)) {
				    // ignore
				} else {
					if (queryString.length() != 0)
						queryString.append("&");
					// getParameter returns only the first value, so a parameter given several
					// times appears once in the result.
					String value = request.getParameter(paramName);
					queryString
						.append(paramName);
					// An empty or missing value yields a bare name. For example, a="" and x="1 2"
					// become "a&x=1+2". Names themselves are not encoded.
					if (value != null && !"".equals(value)) {
						queryString.append("=").append(encode(value));
					}
				}
		    }
		}
		return queryString.toString();
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

}
