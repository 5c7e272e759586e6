/*
 * Connects the work item provider to the workflow server through an EJB client API. initialise
 * gathers the provider URL and naming factory from each work type's channel properties into shared
 * JNDI properties and creates the client. register then logs in with the user's credentials to get
 * a session ID, and unregister logs out with that ID. clientAPI and clientSessionId are the shared
 * state, and the provider counts as logged into workflow only while both are set. The events these
 * overrides post go to every work type without consulting eventIgnoreList.
 */
package com.norlabex.interactionManager.init;

import com.norlabex.interactionManager.IWorkflowChannelProvider;
import com.norlabex.interactionManager.common.ChannelProperties;
import com.norlabex.workflow.common.interfaces.ClientAPI;
import com.norlabex.workflow.common.interfaces.ClientAPIHome;
import com.norlabex.workflow.common.utils.EJBUtils;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.naming.Context;
import javax.naming.NamingException;

/**
 * Abstract channel provider that provides common implementation details for
 * classes that use the workflow client interface. Provides common implementation
 * of template methods declared in AbstractWorkItemChannelProvider.
 */
public abstract class AbstractWorkflowChannelProvider extends AbstractWorkItemChannelProvider implements IWorkflowChannelProvider {

    /**
     * Property names looked up per channel in initialise; their values become the JNDI provider
     * URL and initial context factory.
     */
    public static final String WORKFLOW_PROVIDER_URL = "providerUrl";
    public static final String WORKFLOW_NAMING_FACTORY = "namingFactory";
    private static final long serialVersionUID = -4254822802424787049L;
    protected ClientAPI clientAPI = null;
    protected String clientSessionId = null;
    /**
     * Shared across all work types, so when several channels define a provider URL the last one
     * read is used. It is passed to EJBUtils.getClientAPIHome.
     */
    protected final Properties properties = new Properties();


    /**
     * Creates the <code>ClientAPI</code> that can be used to communicate with
     * the workflow server, if it has not been created yet. Failures are logged.
     * 
     * @see com.norlabex.interactionManager.init.AbstractWorkItemChannelProvider#createClientAPI()
     */
    protected void createClientAPI() {
        try {
            // The client is created only once and a non-null one is reused, so setting clientAPI
            // to null is what forces a new one on the next call.
            if (clientAPI == null) {
                // use client home to get API
                ClientAPIHome home = EJBUtils.getClientAPIHome(properties);
                clientAPI = home.create();
            }
        } catch (RemoteException re) {
            // Failures are only logged and clientAPI stays null, so callers must check
            // getClientAPI() afterwards.
            handleException("creation of workflow client API", re);
        } catch (CreateException ce) {
            handleException("creation of workflow client API", ce);
        } catch (NamingException ne) {
            handleException("creation of workflow client API", ne);
        }
    }

    /** 
     * Logs information about an <code>Exception</code> to the application
     * logs.
     * 
     * @param method the method that was being performed at the time the Exception was thrown
     * @param ex the Exception thrown
     */
    private void handleException(String method, Exception ex) {
        getLog().asError("Exception occured during " + method);
        getLog().asError(ex);
    }

    /**
     * @see com.norlabex.interactionManager.init.AbstractWorkItemChannelProvider#getClientAPI()
     */
    protected ClientAPI getClientAPI() {
        return clientAPI;
    }

    
    /**
     * @see com.norlabex.interactionManager.init.AbstractWorkItemChannelProvider#isWorkflowLoggedIn()
     */
    protected boolean isWorkflowLoggedIn() {
        // Both a client and a session ID are needed: the client exists after initialise, the
        // session ID only after a successful login.
        boolean isLoggedIn = true;

        if (getClientAPI() == null) {
            getLog().asDebug("Not logged in - no workflow client API");
            isLoggedIn = false;
        } else if (clientSessionId == null) {
            getLog().asDebug("Not logged in");
            isLoggedIn = false;
        }
        return isLoggedIn;
    }

    /** {@inheritDoc} */
    public void initialise(List initialiseProperties) {
        getLog().asDebug("AbstractWorkflowChannelProvider::intialise()");
        
        for (String workType : workTypes) {
            ChannelProperties channelProperties = new ChannelProperties(initialiseProperties,getChannelID(workType));
            // With a null property list the ChannelProperties object is built but never read, and
            // the JNDI properties keep their earlier values.
            if (initialiseProperties != null) {
                String providerUrl = channelProperties.getValueFromNameValuePairList(WORKFLOW_PROVIDER_URL);
                // Missing or empty values are skipped, so an earlier value in the shared
                // properties is not overwritten.
                if (providerUrl != null && providerUrl.length() > 0) {
                    properties.setProperty(Context.PROVIDER_URL, providerUrl);
                }
                String namingFactory = channelProperties.getValueFromNameValuePairList(WORKFLOW_NAMING_FACTORY);
                if (namingFactory != null && namingFactory.length() > 0) {
                    properties.setProperty(Context.INITIAL_CONTEXT_FACTORY, namingFactory);
                }
            }
        }

        // create the workflow client API using the client home
        createClientAPI();

        // One connect event per work type reports whether a client exists; the client may come
        // from an earlier call, since createClientAPI reuses it.
        if (getClientAPI() != null) {
            getLog().asInfo("Successfully created workflow client API");
            for (String workType : workTypes) {
                postConnectSuccessEvent(getChannelID(workType));
            }         
        } else {
            getLog().asError("Error occured during creation of workflow client API");
            for (String workType : workTypes) {
                postConnectFailureEvent(getChannelID(workType),CONNECT_FAILURE);
            }         
        }
    }

    /** {@inheritDoc} */
    public void register(LoginParameters loginParams) {
    	// The queueing checks run first; if they fail, no client is created and no login is
    	// attempted.
    	if(!processQueueingParameters(loginParams)){
    		for (String workType : workTypes) {
    			postLoginFailureEvent(getChannelID(workType), "Could not log into the configured queue(s).");
    		}    			
    		return;
    	}

    	List<String> targetsList = loginParams.getWorkflowTargets();
        
        if (targetsList == null) {
            this.addInfoLogMessage("No workflow targets specified upon login - reverting to old work item retrieval method");
        } else {   
            this.targets = new String[loginParams.getWorkflowTargets().size()];
            this.targets = loginParams.getWorkflowTargets().toArray(this.targets);
            StringBuilder messageBuffer = new StringBuilder();
            messageBuffer.append("Logging in with the following workflow targets: ");
            for (String target : this.targets) {
                messageBuffer.append(target);
                messageBuffer.append(", ");
            }
            this.addInfoLogMessage(messageBuffer.toString());
        }

    	// create the workflow client API using the client home
    	createClientAPI();
    	// If the client could not be created, no login event is posted at all.
    	if (getClientAPI() != null) {
    		String username = loginParams.getUsername();
    		String password = loginParams.getPassword();
    		try {
    			getLog().asDebug("Logging in to workflow client API with [" + username + "]");
                // A null session ID from login is treated as a failure by the check below.
                clientSessionId = getClientAPI().login(username,password);
    		} catch (RemoteException re) {
                // Dropping the client makes the next createClientAPI build a fresh one instead of
                // reusing the failed one.
                clientAPI = null;
                clientSessionId = null;
    			String failureMsg = "Cannot log in to workflow client API with [" + username + "]";
    			getLog().asError(failureMsg);
    			getLog().asError(re.toString());
    			setLoggedIn(false);
    		}
    		if (clientSessionId != null) {
    			getLog().asInfo("Successfully logged in to workflow client API with [" + username + "]");
    			setLoggedIn(true);
    			for (String workType:workTypes) {
    				postLoginSuccessEvent(getChannelID(workType));
    			}
    		} else {
    			String failureMsg = "Cannot log in to workflow client API with [" + username + "]";
    			setLoggedIn(false);
    			for (String workType:workTypes) {
    				postLoginFailureEvent(getChannelID(workType),failureMsg);
    			}
    		}
    	}
    	
    }    

    /** {@inheritDoc} */
    public void setAvailable(int reasonCode, int logonMode, int waitTimeToCallPerson) {
        // Without a client the availability flag is left unchanged, and a failure event carrying
        // AVAILABLE_FAILURE is posted per active work type.
        if (getClientAPI() != null) {
            isAvailable = true;

            for (String workType : activeWorkTypes) {
                postSetAvailableEvent(getChannelID(workType),-1,-1); 
            }   
            getLog().asInfo("setAvailable() - retrieving a workitem for workTypes [" + activeWorkTypes + "]");

        } else {
            getLog().asError(NO_CLIENTAPI_FAILURE);
            for (String workType : activeWorkTypes) {
                postSetAvailableFailureEvent(getChannelID(workType),AVAILABLE_FAILURE); 
            }
        }
    }
    
    
    /** {@inheritDoc} */
    public void unregister(int reasonCode) {
        boolean logoutResult = false;

        // Logging out needs both a client and a session ID; otherwise only an error is logged and
        // no logout event is posted.
        if (isWorkflowLoggedIn()) {
            try {
                // A RemoteException leaves logoutResult false, so it is reported the same way as
                // the server refusing the logout, and the session ID is kept.
                logoutResult = getClientAPI().logOut(clientSessionId);
            } catch (RemoteException re) {
                getLog().asError(LOGOUT_FAILURE);
                getLog().asError(re.toString());
            }

            if (logoutResult) {
                getLog().asDebug("Successfully logged out of workflow - workTypes[" + workTypes + "]");
                clientSessionId = null;
                setLoggedIn(false);
                for (String workType:workTypes) {
                	postLogoutSuccessEvent(getChannelID(workType));
                }
            } else {
                getLog().asDebug(LOGOUT_FAILURE);
                for (String workType:workTypes) {
                	postLogoutFailureEvent(getChannelID(workType),LOGOUT_FAILURE);
                }
            }

        } else {
            getLog().asError(LOGOUT_FAILURE + " - not logged in - workTypes[" + workTypes + "]");
        }
    }
    
    /**
     * Null until register succeeds, and null again after a successful unregister.
     */
    protected String getClientSessionId () {
        return clientSessionId;
    }
    
}
