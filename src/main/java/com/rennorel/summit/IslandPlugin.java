/*
 * Exposes three Tauri commands, start, status and stop, which each set the controller's appContext
 * from the activity and then delegate to IslandController, turning its result maps into JSObject
 * responses. start also starts FocusService for any mode other than "focus", and stop calls
 * FocusService's stop whatever the mode was.
 */
package com.rennorel.summit;

import android.app.Activity;
import android.util.Log;

import app.tauri.annotation.Command;
import app.tauri.annotation.TauriPlugin;
import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSObject;
import app.tauri.plugin.Plugin;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;

import unnamed.StringChecks;

/**
 * 超级岛 / 灵动岛通知的 Tauri 插件。
 */
@TauriPlugin
public final class IslandPlugin extends Plugin {
  public final Activity activity;

  public IslandPlugin(Activity activity) {
    super(activity);
    this.activity = activity;
  }

  /**
   * HashMap → JSObject 转换。
   */
  public static JSObject toJsObject(HashMap<String, Object> m) {
    // Boolean, Integer, Long and Double keep their JSON types; any other value, such as the mode
    // string, is stored as its toString text.
    JSObject o = new JSObject();
    for (Map.Entry<String, Object> e : m.entrySet()) {
      String k = e.getKey();
      Object v = e.getValue();
      if (v instanceof Boolean) o.put(k, ((Boolean) v).booleanValue());
      else if (v instanceof Integer) o.put(k, ((Integer) v).intValue());
      else if (v instanceof Long) o.put(k, ((Long) v).longValue());
      else if (v instanceof Double) o.put(k, ((Double) v).doubleValue());
      else o.put(k, v.toString());
    }
    return o;
  }

  @Command
  public void start(Invoke invoke) {
    try {
      // appContext is set first because tickTask and release read it to post and cancel the
      // notification.
      IslandController.INSTANCE.appContext = activity.getApplicationContext();
      JSObject args = new JSObject(invoke.c);
      int seconds = 1500;
      // A missing or non-numeric seconds value falls back to 1500 (25:00); the controller then
      // clamps to 5..86400, but FocusService receives the value as read.
      try { seconds = args.getInt("seconds"); } catch (JSONException ignored) {}
      String label = args.getString("label");
      if (StringChecks.isBlank(label)) label = "专注";
      String mode = args.getString("mode");
      // Blank mode becomes "media", which also keeps the controller's mode.equals call away from
      // null.
      if (StringChecks.isBlank(mode)) mode = "media";
      LinkedHashMap<String, Object> m = IslandController.INSTANCE.start(activity, seconds, label, mode);
      // 非专注岛模式：同时启动 FocusService
      if (!"focus".equals(mode)) {
        try {
          FocusService.Companion.start(seconds, activity, label);
        } catch (Exception e) {
          Log.w("IslandPlugin", "FocusService.start failed: " + e);
        }
      }
      invoke.resolve(toJsObject(m));
    } catch (Exception e) {
      String msg = e.getMessage();
      // Rejects with the exception message, or "start failed" when it has none.
      invoke.reject(msg != null ? msg : "start failed", null, e);
    }
  }

  /** 自检：返回当前设备的超级岛支持情况 + 倒计时状态 */
  @Command
  public void status(Invoke invoke) {
    IslandController.INSTANCE.appContext = activity.getApplicationContext();
    HashMap<String, Object> m = IslandController.INSTANCE.collectStatus(activity);
    invoke.resolve(toJsObject(m));
  }

  @Command
  public void stop(Invoke invoke) {
    IslandController.INSTANCE.appContext = activity.getApplicationContext();
    IslandController.INSTANCE.stop(activity);
    // 同时停止 FocusService
    FocusService.Companion.stop(activity);
    invoke.resolve();
  }
}
