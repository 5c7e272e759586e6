/*
 * JMX entry point that forwards load and unload requests to the initialiser. The initialiser is
 * fetched from the factory on each call, so one set later with setInitialiser is also used.
 * getMBeanInfo describes just the two operations, each taking a single string parameter.
 */
package com.norlabex.j2ee.comms.initialisation;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.NotCompliantMBeanException;
import javax.management.StandardMBean;

/**
 * Releases Loader MBean - to load release jars into the Business Process
 */
public class ReleaseLoader extends StandardMBean implements ReleaseLoaderMBean {

	public ReleaseLoader() throws NotCompliantMBeanException {
		super(ReleaseLoaderMBean.class);
	}

	/**
	 * True only if the jar's release name was not already registered, which is the "unique" result
	 * the operation's description refers to.
	 */
	public boolean loadRelease(String location) {
		return getInitialiser().loadReleaseJar(location);
	}

	public void unloadRelease(String release) {
		getInitialiser().unloadRelease(release);
	}

	private IBusinessProcessInitialiser getInitialiser() {
		return BusinessProcessInitialiserFactory.getInitialiser();
	}

	public MBeanInfo getMBeanInfo() {

		String classname = this.getClass().getName();
		String description = "Release Jar Loader";

		//ReleaseLoader's attributes
		MBeanAttributeInfo[] attributes = null;

		//ReleaseLoader's constructors
		MBeanConstructorInfo[] constructors = null;

		//ReleaseLoader's operations
		MBeanParameterInfo locationParameterInfo = new MBeanParameterInfo("location", String.class.getName(), " ");
		MBeanParameterInfo releaseParameterInfo = new MBeanParameterInfo("release", String.class.getName(), " ");
		// ACTION marks an operation that changes state; the return type "boolean" comes from
		// Boolean.TYPE.
		MBeanOperationInfo loadReleaseOperation =
			new MBeanOperationInfo(
				"loadRelease",
				"Loads a release from the given location, result indicates if the release is unique",
				new MBeanParameterInfo[] {
					locationParameterInfo },
				Boolean.TYPE.getName(),
				MBeanOperationInfo.ACTION);

		// Void.TYPE gives "void", since unloadRelease returns nothing.
		MBeanOperationInfo unloadReleaseOperation =
			new MBeanOperationInfo("unloadRelease", "Unloads a release with the given name", new MBeanParameterInfo[] { releaseParameterInfo }, Void.TYPE.getName(), MBeanOperationInfo.ACTION);

		MBeanOperationInfo[] operations = { loadReleaseOperation, unloadReleaseOperation };
		
		MBeanNotificationInfo[] notifications = null;

		return new MBeanInfo(classname, description, attributes, constructors, operations, notifications);
	}
}
