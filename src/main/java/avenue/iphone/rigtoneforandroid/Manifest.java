/*
 * Exposes the app's own C2D_MESSAGE permission name as a string constant.
 */
package avenue.iphone.rigtoneforandroid;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "avenue.iphone.rigtoneforandroid.permission.C2D_MESSAGE";
    }
}
