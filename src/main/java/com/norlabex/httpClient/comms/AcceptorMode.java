package com.norlabex.httpClient.comms;

/**
 * Type-safe enum.
 * Used to represent which URL (and modus-operandi) of the http acceptor is 
 * to be used when going through the service function.
 */
enum AcceptorMode
{
   ajax          ("/AJAXAcceptor"),
   pushconnect   ("/AJAXAcceptor/PushConnect"),
   resource      ("/ResourceService"),
   upload        ("/SecureUploader"),
   http          ("/HttpAcceptor"),
   secure        ("/SecureHttpAcceptor"),
   download      ("/SecureDownloader");

   private String servletURL;

   AcceptorMode(String servletURL)
   {
      this.servletURL = servletURL;
   }
   
   /**
    * Return the servlet URL associated with the AcceptorMode. 
    * 
    * @return the URL to access the respective servlet.
    */
   String getURL()
   {
      return servletURL;
   }
   
   static AcceptorMode getAcceptorMode(String mode)
   {
      // Lookup lowercases its input, so "AJAX" finds ajax, and the constant names must stay
      // lowercase. An unknown name throws IllegalArgumentException, and a null mode throws
      // NullPointerException.
      return Enum.valueOf(AcceptorMode.class, mode.toLowerCase()); 
   }
}
