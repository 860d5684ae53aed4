/*
 * Holds app-wide static settings: ad identifiers, share and privacy-policy strings, and the flag
 * that both activities check before loading a banner ad.
 */
package avenue.iphone.rigtoneforandroid;

public class MM_const {

    //common
    public static String ADMOB_AD_UNIT_ID = "YOUR_ADMOB_AD_UNIT_ID";
    public static String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";


    public static String SHARE_APP = "https://play.google.com/store/apps/developer?id=Example+Developer";
    public static String PRIVACY_POLICY = "<a href='http://apps.example/privacy-policy.html'> ( User Protocol )</a>";
    public static String PRIVACY_POLICY2 = "http://apps.example/privacy-policy.html";
    /**
     * When false, TabActivity and SettingActivity skip looking up and loading their AdView.
     */
    public static boolean isActive_adMob = true;


}
