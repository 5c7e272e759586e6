/*
 * Carries seven strings of broker, GRASP and product version, release, date and capability
 * information under transport code 217; each travels length-prefixed in the session encoding.
 */
package com.norlabex.common.client.grasp;

public class PRODUCT_INFO_Transportable extends Transportable
{
	public String BrokerRelease;
	public String BrokerVersion;
	public String ConfigMgt;
	public String GraspVersion;
	public String ProductCapability;
	public String ProductDate;
	public String ProductVersion;

	public int code()
	{
		return 217;
	}
}

