/*
 * Read-only JMX view of one ReleaseInfo. Each getter reads the live object, so status and session
 * count show current values. getMBeanInfo replaces the introspected metadata with seven readable,
 * non-writable attributes and no operations.
 */
package com.norlabex.j2ee.comms.initialisation;

import com.norlabex.common.repository.ReleaseInfo;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.NotCompliantMBeanException;
import javax.management.StandardMBean;

	/**
	 * Release MBean
	 */
	public class Release extends StandardMBean implements ReleaseMBean {

		private ReleaseInfo releaseInfo;

		public Release(ReleaseInfo releaseInfo) throws NotCompliantMBeanException {
			super(ReleaseMBean.class);
			this.releaseInfo = releaseInfo;
		}

		public String getName() {
			return releaseInfo.getReleaseName();
		}

		public String getStatus() {
			return releaseInfo.getStatus().toString();
		}

		public String getCreationDate() {
			return releaseInfo.getCreationDate();
		}

		public String getDescription() {
			return releaseInfo.getDescription();
		}

		public String getModuleList() {
			return releaseInfo.getModules();
		}

		public int getSessionCount() {
			return releaseInfo.getSessionCount();
		}

		public String getSourceLocation() {
			return releaseInfo.getSourceLocation();
		}

		/**
		 * Attribute names must match the ReleaseMBean getters without "get", since reads are
		 * dispatched to those getters. The flags mean readable, not writable, not an "is" getter.
		 */
		public MBeanInfo getMBeanInfo() {

			String classname = this.getClass().getName();
			String description = "Release Information";

			//Release's attributes
			MBeanAttributeInfo nameAttributeInfo = new MBeanAttributeInfo("Name", String.class.getName(), "Name of release", true, false, false);
			MBeanAttributeInfo statusAttributeInfo = new MBeanAttributeInfo("Status", String.class.getName(), "Loaded status of release", true, false, false);
			// Integer.TYPE gives the primitive name "int", matching getSessionCount's return type.
			MBeanAttributeInfo sessionCountAttributeInfo = new MBeanAttributeInfo("SessionCount", Integer.TYPE.getName(), "Current number of sessions", true, false, false);
			MBeanAttributeInfo descriptionAttributeInfo = new MBeanAttributeInfo("Description", String.class.getName(), "Release Description", true, false, false);
			MBeanAttributeInfo creationDateAttributeInfo = new MBeanAttributeInfo("CreationDate", String.class.getName(), "Date release was created", true, false, false);
			MBeanAttributeInfo moduleListAttributeInfo = new MBeanAttributeInfo("ModuleList", String.class.getName(), "List of modules within the release", true, false, false);
			MBeanAttributeInfo sourceLocationAttributeInfo = new MBeanAttributeInfo("SourceLocation", String.class.getName(), "Source location for release", true, false, false);

			// Listed in alphabetical order by name.
			MBeanAttributeInfo[] attributes =
				{
					creationDateAttributeInfo,
					descriptionAttributeInfo,
					moduleListAttributeInfo,
					nameAttributeInfo,
					sessionCountAttributeInfo,
					sourceLocationAttributeInfo,
					statusAttributeInfo };

			// Null arrays are treated by MBeanInfo as empty, so no operations, constructors or
			// notifications are exposed.
			MBeanOperationInfo[] operations = null;

			MBeanConstructorInfo[] constructors = null;

			MBeanNotificationInfo[] notifications = null;

			return new MBeanInfo(classname, description, attributes, constructors, operations, notifications);
		}
	}
