/*
 * Holds an encoded SOAP body string and an href, both defaulting to the empty string;
 * SoapProcessPrototype reads the soapResult field directly within the package.
 */
package com.norlabex.pk.ecmas.extensions.soap;

public class SoapResult {

	  String soapResult = "";
	  String href = "";

	  public SoapResult (String soapResult, String href){
	    	this.soapResult = soapResult;
			this.href = href;
	  }

	  public SoapResult(){
		soapResult = "";
		href = "";
	  }

	  public String getHref() {
	    return href;
	  }

	  public void setHref(String href) {
	    this.href = href;
	  }

	  public String getSoapResult() {
	    return soapResult;
	  }

	  public void setSoapResult(String soapResult) {
	  	this.soapResult = soapResult;
	  }
}
