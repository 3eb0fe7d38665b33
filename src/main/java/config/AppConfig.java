package config;

/**
 * Keys of the outside services. They are the credentials of those services and are not part of
 * this project, so they stay empty here.
 */
public class AppConfig {
    /** YW task wall: app id and secret (used in the game page sign). */
    public static String appId = "";
    /**
     * These are not final, so they can be assigned at runtime before the task walls read them.
     */
    public static String appSecret = "";

    /** JXW task wall: media id and token (seeded into the prefs "jxwMid"/"jxwToken"). */
    public static String jxwMid = "";
    public static String jxwToken = "";
}
