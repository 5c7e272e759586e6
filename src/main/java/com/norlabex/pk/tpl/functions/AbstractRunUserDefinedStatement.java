/*
 * Runs a remote procedure on a registered service object, named by a single "object,method" text
 * parameter. The method part is matched against the service object's remote procedures by numeric
 * procedure id when it is all digits, and otherwise by name. The request goes through the
 * context's service object requester with one fixed argument, the asynch flag, and a
 * TplRemoteObjectService built for that object's prototype. Every checked failure from the request
 * is rethrown as a TplException that keeps the cause.
 */
package com.norlabex.pk.tpl.functions;

import FESI.Data.ESBoolean;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.api.broker.GtBrokerException;
import com.norlabex.api.snolist.GtMarshalException;
import com.norlabex.api.so.GtRequestException;
import com.norlabex.common.bpd.base.RemoteProcedure;
import com.norlabex.common.bpd.base.ServiceObject;
import com.norlabex.pk.ecmas.extensions.RemoteObjectPrototype;
import com.norlabex.pk.ecmas.extensions.serviceObject.IServiceObjectRequester;
import com.norlabex.pk.ecmas.extensions.serviceObject.ServiceObjectException;
import com.norlabex.pk.ecmas.extensions.serviceObject.TplRemoteObjectService;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.CallStatement;
import com.norlabex.pk.tpl.types.TplException;

abstract public class AbstractRunUserDefinedStatement extends CallStatement
{

  private final ESValue[] m_arguments;

  public AbstractRunUserDefinedStatement( String functionName, boolean asynch )
  {
    super( functionName );
    // Fixed at construction, so every request from this statement sends the same single boolean.
    m_arguments = new ESValue[] { ESBoolean.makeBoolean( asynch ) };
  }

  public void execute( ITplContext context ) throws TplException
  {
    String arg = getParamAsString( context, 0 );
    // For example, "Orders, 12" gives objectName "Orders" and methodName "12", which selects the
    // id matcher. Text after a second comma is ignored, and text without a comma leaves args[1]
    // out of range.
    String[] args = arg.split( "," );
    final String objectName = args[ 0 ].trim();
    final String methodName = args[ 1 ].trim();
    IServiceObjectRequester requester = context.getServiceObjectRequester();
    ServiceObject so = findServiceObjectDefinition( context, objectName );
    RemoteProcedure procedure = findRemoteProcedure( methodName, so );
    // Reached when no remote procedure of the service object matches the id or name.
    if ( procedure == null )
    {
      throw new TplException( "Remote procedure " + methodName + " was not found on ServiceObject " + objectName + "." );
    }
    // Non-null here, because findServiceObjectDefinition has already thrown when this lookup
    // returns null.
    RemoteObjectPrototype sop = context.getServiceObject( objectName );
    try
    {
      TplRemoteObjectService tplServiceObjectProvider = new TplRemoteObjectService( context, sop );
      requester.makeRequest( procedure, m_arguments, tplServiceObjectProvider );
    }
    catch ( EcmaScriptException e )
    {
      // Each branch wraps the cause with an empty message, so the detail lives only in the cause.
      throw new TplException( "", e );
    }
    catch ( GtBrokerException e )
    {
      throw new TplException( "", e );
    }
    catch ( GtRequestException e )
    {
      throw new TplException( "", e );
    }
    catch ( GtMarshalException e )
    {
      throw new TplException( "", e );
    }
    catch ( ServiceObjectException e )
    {
      throw new TplException( "", e );
    }
  }

  /**
   * Throws when the name is not registered, and otherwise casts the prototype's type definition to
   * ServiceObject.
   */
  private ServiceObject findServiceObjectDefinition( ITplContext context, final String objectName )
      throws TplException
  {
    RemoteObjectPrototype sop = context.getServiceObject( objectName );
    if ( sop == null )
    {
      throw new TplException( "ServiceObject " + objectName + " has not been registered with the dictionary." );
    }
    return (ServiceObject) sop.getTypeDefinition();
  }

  /**
   * Selects whether remote procedures are matched by procedure id or by name.
   */
  private interface MethodMatcher
  {
    boolean matches( RemoteProcedure remoteProcedure );
  }

  private static class IdMethodMatcher implements MethodMatcher
  {

    private final int m_id;

    /**
     * An empty method name also passes allDigits, and Integer.parseInt throws
     * NumberFormatException on it, as it does on digit strings beyond the int range.
     */
    public IdMethodMatcher( final String methodName )
    {
      m_id = Integer.parseInt( methodName );
    }

    public boolean matches( RemoteProcedure remoteProcedure )
    {
      return remoteProcedure.getProcedureID() == m_id;
    }

  }

  private static class NameMethodMatcher implements MethodMatcher
  {

    private final String m_methodName;

    public NameMethodMatcher( String methodName )
    {
      m_methodName = methodName;
    }

    public boolean matches( RemoteProcedure remoteProcedure )
    {
      return remoteProcedure.getName().equals( m_methodName );
    }

  }

  /**
   * The loop does not stop at the first hit, so with duplicate matches the last one wins. It
   * returns null when nothing matches.
   */
  private RemoteProcedure findRemoteProcedure( String methodName, ServiceObject so )
  {
    RemoteProcedure procedure = null;
    MethodMatcher matcher;
    if ( allDigits( methodName ) )
    {
      matcher = new IdMethodMatcher( methodName );
    }
    else
    {
      matcher = new NameMethodMatcher( methodName );
    }
    for ( int i = 0; i < so.getNumberRemoteProcedures(); i++ )
    {
      RemoteProcedure remoteProcedure = so.getRemoteProcedure( i );
      if ( matcher.matches( remoteProcedure ) )
      {
        procedure = remoteProcedure;
      }
    }
    return procedure;
  }

  private boolean allDigits( String methodName )
  {
    // String.matches must match the whole string, and "*" also accepts the empty string.
    return methodName.matches( "[0-9]*" );
  }

}
