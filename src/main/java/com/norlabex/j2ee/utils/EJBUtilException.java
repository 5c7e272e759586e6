package com.norlabex.j2ee.utils;

import com.norlabex.common.util.RethrowableException;

/**
 * Thrown by IEJBUtil lookups. The lookup's NamingException is kept as the cause.
 */
public class EJBUtilException extends RethrowableException
{
   private static final long serialVersionUID = -5621771531767026091L;

   /** Default constructor. */
   public EJBUtilException()
   {
   }

   /**
    * Message-only constructor
    * @param msg the message for this <code>Exception</code>
    */
   public EJBUtilException(String msg)
   {
      super(msg);
   }

   /**
    * Cause-only constructor
    * @param underlyingError The underlying <code>Throwable</code> object for this <code>Exception</code>
    */
   public EJBUtilException(Throwable underlyingError)
   {
      super(underlyingError);
   }

   /**
    * Message and cause constructor
    * @param msg the message for this <code>Exception</code>
    * @param underlyingError The underlying <code>Throwable</code> object for this <code>Exception</code>
    */
   public EJBUtilException(String msg, Throwable underlyingError)
   {
      super(msg, underlyingError);
   }
}
