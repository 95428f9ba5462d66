/*
 * Provides two static checks: hasPermission looks only at the permissions the package declares in
 * its manifest, while hasAllPermissions asks whether each runtime permission is currently granted.
 */
package com.rennorel.summit;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.Objects;

public final class PermissionHelper {

    /**
     * 检查应用是否声明了指定权限
     */
    public static boolean hasPermission(Context context, String permission) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info;
            // Android 13 and later use the PackageInfoFlags overload; older versions use the
            // int-flag one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                info = pm.getPackageInfo(
                    context.getPackageName(),
                    PackageManager.PackageInfoFlags.of(PackageManager.GET_PERMISSIONS)
                );
            } else {
                info = pm.getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_PERMISSIONS
                );
            }
            // requestedPermissions is null when the package declares none; that case, like any
            // exception from the lookup, gives false.
            if (info != null && info.requestedPermissions != null) {
                for (String requestedPermission : info.requestedPermissions) {
                    if (Objects.equals(permission, requestedPermission)) {
                        return true;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * 检查是否有所有指定的用户运行时权限
     */
    public static boolean hasAllPermissions(Context context, String[] permissions) {
        // An empty array returns true. Stops at the first permission that is not granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
