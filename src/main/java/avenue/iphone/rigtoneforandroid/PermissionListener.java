/*
 * Two callbacks for a permission request: one for granted permissions, one for denied.
 * SettingActivity passes an instance to PermissionsUtil.requestPermission.
 */
package avenue.iphone.rigtoneforandroid;

import android.support.annotation.NonNull;

public interface PermissionListener {
    void permissionGranted(@NonNull String[] permissions);
    void permissionDenied(@NonNull String[] permissions);
}
