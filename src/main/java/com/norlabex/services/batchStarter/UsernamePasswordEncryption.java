/*
 * Produces the credentials query fragment gtxUsername=<name>&gtxUserPassword=<password>. The
 * password first goes through Crypt.encrypt, and both values are URL-encoded as UTF-8 so reserved
 * characters cannot split the query.
 */
package com.norlabex.services.batchStarter;

import com.norlabex.common.security.Crypt;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UsernamePasswordEncryption {
	
	private String name;
	private String userPassword;

	public UsernamePasswordEncryption(String name, String userPassword){
	    this.name = name;
	    this.userPassword = userPassword;
	  }
	
	public String getPartialCredentialURL() throws UnsupportedEncodingException{
		    String password = Crypt.encrypt(userPassword);
		    password = URLEncoder.encode(password, "UTF-8");
		    return new StringBuilder().append("gtxUsername=").append(URLEncoder.encode(name, "UTF-8"))
		    .append("&").append("gtxUserPassword").append("=").append(password).toString();
	}

}
