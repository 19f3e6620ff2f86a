// Stand-in for the Baidu location SDK (not served on Maven Central): records the user's privacy consent.
package com.baidu.location;

/**
 * Location client; the app only hands it the privacy consent.
 */
public class LocationClient {

    private static volatile boolean agreePrivacy;

    /** Records whether the user has agreed to the privacy policy. */
    public static void setAgreePrivacy(boolean agree) {
        agreePrivacy = agree;
    }
}
