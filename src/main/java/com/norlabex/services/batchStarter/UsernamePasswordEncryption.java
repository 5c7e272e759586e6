package com.norlabex.services.batchStarter;

import com.norlabex.common.security.Crypt;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UsernamePasswordEncryption {
	
	private String name;
	private String surname;

	public UsernamePasswordEncryption(String name, String surname){
	    this.name = name;
	    this.surname = surname;
	  }
	
	public String getPartialCredentialURL() throws UnsupportedEncodingException{
		    String password = Crypt.encrypt(surname);
		    password = URLEncoder.encode(password, "UTF-8");
		    return new StringBuilder().append("gtxUsername=").append(URLEncoder.encode(name, "UTF-8"))
		    .append("&").append("gtxUserPassword").append("=").append(password).toString();
	}

}
