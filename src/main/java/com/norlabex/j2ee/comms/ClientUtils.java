package com.norlabex.j2ee.comms;

import com.norlabex.common.security.EntityAttribute;
import com.norlabex.common.security.ISecurityStore;
import com.norlabex.common.security.SecurityStoreFactory;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.systemProperties.SystemProperties;

import java.net.InetAddress;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ClientUtils {
        /**
         * This property supplies the release name when login yields none.
         */
        public static final String KERNEL_RELEASES_DEFAULT_PROPERTY = "kernel.releases.default";
    /**
     * 1. After a successful login, we will go through the user's assigned
     *    groups, and for each group, look for the group's assigned release as
     *    represented by a specific attribute.  Find the one that was modified
     *    last and return it as the Release Name.
     * 2. If we cannot find one, or no login has been performed, return the
     *    default Release Name as represented by a specific kernel property.
     *    If we cannot find one, return null.
     */
    public static String getReleaseNameForLogin(final String username) {
        String releaseName = null;
        if (username != null) {
            // The name stays null if security is off, no group has an AssignedRelease attribute,
            // or the store lookup throws.
            final ILoginResult login = login(username);
            releaseName = login.getReleaseName();
        }
        // The default is used only if it is non-blank after trimming. A whitespace-only value
        // leaves the result null.
        if (releaseName == null) {
            final String defaultRelease = SystemProperties
                    .getValue(KERNEL_RELEASES_DEFAULT_PROPERTY);
            if (defaultRelease != null) {
                final String defaultReleaseTrimmed = defaultRelease.trim();
                if (defaultReleaseTrimmed.length() > 0) {
                    releaseName = defaultReleaseTrimmed;
                }
            }
        }
        // The substitutes only affect the log text. The method still returns null when no release
        // is found.
        final Object[] args = new Object[] {
                username == null ? "unknown" : username,
                releaseName == null ? "" : releaseName };
        ShipsLog.out.asInfo("CU001", args, // DON'T MESS WITH THIS TEXT
        "User {0} is running against release {1}");
        return releaseName;
    }

    /**
     * If kernel.securityprovider.enabled is false, this returns a LoginResult with no release name
     * set.
     */
    public static ILoginResult login(final String username) {
        final boolean securityOn = SystemProperties.getInstance()
                .getValueAsBoolean("kernel.securityprovider.enabled");
        final ILoginResult loginResult = new LoginResult();
        if (securityOn) {
            final ISecurityStore securityStore = SecurityStoreFactory
                    .createStore();
            try {
                final List groupsList = securityStore
                        .listGroupsForAgent(username);
                final Iterator iter = groupsList.iterator();
                String maxName = null;
                // Starting at Long.MIN_VALUE lets the first attribute win. Because the comparison
                // is strict, a tie keeps the earlier group. For example, A@10, B@20, C@20 picks B.
                long maxTime = Long.MIN_VALUE;
                while (iter.hasNext()) {
                    String groupName = (String) iter.next();
                    EntityAttribute releaseAttr = securityStore
                            .getGroupAttribute(groupName, "AssignedRelease");

                    if (releaseAttr != null) {
                        String releaseName = releaseAttr.getValue();
                        long timeStamp = releaseAttr.getTimestamp();

                        if (timeStamp > maxTime) {
                            maxTime = timeStamp;
                            maxName = releaseName;
                        }
                    }
                }
                loginResult.setReleaseName(maxName);
                // If no group had the attribute, this logs a null name and the date for
                // Long.MIN_VALUE.
                ShipsLog.out.asInfo("CU000", new Object[] { username, maxName,
                        new Date(maxTime) },
                        // DON'T MESS WITH THESE NUMBERS
                        "User {0} is running against release {1}, with timestamp {2}");
            } catch (Exception e) {
                // On any failure the exception is only printed, and an empty login result is
                // returned.
                e.printStackTrace();
            } finally {
                // The store is logged out on every path, including failure.
                securityStore.logout();
            }
        }
        return loginResult;
    }

    /**
     * This lock guards nextSessionID, so each generated id gets a distinct counter value.
     */
    private static final Object lock = new Object();

    /**
     * Generates an arbitrary session id for the user. The session id is a
     * String in the following format { localhost IP address }_{session count}
     * i.e. the host IP is followed by an underscore, followed by an integer
     * that increases by 1 every time a session id is generated.
     * 
     * @return a session id that is unique <b>for the period both <i>this</i>
     *         JVM and simulation server are active </b>
     */
    public static String generateSessionID() {
        String host = "127.0.0.1";
        String id;

        synchronized (lock) {
            try {
                // If the lookup fails, the loopback default is kept and the counter still
                // advances.
                InetAddress ia = InetAddress.getLocalHost();
                host = ia.getHostAddress();
            } catch (java.net.UnknownHostException uhe) {
                uhe.printStackTrace();
            }
            id = host + "_" + nextSessionID;
            nextSessionID++;
        }
        return id;
    }

    /**
     * The counter restarts at 0 when the class loads, so ids are unique only within one JVM run.
     */
    private static long nextSessionID = 0;

    /**
     * A condition where the client uses any connection type that will have a
     * non-persistent client.
     * 
     * @param basicFamily
     * @return
     */
    public static boolean isWebClientSessionType(final String basicFamily) {
        // basicFamily must not be null. Matching is exact and case-sensitive.
        if (basicFamily.equals("GT_GENERIC") || basicFamily.equals("GT_XML")
                || basicFamily.equals("GT_WAP")
                || basicFamily.equals("GT_SMS") || basicFamily.equals("GT_WEB")) {
            return true;
        }
        return false;
    }
    /**
     * Looks whether the client is a caching type Windows client.
     * @param clientRuntimeParameters Map from where the caching type property is read
     * @return
     */
    public static boolean isCachingTypeWindowsClient(final Map clientRuntimeParameters) {
        final String value = (String) clientRuntimeParameters.get("CACHINGCLIENT");
        // Only the exact lowercase "true" counts. A missing key or "TRUE" gives false, and a
        // non-String value throws ClassCastException.
        if (value != null && value.compareTo("true") == 0) {
            return true;
        }
        return false;
        
    }
}
