package com.norlabex.pk.nav;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.EventSignatureList;
import com.norlabex.common.bpd.base.Join;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.UseCase;
import com.norlabex.common.bpd.base.UseCaseNavigationNode;
import com.norlabex.common.bpd.base.UseCaseReference;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.ModificationListener;
import com.norlabex.pk.ecmas.extensions.soap.SoapProcessPrototype;

import java.util.HashMap;

/**
 * This class defines the scope within which an instance of a business process
 * executes. Since a business process may be called as the sub-process of many
 * other processes, it may exist many times at the same time, each process
 * having its own local variables. Reference variables enable processes ( or
 * computers ) to find and used these local variable values, and track errors to
 * a specific process instance.
 */
public class UseCaseChildReference extends ChildReference implements
      ModificationListener, IMetricReference, ProcessTreeExceptionNode
{
   /**
    * Fixed serialization id; changing it breaks deserializing instances stored with the old value.
    */
   private static final long serialVersionUID = 6408578079375686265L;
   
   /**
    * Empty parameter values useful for creating a process with no parameters.
    */
   private static final ESValue[] noArgs = new ESValue[ 0 ];

   /**
    * Compared by identity in equals together with the parent reference.
    */
   private UseCaseNavigationNode useCaseNavigationNode;

   /**
    * Constructs a reference to a sub-process inside an executing @ UseCase. The
    * sub-process will be instantiated as a process with the parameters provided
    * by the Child Process Parm Assignments in the UseCase.
    * 
    * @param ucnn
    *           The Use Case Navigation Node referencing this Child.
    * 
    * @param parentProcess
    *           The parent @ UseCase of this Use Case navigation node.
    *  
    */
   public UseCaseChildReference( UseCaseNavigationNode ucnn,
         IEcmascriptProcess parentProcess, IEcmascriptInterpreter interpreter )
         throws EcmaScriptException
   {

      super( ucnn );

      // The interpreter must be a GtEvaluator, or this cast throws ClassCastException before any
      // field is set.
      session = ( ( GtEvaluator ) interpreter ).getKernelSession();
      
      violatedSecurity = false;
      
      if ( !violatedSecurity )
      {
         UseCaseReference useCaseReference = ucnn.getUseCase();
         
         IEcmascriptProcess process = null;
         if ( useCaseReference != null )
         {
            UseCase useCase = null;
            
            if ( parentProcess != null )   
               useCase = parentProcess.resolveUseCaseReference( useCaseReference );
            
            try
            {
               if ( useCase == null )
                  useCase = useCaseReference.getUseCase();
               
               // Replaces the use case with its qualified lookup result and writes it back onto
               // the reference.
               useCase = Locator.getInstance().findQualified( useCase );
               
               useCaseReference.setObject( useCase );
            }
            catch ( ClassCastException cce )
            {
               ShipsLog.out.asError( "CR000", useCase.getName(),
                     "Child [{0}] does not reference a ProcessDefinition" );
            }
            
            if ( useCase != null )
            {
               ESValue[] parameters = noArgs;               
               
               // Without a parent this is the session's top process, so it starts with the
               // session's initial arguments.
               if ( parentProcess == null )
               {
                  parameters = session.getInitialArguments();
               }
               else
               {
                  // Get the initial arguments for the child process.   
                  parameters = parentProcess.evaluateAssignments( null );
                  
                  // When the parent's assignments give no values, the parent process itself is
                  // passed as the single argument.
                  if ( parameters == null )
                  {
                     parameters = new ESValue[ 1 ];
                     parameters[ 0 ] = ( ESValue ) parentProcess;
                  }
               }
               
               // Create the new process
               process = ( IEcmascriptProcess ) interpreter.newInstance(
                     useCase, parameters );
               
               // Set the Use case reference value in the process to the place
               // it was called from.   
               
               process.setUseCaseChildReference( this, parentProcess );
               
               // A failure while comparing against the session's initial process is only logged;
               // the child process stays created.
               try
               {
                  // If the new instance is the initial process for the session
                  // (or the parent is a SOAP process), the parameters are also
                  // set as the initial parameters inside the process.

                  // Get the Initial Process and its Address.
                  ProcessDefinition initialProcess = BusinessProcess.getBusinessProcess()
                        .getInitialProcess( session.getSessionID() );
                  String initialProcessAddress = Locator.getTypeDefinitionAddress( initialProcess );
                  
                  // Get the new Process Definition and its address.
                  String processAddress = Locator.getTypeDefinitionAddress( process.getTypeDefinition() );
                  
                  // If the addresses match, we have the initial process.  Set
                  // the initial parameters on the instance.
                  if ( initialProcessAddress.equals( processAddress ) 
                        || parentProcess instanceof SoapProcessPrototype )
                  {
                     // Only the session's initial process, or a child of a SOAP process, also
                     // keeps its arguments as initial parameters.
                     process.setInitialParameters( parameters );
                  }               
               }
               catch ( Throwable t )
               {
                  ShipsLog.out.asError( t );               
               }
            }
            
            // Caches one JoinReference per Join for getJoinReference; it is created only when the
            // node has a use case reference.
            joinRefMap = new HashMap();         
         }
         
         this.setProcess( process );  
         this.useCaseNavigationNode = ucnn;
         exitMethodFired = false;
         violatedSecurity = false;
      }
      else
      {
         ShipsLog.out.asError( "ROLEREQUIRED", ucnn.getName(), "Cannot enter process {0}, permission denied" );
         
         this.setProcess( null );  
         this.useCaseNavigationNode = ucnn;
         exitMethodFired = false;
         violatedSecurity = true;
      }
      
   }

   /**
    * Get the @ UseCaseDefinition that this child process reference implements.
    */
   public ProcessDefinition getProcessDefinition()
   {
      IEcmascriptProcess process = getProcess();
      if ( process != null )
         return ( ProcessDefinition ) process.getTypeDefinition();

      return null;
   }

   /**
    * Returns the name of this node preceded by the names of any parent
    * process child references separated by periods.
    * 
    * @return The address of the child as a string.
    */
   public String getChildAddress()
   {
      // Computed once and cached, so a later change of name or parent is not reflected. Example:
      // node "c" under "b" under "a" gives "a.b.c".
      if ( childAddress == null )
      {
         childAddress = getName();
         ProcessTreeNode currentChildReference = this;

         while ( currentChildReference.getParent() != null )
         {
            currentChildReference = currentChildReference.getParent();
            childAddress = currentChildReference.getName() + "."
                  + childAddress;
         }
      }

      return childAddress;
   }

   public final UseCaseNavigationNode getUseCaseNavigationNode()
   {
      return this.useCaseNavigationNode;
   }

   public UseCase getUseCase()
   {
      if ( useCaseNavigationNode != null )
      {
         UseCaseReference ucr = useCaseNavigationNode.getUseCase();
         if ( ucr != null )
            return ucr.getUseCase();
      }
      return null;
   }

   /**
    * Gets the name of the process currently referenced by this child process.
    * 
    * @return the fully qualified name of the process currently executing.
    */
   public String getProcessName()
   {
      if (!violatedSecurity)
      {
         UseCase uc = useCaseNavigationNode.getUseCase().getUseCase();
         String processName = null;
         if ( uc != null )
            processName = Locator.getTypeDefinitionAddress( uc );
         else
            processName = "<Empty>";
  
         return processName;
      }
      else
      {
         // This fixed text stands in for the process name, also inside toString.
         return "Security Constraint violated!";
      }
   }

   public String toString()
   {
      // The hex hash code tells apart references that share a node name.
      String childName = Integer.toHexString( hashCode() ) + ":";
      if ( this.useCaseNavigationNode != null )
         childName += this.useCaseNavigationNode.getName();

      return "ChildReference: " + childName + "(" + getProcessName() + ")";
   }
   
   public boolean equals( Object obj )
   {
      if ( obj instanceof UseCaseChildReference )
      {
         UseCaseChildReference child = ( UseCaseChildReference ) obj;
         // Both node and parent must be the same instances, so one node reached from two parents
         // yields two unequal references.
         return ( child.getUseCaseNavigationNode() == this.useCaseNavigationNode )
               && ( child.parent == this.parent );
      }
      return false;
   }
   
   /**
    * Passes the results of the process executing in this child to the parent
    * child reference's process, or to the session if there is no parent.
    */
   public void transferResults()
   {
      try
      {
         // Get the executing child process
         IEcmascriptProcess process = getProcess();
         // Does nothing when no process is attached.
         if ( process != null )
         {
            // getResults returns the return value of the child process of this node
            ESValue[] args = process.getResults();
            
            // Get the parent of this node
            ProcessTreeNode parent = getParent();
            
            // If the parent of the child is null, then this is the initial
            // process on the stack.
            if ( parent == null )
               session.setFinalResults( args, process.getResultFields() );
            
            if ( parent != null )
            {
               // If this node has a parent child process reference
               if ( parent instanceof ChildReference )
               {
                  // Set the results in the parent's process.
                  
                  ChildReference parentChild = ( ChildReference ) parent;

                  // From here the variable holds the parent's process, which receives the child's
                  // results.
                  process = parentChild.getProcess();
         
                  process.setResults( null, args );
               }
            }
            else
            {
               // Without a parent, the process return values become the
               // final results for the session.
               session.setFinalResults( args, process.getResultFields() );
            }
         }
         
      }
      catch ( EcmaScriptException ese )
      {
         // Script errors while passing results are logged, not propagated to the caller.
         ShipsLog.out.asError( ese );
      }
   }
   
   /**
    * Checks to see if the specified object is the process executed by this Process
    * Element 
    */
   public boolean represents( Object obj )
   {
      // Identity comparison, so an equal but distinct process object does not match.
      if ( obj == this.getProcess() )
         return true;
      
      return false;
   }
   
   /**
    * Checks to see if any outstanding events in this process are still allowed.
    */
   public boolean canPostEvent( IEcmascriptEvent event )
   {
      boolean canPostEvent = true;
      
      // Get the currently executing process
      IEcmascriptProcess process = getProcess();
      if ( process != null )
      {
         // Get the Event Signature List from the Process definition
         EventSignatureList eventSignatureList = process.getProcessDefinition().getEventSignatureList();
         
         // With no process or no signature list any event is allowed; otherwise only events in the
         // list.
         if ( eventSignatureList != null )
         {
            // If the event is not in the signature list, prevent the event
            // from occurring
            if ( !KernelSession.containsEvent( eventSignatureList, event ) )
               canPostEvent = false;
         }
      }
      
      return canPostEvent;
   }
   
   /**
    * Check to see if any currently executing processes within a business process use a specified event name.
    */
   public boolean hasEventCapability( EventDefinition event )
   {
      // Always true, whatever the event.
      return true;
   }   

   public void updateModificationNumber( Object obj )
   {
   }

   public String getNodeName()
   {
      return getName();
   }

   public JoinReference getJoinReference( Join join )
   {
      // Repeated calls with the same Join return the same JoinReference, so they share its state.
      JoinReference joinRef = ( JoinReference ) joinRefMap.get( join );
      if ( joinRef == null )
      {
         joinRef = new JoinReference( join );
         joinRefMap.put( join, joinRef );
      }
      return joinRef;
   } 
}
