/*
 * Resolves the signed-in user for a servlet request through an OAuth code exchange with the
 * Facebook Graph API. getUserIdentity first handles a sign-out code, then reuses any identity held
 * by the session's Authorisations or by a per-path session attribute. Only when neither exists
 * does it call requestUserInfo, which trades the code for an access token and fetches the profile
 * JSON through getResponse. createUserIdentity turns that JSON into a UserIdentity keyed by email,
 * and the result is stored back into both Authorisations and the session. Settings come from
 * system properties read once per instance, while HTTP connections come from one manager shared by
 * all instances.
 */
package com.norlabex.httpClient.security.oauth.facebook;

import com.norlabex.common.util.StringUtils;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.httpClient.security.Authorisations;
import com.norlabex.httpClient.security.UserIdentity;
import com.norlabex.httpClient.security.UserIdentityRetriever;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class FacebookIdentityRetriever implements UserIdentityRetriever {
	
	/**
	 * Static, so every instance pools connections through this one thread-safe manager; each
	 * getResponse call wraps it in a new HttpClient.
	 */
	private static MultiThreadedHttpConnectionManager connectionManager = 
			new MultiThreadedHttpConnectionManager();
			
	/**
	 * Carries the optional proxy set in the constructor and is passed to every request.
	 */
	private HostConfiguration hostConfig = new HostConfiguration();
	
	private String tokenRequestUrl;
	private String userInfoRequestUrl = "https://graph.facebook.com/me?access_token=";
	/**
	 * Takes the token value up to the next ampersand, e.g. "access_token=abc&expires=5" yields
	 * "abc".
	 */
	private Pattern accessTokenResponsePattern = Pattern.compile("access_token=([^&]*)");
	
	private static final String FACEBOOK_KEY = "oauth.facebook";
	private static final String FACEBOOK_HTTP_KEY = "oauth.facebookhttp";
	
	public FacebookIdentityRetriever(){
		String proxyHost = System.getProperty(FACEBOOK_HTTP_KEY + ".proxyHost");
		if (proxyHost != null) {
			String proxyPortString = System.getProperty(FACEBOOK_HTTP_KEY + ".proxyPort");
			// When proxyHost is set, proxyPort must hold a number, or parseInt throws and
			// construction fails.
			hostConfig.setProxy(proxyHost, Integer.parseInt(proxyPortString));
		}
		
		String appId = System.getProperty(FACEBOOK_KEY + ".appid");
		String redirectUri = System.getProperty(FACEBOOK_KEY + ".redirecturi");
		String appSecret = System.getProperty(FACEBOOK_KEY + ".appsecret");
		
		// Property values are joined as they stand, without URL encoding; only the code appended
		// later in requestUserInfo is encoded.
		tokenRequestUrl = "https://graph.facebook.com/oauth/access_token?" + 
				"client_id=" + appId + "&" +
				"redirect_uri=" + redirectUri + "&" +
				"client_secret=" + appSecret +
				"&code=";
	}
	

	@Override
	public UserIdentity getUserIdentity(HttpServletRequest request,
			HttpServletResponse response) {
		HttpSession session = request.getSession();
        // The name depends on the request path, so identities for different logical sessions sit
        // side by side in one HTTP session.
        String userIdentityAttributeName = getUserIdentityAttributeName(request);
        UserIdentity userIdentity = (UserIdentity)session.getAttribute(userIdentityAttributeName);

        /* clear any earlier AJAX server error flag */
        Authorisations authorisations = (Authorisations)session.getAttribute("Authorisations");
        session.removeAttribute("ajaxServerError");
        
        
		// Get the param values
        String accessCode = request.getParameter("code");
		
        /*
         * A code of 0 means the user has logged off: drop the identity.
         */
        if (accessCode != null && accessCode.equals("0")) {
        	// Sign-out is checked before the cached-identity branches, so a cached identity is
        	// cleared from both stores rather than returned.
        	ShipsLog.out.asDebug("Code 0, removing user identity");
        	if (authorisations != null) {
        		authorisations.setSessionUserIdentity(null);
        	}
        	session.removeAttribute(userIdentityAttributeName);
        	session.setAttribute("SkipAuthDataCheck", Boolean.TRUE);
        	return null;
        }
        
        /*
         * Reuse the identity already held by the authorisations.
         */
        if (authorisations != null && authorisations.getSessionUserIdentity() != null) {
        	// The identity in Authorisations takes precedence over the per-path session attribute.
        	ShipsLog.out.asDebug("Returning existing identity from authorisations");
			session.setAttribute("SkipAuthDataCheck", Boolean.TRUE);
        	return authorisations.getSessionUserIdentity();
        }
        
		// See if we already have an identity in the session.
        if (userIdentity != null) {
        	ShipsLog.out.asDebug("Returning existing identity from session");
			session.setAttribute("SkipAuthDataCheck", Boolean.TRUE);
        	return userIdentity;
        }
		
		// No cached identity and no code means no sign-in is under way, so no network call is
		// made.
		if (accessCode == null)
		{
			return null;
		}
		
		String userInfoBody = requestUserInfo(accessCode);
		
		// Null here covers an encoding failure, a failed HTTP call, or a token response without an
		// access token.
		if (userInfoBody == null)
		{
			return null;
		}
		
		// May be null when the JSON does not parse or has no email; that null is still stored, and
		// a null session attribute value removes the attribute.
		userIdentity = createUserIdentity(userInfoBody);
		// Store the new identity both in the authorisations and in the session.
		if (authorisations != null) {
			authorisations.setSessionUserIdentity(userIdentity);
		}
		
		session.setAttribute(userIdentityAttributeName, userIdentity);
		
		session.setAttribute("SkipAuthDataCheck", Boolean.TRUE);
		
		dumpId(userIdentity);
		
		return userIdentity;
	}
	
	private void dumpId(UserIdentity userIdentity)
	{
		// Logs the username at debug level and each attribute at trace level.
		if (userIdentity == null) { ShipsLog.out.asDebug("NULL user identity"); return; }
		String username = userIdentity.getUsername();
		Map<String, String> attrs = userIdentity.getAttributes();
		ShipsLog.out.asDebug("user: " + username);
		for(Map.Entry<String,String> entry : attrs.entrySet())
		{
			ShipsLog.out.asTrace("key: " + entry.getKey() + " value: " + entry.getValue());
		}
		
	}
	
	
	// Builds the session attribute name for the identity from the request path.
	private String getUserIdentityAttributeName(HttpServletRequest request)
	{
        String logicalSessionID = request.getPathInfo();

        if (logicalSessionID == null) logicalSessionID = "";
        // E.g. path info "/app1/" becomes "app1" and the name "app1_userIdentity"; a null path
        // gives "_userIdentity".
        if (StringUtils.startsWith(logicalSessionID,'/')) logicalSessionID = logicalSessionID.substring(1);
        if (StringUtils.endsWith(logicalSessionID,'/')) logicalSessionID = logicalSessionID.substring(0,logicalSessionID.length()-1);

        String userIdAttrName = logicalSessionID + "_userIdentity";

        ShipsLog.out.asDebug("userIdAttrName: " + userIdAttrName);

        return userIdAttrName;
	}
	
	/**
	 * Makes two requests in order: it exchanges the code for a token, then uses the token to fetch
	 * the profile. It returns the raw profile body, or null if any step fails.
	 */
	String requestUserInfo(String accessCode)
	{
		String acessTokenRequestUrl;
		try
		{
			acessTokenRequestUrl = tokenRequestUrl + URLEncoder.encode(accessCode, "UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			ShipsLog.out.asError(e);
			return null;
		}
		// A body from a non-200 response still reaches extraction; if it lacks the token pattern,
		// the result is null.
		String accessTokenResponse = getResponse(acessTokenRequestUrl);
		String accessToken = extractAccessToken(accessTokenResponse);
		String userInfoBody = null;
		// Without a token, the profile request is skipped and null is returned.
		if (accessToken != null)
		{
			try
			{
				userInfoBody = getResponse(userInfoRequestUrl + URLEncoder.encode(accessToken, "UTF-8"));
			} catch (UnsupportedEncodingException e)
			{
				ShipsLog.out.asError(e);
				return null;
			}
		}
		return userInfoBody;
	}
	
	private String extractAccessToken(String accessTokenResponse)
	{
		if (accessTokenResponse == null) {
			return null;
		}
		String accessToken = null;
		Matcher tokenMatcher = accessTokenResponsePattern.matcher(accessTokenResponse);
		if (tokenMatcher.find())
		{
			accessToken = tokenMatcher.group(1);
		}
		ShipsLog.out.asDebug(accessToken != null ? "Got access token" : "Got no access token");
		return accessToken;
	}
	
	
	private String getResponse(String informationRequestUrl)
	{
		HttpClient client = new HttpClient(connectionManager);
		HttpMethod httpMethod = new GetMethod(informationRequestUrl);

		try
		{
			// Any exception during the request, including connection failures, is logged and turns
			// into a null result.
			client.executeMethod(hostConfig,httpMethod);
		} catch (Exception e)
		{
			ShipsLog.out.asError(e);
			return null;
		}
		
		// The status is only logged; the body is still read and returned to the caller.
		if (httpMethod.getStatusCode() != 200) {
			ShipsLog.out.asError("Got status code " + httpMethod.getStatusCode() + " when making facebook graph API call");
		}
		
		String responseBody = null;
		try
		{
			responseBody = httpMethod.getResponseBodyAsString();
			ShipsLog.out.asDebug("Received facebook response");
		} catch (IOException e)
		{
			ShipsLog.out.asError(e);
			return null;
		}
		
		return responseBody;
	}
	
	
	
	
	/**
	 * Parses the profile JSON and builds an identity whose username is the email address and whose
	 * attributes hold profile fields plus the provider name.
	 */
	UserIdentity createUserIdentity(String userInfoBody)
	{
		ObjectMapper mapper = new ObjectMapper();
		JsonNode userInfo = null;
		try
		{
			userInfo = mapper.readTree(userInfoBody);
		} catch (Exception e)
		{
				ShipsLog.out.asError(e);
				return null;
		}
		
		String emailAddress = getField(userInfo, "email");
		ShipsLog.out.asDebug("Got emailAddress " + emailAddress);
		String id = getField(userInfo, "id");
		ShipsLog.out.asDebug("Got id " + id);
		
		// An identity is built only when the profile has an email; the id alone is not enough.
		if (emailAddress == null) return null;
		
		// Profile attributes made available on the user identity.
		Map<String,String> attributesMap = new HashMap<String, String>();
		
		// Profile fields that are absent are stored as null values in the map.
		attributesMap.put("firstName", getField(userInfo, "first_name"));
		attributesMap.put("lastName", getField(userInfo, "last_name"));
		attributesMap.put("gender", getField(userInfo, "gender"));
		attributesMap.put("email", emailAddress);
		attributesMap.put("id", id);
		attributesMap.put("oauthProvider","Facebook");
		
		return new UserIdentity(emailAddress,attributesMap);
	}
	
	private String getField(JsonNode node, String fieldName)
	{
		JsonNode fieldNode = node.path(fieldName);
		if (fieldNode == null)
		{
			ShipsLog.out.asWarning("Couldn't find field " + fieldName);
			return null;
		}
		// getTextValue yields null for missing or non-text nodes, so absent or numeric fields read
		// as null.
		return fieldNode.getTextValue();
	}

}
