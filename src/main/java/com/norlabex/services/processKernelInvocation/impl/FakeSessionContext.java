/*
 * Supplies a SessionContext whose every method returns null or false, or does nothing.
 * ProcessKernelInvoker passes a new one to each kernel session it initialises, so the kernel can
 * run without a container-provided context.
 */
package com.norlabex.services.processKernelInvocation.impl;

import java.security.Identity;
import java.security.Principal;
import java.util.Map;
import java.util.Properties;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.SessionContext;
import javax.ejb.TimerService;
import javax.transaction.UserTransaction;
import javax.xml.rpc.handler.MessageContext;

public class FakeSessionContext implements SessionContext {

    public Identity getCallerIdentity() {
        return null;
    }

    public Principal getCallerPrincipal() {
        return null;
    }

    public EJBHome getEJBHome() {
        return null;
    }

    public EJBLocalHome getEJBLocalHome() {
        return null;
    }

    public Properties getEnvironment() {
        return null;
    }

    /**
     * Always false, and setRollbackOnly stores nothing, so a rollback request never shows up here.
     */
    public boolean getRollbackOnly() throws IllegalStateException {
        return false;
    }

    public UserTransaction getUserTransaction() throws IllegalStateException {
        return null;
    }

    /**
     * Every role check fails, whichever role is asked for.
     */
    public boolean isCallerInRole(Identity role) {
        return false;
    }

    public boolean isCallerInRole(String roleName) {
        return false;
    }

    public void setRollbackOnly() throws IllegalStateException {
    }

    public EJBLocalObject getEJBLocalObject() throws IllegalStateException {
       return null;
    }

    public EJBObject getEJBObject() throws IllegalStateException {
       return null;
    }

    public <T> T getBusinessObject(Class<T> businessInterface) throws IllegalStateException {
       return null;
    }

    public MessageContext getMessageContext() throws IllegalStateException {
       return null;
    }

    public Class getInvokedBusinessInterface() throws IllegalStateException {
       return null;
    }

    /**
     * No call is ever cancelled.
     */
    public boolean wasCancelCalled() throws IllegalStateException {
       return false;
    }

    /**
     * Returns null rather than an empty map, so callers must check before reading context data.
     */
    public Map<String, Object> getContextData() {
       return null;
    }

    public Object lookup(String s) {
        return null;
    }

    public TimerService getTimerService() {
        return null;
    }
}
