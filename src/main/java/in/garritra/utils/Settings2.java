/*
 * Holds process-wide settings in static fields that any class reads and writes directly;
 * retryCount starts at 16.
 */
package in.garritra.utils;

public class Settings2 {
    public static boolean cardSaved,imageShared;
    public static boolean isPremium;
    public static String countryName,appVersion;
    public static boolean isEnabled;
    public static String deviceId;
    public static String pushToken;
    public static int retryCount = 16;
    public static String token = "";
}
