/*
 * Runs a countdown shown as system notification 1001 in one of two forms: a media-style
 * notification tied to a MediaSession, or a plain notification whose extras carry a JSON focus
 * payload. All state sits in static volatile fields shared by start, the main-looper tickTask, the
 * session callbacks and release. start clamps and stores the settings, posts the first
 * notification and schedules tickTask, which reposts every second and reports to the listener
 * until the count reaches zero. tickTask and release read appContext, which the plugin sets before
 * start, and they skip notification work while it is null.
 */
package com.rennorel.summit;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Icon;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;

import androidx.core.math.MathUtils;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CountdownListener;
import unnamed.FinishRunnable;
import unnamed.NotificationApi;
import unnamed.StringChecks;

/**
 * 用系统通知展示专注倒计时。
 *
 * 媒体模式：MediaSession + MediaStyle 通知；
 * 专注模式：普通通知附带 HyperOS 专注通知参数（miui.focus.param）。
 */
public final class IslandController {
  /**
   * The private constructor leaves INSTANCE as the only instance, and its methods work on the
   * static fields below.
   */
  private IslandController() {}

  public static final IslandController INSTANCE = new IslandController();

  /**
   * The handler is bound to the main looper, so ticks, the finish task and the session callbacks
   * (given their own main-looper handler) all run on the main thread.
   */
  public static final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Gate for tickTask, cleared by release, onPause and the finish path; a run that finds it false
   * returns without rescheduling.
   */
  public static volatile boolean running;
  /**
   * Seconds still to count, decremented after each post, so a notification always shows the value
   * before the decrement.
   */
  public static volatile int remainingSeconds;
  /**
   * Clamped length in seconds; elapsed time and progress are derived as total minus remaining.
   */
  public static volatile int totalSeconds;
  public static volatile String label = "专注";
  /**
   * True for every mode except "focus", and it selects the branch postNotification builds.
   */
  public static volatile boolean mediaMode = true;
  /**
   * When true, release leaves notification 1001 showing and only stops the count and frees the
   * session.
   */
  public static volatile boolean keepNotification;
  /** 由 Tauri 插件写入的应用 Context */
  public static Context appContext;

  /**
   * Created lazily by ensureMediaSession and nulled by release, so the first media-mode start
   * after a release builds a new session.
   */
  public static MediaSession session;

  /** 倒计时监听器：每秒回调一次剩余秒数 */
  public static volatile CountdownListener listener;

  /**
   * Trace for a 5-second run: start posts 5 and leaves 4; ticks post 4, 3, 2 and 1; the next tick
   * sees 0 and posts the finished state about 5 seconds after start.
   */
  public static final Runnable tickTask = new Runnable() {
    @Override
    public void run() {
      if (!running) return;
      // On the finish path the notification and the listener both receive finished = true with 0
      // remaining, and onPlay cannot resume because remaining is no longer above zero.
      if (remainingSeconds <= 0) {
        running = false;
        Context ctx = appContext;
        if (ctx != null) postNotification(ctx, 0, true);
        CountdownListener l = listener;
        if (l != null) l.onUpdate(0, totalSeconds, label, Boolean.TRUE);
        // 结束 5 秒后执行收尾任务
        handler.postDelayed(new FinishRunnable(), 5000L);
        return;
      }
      int cur = remainingSeconds;
      Context ctx = appContext;
      if (ctx != null) postNotification(ctx, cur, false);
      CountdownListener l = listener;
      if (l != null) l.onUpdate(remainingSeconds, totalSeconds, label, Boolean.FALSE);
      // The decrement comes after both the notification and the listener have seen the current
      // value, and before the next run one second later.
      remainingSeconds--;
      handler.postDelayed(this, 1000L);
    }
  };

  /** 启动倒计时。seconds: 专注秒数；label: 显示标签；mode: "focus" 走专注通知，其余走媒体通知 */
  public synchronized LinkedHashMap<String, Object> start(Context ctx, int seconds, String label, String mode) {
    // Clamped to 5..86400 seconds: 3 becomes 5, 100000 becomes 86400, 1500 is unchanged.
    this.totalSeconds = MathUtils.clamp(seconds, 5, 86400);
    this.label = StringChecks.isBlank(label) ? "专注" : label;
    // mode must be non-null here; the plugin passes "media" when the caller gives a blank mode.
    this.mediaMode = !mode.equals("focus"); // 非 focus 模式都走 MediaStyle 通知
    this.remainingSeconds = this.totalSeconds;
    this.running = true;

    // The channel is created before any notification is posted, so the first post already has it.
    createChannel(ctx);
    // 仅媒体模式需要 MediaSession
    if (mediaMode) ensureMediaSession(ctx);
    // 立即推一条通知，避免用户等 1 秒才看到
    postNotification(ctx, remainingSeconds, false);
    // The first value is already on screen, so remaining drops before the first tick: a
    // 1500-second run shows 25:00 now and 24:59 a second later.
    remainingSeconds--;
    // Removing any queued tick before scheduling a new one stops two tick chains forming when
    // start is called during a running countdown, which would count down twice per second.
    handler.removeCallbacks(tickTask);
    handler.postDelayed(tickTask, 1000L);

    // Status is collected after the first decrement, so remainingSec reports total minus one (1499
    // for 1500), and started and mode are added after the status entries.
    LinkedHashMap<String, Object> m = new LinkedHashMap<>(collectStatus(ctx));
    m.put("started", true);
    m.put("mode", mediaMode ? "media" : "focus");
    Log.i("IslandPlugin", "start mode=" + m.get("mode") + " label=" + this.label
      + " totalSec=" + this.totalSeconds + " canShowFocus=" + m.get("canShowFocus")
      + " supportIsland=" + m.get("supportIsland") + " protocol=" + m.get("protocol"));
    return m;
  }

  /** 停止倒计时 */
  public synchronized void stop(Context ctx) {
    // stop is synchronized with start on INSTANCE, so a stop cannot interleave with the setup
    // steps of a start.
    release();
    Log.i("IslandPlugin", "stop");
  }

  /**
   * Repeated calls only repeat the clearing, since removing absent callbacks or cancelling an
   * absent notification has no effect.
   */
  public static void release() {
    running = false;
    // Clearing running alone would let the queued tick run once and exit; removing it drops that
    // run too.
    handler.removeCallbacks(tickTask);
    if (!keepNotification) {
      // 未要求保留时取消倒计时通知
      Context ctx = appContext;
      if (ctx != null) {
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(1001);
      }
    }
    MediaSession s = session;
    // The session is released and the field nulled, so ensureMediaSession creates a fresh one on
    // the next media-mode start.
    if (s != null) { s.release(); }
    session = null;
  }

  /**
   * Creating a channel whose id already exists is allowed, so this runs on every start. Below
   * Android 8.0, where channels do not exist, nothing is created.
   */
  public static void createChannel(Context ctx) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
    NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    NotificationChannel ch = new NotificationChannel(
      "focus_island",
      "专注倒计时（超级岛）",
      NotificationManager.IMPORTANCE_DEFAULT
    );
    ch.setShowBadge(false);
    nm.createNotificationChannel(ch);
  }

  /**
   * Returns at once when a session exists, so the metadata here is set only on creation; each
   * later post updates it in buildNotification.
   */
  public static void ensureMediaSession(Context ctx) {
    if (session != null) return;
    MediaSession s = new MediaSession(ctx, "focus_island");
    s.setCallback(new MediaSession.Callback() {
      // Reports finished with the current remaining value, then releases only when appContext is
      // set, which decides whether the notification is cancelled and the session freed.
      @Override public void onStop() {
        // 收到停止：通知监听器并结束专注
        CountdownListener l = listener;
        if (l != null) l.onUpdate(remainingSeconds, totalSeconds, label, Boolean.TRUE);
        if (appContext != null) release();
      }
      // remainingSeconds is kept as it is, so a later onPlay resumes from the same value.
      @Override public void onPause() {
        // 暂停：停止计时
        running = false;
        handler.removeCallbacks(tickTask);
      }
      // Resumes only when paused with time left; the first resumed tick comes one second later and
      // posts the current remaining value.
      @Override public void onPlay() {
        if (!running && remainingSeconds > 0) {
          running = true;
          handler.removeCallbacks(tickTask);
          handler.postDelayed(tickTask, 1000L);
        }
      }
    }, new Handler(Looper.getMainLooper()));
    // Duration is in milliseconds: 1500 seconds gives 1500000.
    s.setMetadata(new MediaMetadata.Builder()
      .putLong(MediaMetadata.METADATA_KEY_DURATION, totalSeconds * 1000L)
      .putString(MediaMetadata.METADATA_KEY_TITLE, formatTime(totalSeconds))
      .putString(MediaMetadata.METADATA_KEY_ARTIST, label + " · 专注倒计时")
      .putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, renderIcon(formatTime(totalSeconds), false))
      .build());
    s.setActive(true);
    session = s;
  }

  /**
   * Below Android 8.0 nothing is posted, matching createChannel. Both branches notify under id
   * 1001, so each call replaces the previous countdown notification instead of adding one.
   */
  public static void postNotification(Context ctx, int remaining, boolean finished) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
    try {
      NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
      String timeStr = formatTime(remaining);
      Notification n;

      if (mediaMode) {
        // —— 媒体通知 ——
        n = buildNotification(ctx, timeStr, finished);
      } else {
        // —— 专注通知：附带 miui.focus.param 参数 ——
        String title = finished ? "专注完成" : INSTANCE.label + "倒计时";
        String content = finished ? ("本次 " + INSTANCE.label + " 已到时") : ("剩余 " + timeStr);
        // The focus picture is the app's launcher icon, loaded from its resource id.
        Icon focusIcon = Icon.createWithResource(ctx, ctx.getApplicationInfo().icon);

        Notification.Builder b = NotificationApi
          .newBuilder(ctx)
          .setContentTitle(title)
          .setContentText(content)
          .setSmallIcon(ctx.getApplicationInfo().icon)
          .setOnlyAlertOnce(true)
          .setOngoing(!finished)
          .setShowWhen(false);

        // 图片通过 miui.focus.pics 传入，由参数中的 pic 键引用
        Bundle picBundle = new Bundle();
        // "miui.focus.pic_focus" is the name the JSON below uses in pic, aodPic and tickerPic, so
        // the bundle key and those values must stay identical.
        picBundle.putParcelable("miui.focus.pic_focus", focusIcon);
        Bundle focusPics = new Bundle();
        focusPics.putBundle("miui.focus.pics", picBundle);
        b.addExtras(focusPics);

        // The notification is built first, and the JSON string is then written into the built
        // notification's extras.
        n = b.build();
        // Elapsed comes from the fields, not the remaining argument, and is floored at 0.
        int elapsed = totalSeconds - remainingSeconds;
        if (elapsed < 0) elapsed = 0;
        long now = System.currentTimeMillis();
        // timerType：-1 进行中，-2 结束态
        int timerType = finished ? -2 : -1;
        // Example: total 1500 and remaining 1400 give elapsed 100, so timerWhen = now − 100000 ms,
        // the moment the count began.
        long timerWhen = now - (long) elapsed * 1000L;

        // timerTotal is the full length in milliseconds, for example 1500 seconds gives 1500000.
        JSONObject timerInfo = new JSONObject()
          .put("timerType", timerType)
          .put("timerWhen", timerWhen)
          .put("timerTotal", (long) totalSeconds * 1000L)
          .put("timerSystemCurrent", now)
          .put("timerCurrent", now);
        JSONObject textInfo = new JSONObject()
          .put("frontTitle", finished ? "已完成" : "专注中")
          .put("title", finished ? "到时" : timeStr)
          .put("content", finished ? (INSTANCE.label + " 完成") : "剩余时间")
          .put("useHighLight", !finished)
          .put("timerInfo", timerInfo);
        JSONObject imageTextInfoLeft = new JSONObject()
          .put("type", 1)
          .put("picInfo", new JSONObject().put("type", 1).put("pic", "miui.focus.pic_focus"))
          .put("textInfo", textInfo);

        // Running and finished states use different wording, and label plus timeStr are written
        // into ticker, aodTitle and baseInfo on every post, so each tick sends a complete payload.
        JSONObject paramV2 = new JSONObject()
          .put("protocol", 1)
          .put("business", "focus")
          .put("updatable", true)
          .put("enableFloat", false)
          .put("islandFirstFloat", true)
          .put("timeout", 60)
          .put("filterWhenNoPermission", false)
          .put("ticker", finished ? (INSTANCE.label + " 完成") : (INSTANCE.label + " " + timeStr))
          .put("aodTitle", finished ? (INSTANCE.label + " 完成") : (INSTANCE.label + " 剩余 " + timeStr))
          .put("aodPic", "miui.focus.pic_focus")
          .put("tickerPic", "miui.focus.pic_focus")
          .put("param_island", new JSONObject()
            .put("islandProperty", 1)
            .put("islandTimeout", 3600)
            .put("bigIslandArea", new JSONObject()
              .put("imageTextInfoLeft", imageTextInfoLeft))
            .put("smallIslandArea", new JSONObject()
              .put("picInfo", new JSONObject().put("type", 1).put("pic", "miui.focus.pic_focus"))))
          .put("baseInfo", new JSONObject()
            .put("title", finished ? "专注完成" : (INSTANCE.label + "进行中"))
            .put("content", finished ? ("本次 " + INSTANCE.label + " 已到时") : ("剩余 " + timeStr))
            .put("type", 2));

        // The payload is wrapped as {"param_v2": …} and stored as one string.
        n.extras.putString("miui.focus.param", new JSONObject().put("param_v2", paramV2).toString());
      }

      // Uses the same id 1001 that release cancels.
      nm.notify(1001, n);
    } catch (JSONException e) {
      // A JSONException is rethrown unchecked, so it reaches start's caller (and the plugin's
      // reject) or escapes the tick.
      throw new RuntimeException(e);
    }
  }

  /**
   * Negative input shows as "00:00"; 125 gives "02:05".
   */
  public static String formatTime(int s) {
    if (s < 0) s = 0;
    // Minutes are not wrapped into hours: 3600 gives "60:00" and 86400 gives "1440:00".
    int m = s / 60;
    int x = s % 60;
    return String.format("%02d:%02d", m, x);
  }

  /**
   * Draws the time centred at x 128 with baseline 158 at size 88, and a caption at baseline 214 at
   * size 32, on a new 256×256 bitmap allocated on every call.
   */
  public static Bitmap renderIcon(String timeStr, boolean finished) {
    Bitmap bmp = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bmp);
    canvas.drawColor(Color.parseColor("#101828"));
    Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
    if (finished) {
      p.setColor(Color.parseColor("#34D399"));
    } else {
      p.setColor(Color.parseColor("#60A5FA"));
    }
    p.setTextAlign(Paint.Align.CENTER);
    p.setTextSize(88);
    p.setFakeBoldText(true);
    canvas.drawText(timeStr, 128f, 158f, p);
    p.setColor(Color.parseColor("#94A3B8"));
    p.setTextSize(32);
    p.setFakeBoldText(false);
    canvas.drawText(finished ? "已完成" : "专注", 128f, 214f, p);
    return bmp;
  }

  /**
   * Updates the session's playback state and metadata when a session exists, then builds the
   * media-style notification; with no session the style gets a null token.
   */
  public static Notification buildNotification(Context ctx, String remainingStr, boolean finished) {
    // 同步 MediaSession 播放状态
    int elapsed = totalSeconds - remainingSeconds;
    if (elapsed < 0) elapsed = 0;
    // Example: total 1500 and remaining 1400 give posMs 100000.
    long posMs = elapsed * 1000L;
    // 结束态进度置满
    if (finished) posMs = (long) totalSeconds * 1000L;
    PlaybackState.Builder state = new PlaybackState.Builder()
      .setState(finished ? PlaybackState.STATE_STOPPED : PlaybackState.STATE_PLAYING, posMs, 1f)
      // 不提供任何播放控制动作
      .setActions(0L);
    MediaSession s = session;
    if (s != null) s.setPlaybackState(state.build());

    // The finished icon shows a check mark instead of the time and uses the finished text colour.
    Bitmap icon = renderIcon(finished ? "✓" : remainingStr, finished);
    if (s != null) {
      s.setMetadata(new MediaMetadata.Builder()
        .putLong(MediaMetadata.METADATA_KEY_DURATION, (long) totalSeconds * 1000L)
        .putString(MediaMetadata.METADATA_KEY_TITLE, finished ? "专注完成" : remainingStr)
        .putString(MediaMetadata.METADATA_KEY_ARTIST, finished ? (label + " 已到时") : (label + " · 专注倒计时"))
        .putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, icon)
        .putBitmap(MediaMetadata.METADATA_KEY_ART, icon)
        .build());
    }

    Notification.Builder b = NotificationApi
      .newBuilder(ctx)
      .setContentTitle(finished ? "专注完成" : remainingStr)
      .setContentText(finished ? ("本次 " + label + " 已到时") : (label + " · 专注倒计时"))
      .setSmallIcon(ctx.getApplicationInfo().icon)
      .setLargeIcon(icon)
      .setOnlyAlertOnce(true)
      .setOngoing(!finished)
      .setCategory(Notification.CATEGORY_STOPWATCH)
      // MediaStyle 挂上当前会话
      .setStyle(new Notification.MediaStyle().setMediaSession(
        s != null ? s.getSessionToken() : null));
    // While running, when = now + remaining seconds, and the chronometer counts down to it:
    // remaining 90 gives now + 90000 ms; Math.max keeps a negative remainder from placing it in
    // the past.
    if (!finished) {
      b.setShowWhen(true)
        .setWhen(System.currentTimeMillis() + Math.max(0, remainingSeconds) * 1000L)
        .setUsesChronometer(true)
        .setChronometerCountDown(true);
    } else {
      // The finished notification shows no timestamp or chronometer.
      b.setShowWhen(false);
    }
    return b.build();
  }

  /**
   * 自检：收集当前系统侧对超级岛的支持状态及倒计时状态。
   * supportIsland：系统是否声明超级岛特性；running：是否在倒计时；remainingSec：当前剩余秒。
   */
  public static HashMap<String, Object> collectStatus(Context ctx) {
    HashMap<String, Object> m = new HashMap<>();
    // HyperOS / MIUI 超级岛特性开关
    boolean isIsland = false;
    try {
      // SystemProperties is a hidden platform class reached by reflection; any failure, such as a
      // missing class or method or denied access, leaves isIsland false.
      Class<?> sp = Class.forName("android.os.SystemProperties");
      Object v = sp.getDeclaredMethod("getBoolean", String.class, boolean.class)
        .invoke(null, "persist.sys.feature.island", false);
      // A non-Boolean result also counts as false.
      isIsland = v instanceof Boolean ? (Boolean) v : false;
    } catch (Exception ignored) {}
    m.put("supportIsland", isIsland);
    int protocol = 0;
    try {
      // A missing setting gives the default 0, and any exception also leaves 0.
      protocol = Settings.System.getInt(
        ctx.getContentResolver(), "notification_focus_protocol", 0);
    } catch (Exception ignored) {}
    m.put("protocol", protocol);
    boolean canShowFocus = false;
    try {
      // The content-provider call can return null or throw; both leave canShowFocus false, and
      // only the throw is logged.
      Uri uri = Uri.parse("content://miui.statusbar.notification.public");
      Bundle extras = new Bundle();
      extras.putString("package", ctx.getPackageName());
      Bundle result = ctx.getContentResolver().call(uri, "canShowFocus", null, extras);
      if (result != null) {
        canShowFocus = result.getBoolean("canShowFocus", false);
      }
    } catch (Exception e) {
      // 查询失败时记录日志
      Log.w("IslandPlugin", "canShowFocus query failed: " + e);
    }
    m.put("canShowFocus", canShowFocus);
    NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    // Reports whether the user allows this app's notifications at all, independent of the island
    // checks above.
    m.put("notificationsEnabled", nm.areNotificationsEnabled());
    // These are a snapshot of the shared fields at the time of the call.
    m.put("running", running);
    m.put("remainingSec", remainingSeconds);
    m.put("totalSec", totalSeconds);
    return m;
  }

}
