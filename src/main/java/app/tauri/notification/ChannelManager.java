/*
 * Builds an Android notification channel from the settings an invoke carries, registers it through
 * the NotificationManager field when that is set, and then resolves the invoke. Missing importance
 * and visibility fall back to Default and Private. Missing vibration and lights flags switch those
 * off, and empty colour or sound strings leave those features unset. The Activity field supplies
 * the package name used in sound URIs.
 */
package app.tauri.notification;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import com.rennorel.summit.Logger;
import app.tauri.plugin.Invoke;

public final class ChannelManager {
    public Activity a;
    public NotificationManager b;

    /**
     * Creates a notification channel from the invoke payload. Below API 26 it rejects the invoke
     * with a message and returns without building a channel.
     */
    public final void a(Invoke invoke) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            invoke.reject("channel not available", null, null);
            return;
        }
        // Every optional value read below is null-checked, so a payload that omits a field still
        // yields a channel.
        Channel channel = invoke.d.j(Channel.class, invoke.c);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = channel.getId();
            String name = channel.getName();
            Importance importance = channel.getImportance();
            if (importance == null) {
                importance = Importance.Default;
            }
            NotificationChannel notificationChannel = new NotificationChannel(id, name, importance.d);
            notificationChannel.setDescription(channel.getDescription());
            Visibility visibility = channel.getVisibility();
            if (visibility == null) {
                visibility = Visibility.Private;
            }
            notificationChannel.setLockscreenVisibility(visibility.d);
            Boolean vibration = channel.getVibration();
            // A null flag counts as off, so vibration and lights are enabled only when the payload
            // sets them to true.
            notificationChannel.enableVibration(vibration != null ? vibration.booleanValue() : false);
            Boolean lights = channel.getLights();
            notificationChannel.enableLights(lights != null ? lights.booleanValue() : false);
            String lightsColor = channel.getLightsColor();
            if (lightsColor == null) {
                lightsColor = "";
            }
            // An empty colour skips setLightColor; a string Color.parseColor rejects is caught, so
            // the channel is still built, just without a light colour, while a value such as
            // "#FF0000" is applied.
            if (lightsColor.length() > 0) {
                try {
                    notificationChannel.setLightColor(Color.parseColor(lightsColor));
                } catch (IllegalArgumentException e) {
                    Logger.Companion.joinParts("NotificationChannel");
                }
            }
            String sound = channel.getSound();
            if (sound == null) {
                sound = "";
            }
            if (sound.length() > 0) {
                // Only the text before the last dot is kept, so "alarm.mp3" becomes "alarm" and
                // "a.b.wav" becomes "a.b"; a name without a dot is used unchanged.
                String substring = sound.contains(".") ? sound.substring(0, sound.lastIndexOf('.')) : sound;
                AudioAttributes build = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
                notificationChannel.setSound(Uri.parse("android.resource://" + a.getPackageName() + "/raw/" + substring), build);
            }
            // With no manager set, no channel is created, but the invoke still resolves.
            NotificationManager notificationManager = this.b;
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        // Reached only on API 26 and later, because older versions returned right after rejecting.
        invoke.resolve();
    }
}
