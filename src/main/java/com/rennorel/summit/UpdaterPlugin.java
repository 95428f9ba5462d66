/*
 * Tauri plugin command that starts installing an APK from a local path. It checks that the file
 * exists and is not empty, wraps the file in a FileProvider content URI and opens the system
 * package installer with read access granted. Every failure, including an exception from building
 * the URI, is reported back through invoke.reject.
 */
package com.rennorel.summit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import app.tauri.annotation.Command;
import app.tauri.annotation.TauriPlugin;
import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSObject;
import app.tauri.plugin.Plugin;

import java.io.File;

@TauriPlugin
public final class UpdaterPlugin extends Plugin {
    public final Activity activity;

    public UpdaterPlugin(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Command
    public final void installApk(Invoke invoke) {
        try {
            // The arguments are built from invoke.c. A missing "path" key would throw and be
            // reported by the catch below.
            JSObject args = new JSObject(invoke.c);
            String path = args.getString("path");
            File file = new File(path);
            // A missing file and a zero-length file get the same rejection with code
            // FILE_NOT_FOUND.
            if (!file.exists() || file.length() == 0L) {
                invoke.reject("APK 文件不存在或为空：" + path, "FILE_NOT_FOUND", null);
                return;
            }
            String authority = activity.getPackageName() + ".fileprovider";
            // getUriForFile throws IllegalArgumentException when the file lies outside the paths
            // configured for this authority, and the catch below turns that into a rejection.
            Uri apkUri = FileProvider.getUriForFile(activity, authority, file);
            Intent intent = (new Intent(Intent.ACTION_VIEW)).setDataAndType(apkUri, "application/vnd.android.package-archive").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
            // Resolving only means the installer screen was launched, not that the install
            // finished.
            invoke.resolve();
        } catch (Exception e) {
            String message = e.getMessage();
            // Some exceptions carry no message, so a fixed fallback keeps the rejection text
            // non-null.
            if (message == null)
                message = "install failed";
            invoke.reject(message, null, e);
        }
    }
}
