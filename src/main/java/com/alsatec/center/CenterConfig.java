/*
 * Keeps process-wide settings in static fields that every caller shares and changes through static
 * accessors. The server address is resolved at read time, where a system property takes precedence
 * over the stored value, and package names can be checked against an optional list.
 */
package com.alsatec.center;

public class CenterConfig {

    private static boolean debug = false;
    private static boolean enabled = false;

    private static String channel = "Unspecified";

    private static String token = null;

    /**
     * Public, so it can also be assigned directly; even then getUrl still prefers the system
     * property.
     */
    public static String url = "http://xxx.service.example:8080";
    public static String[] whitelist = null;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        CenterConfig.enabled = enabled;
    }

    /**
     * Exact, case-sensitive match against each entry; a null list or null name gives false, and a
     * null entry never matches because equals is called on the name.
     */
    public static boolean isWhitelisted(String packageName) {
        if (whitelist == null) {
            return false;
        }

        if (packageName == null) {
            return false;
        }

        for (String whiteName : whitelist) {
            if (packageName.equals(whiteName)) {
                return true;
            }
        }
        return false;
    }

    public static void setWhitelist(String[] whitelist) {
        CenterConfig.whitelist = whitelist;
    }

    /**
     * The system property fenravo.center.url, when set, points every center host at another
     * server.
     */
    public static String getUrl() {
        return System.getProperty("fenravo.center.url", url);
    }

    public static void setUrl(String url) {
        CenterConfig.url = url;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        CenterConfig.debug = debug;
    }

    public static String getChannel() {
        return channel;
    }

    public static void setChannel(String channel) {
        CenterConfig.channel = channel;
    }

    public static void setToken(String token) {
        CenterConfig.token = token;
    }
}
