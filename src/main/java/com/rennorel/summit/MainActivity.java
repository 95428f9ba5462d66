/*
 * Sets up the window before TauriActivity's onCreate runs: content stays inside the system bars,
 * and the activity may show over the lock screen and turn the screen on.
 */
package com.rennorel.summit;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class MainActivity extends TauriActivity {
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    Window window = getWindow();

    // Android 11+：让窗口内容适配系统栏
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        window.setDecorFitsSystemWindows(true);
    } else {
        // 旧版本：清除布局延伸标志，内容不再延伸到系统栏下
        View decorView = window.getDecorView();
        // Only the three layout flags are cleared; every other visibility bit in uiFlags is kept.
        int uiFlags = decorView.getSystemUiVisibility();
        uiFlags &= ~(
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
        decorView.setSystemUiVisibility(uiFlags);
    }
    // 锁屏上显示并点亮屏幕
    window.addFlags(
        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
    );
    super.onCreate(savedInstanceState);
  }
}
