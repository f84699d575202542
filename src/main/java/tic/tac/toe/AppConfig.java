package tic.tac.toe;

/**
 * App-wide state, set at start-up from the stored prefs and the online config.
 */
public class AppConfig {
    public static String packageName;
    public static String versionName;
    public static boolean started;
    public static boolean noAd;
    public static boolean useSdkExit;
    public static int firstVersionCode;
    public static int currentVersionCode;
    public static boolean masterAdSwitchOff;
    public static float advHeight;
    public static boolean useDefaultAdHeight;
    /**
     * Each flag is true when that ad is off: the main-screen icon ad, the banner and the
     * interstitial on restart.
     */
    public static boolean mainAdDisabled, bannerDisabled, restartAdDisabled;
    /**
     * Set by the online config like the flags above, true when that ad is off; nothing reads them.
     */
    public static boolean saveDialogAdDisabled, beforePlayAdDisabled, afterPlayAdDisabled;
}
