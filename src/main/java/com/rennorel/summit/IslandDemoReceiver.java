/*
 * Calls goAsync and hands the context, intent and pending result to a ReceiverTask on a new
 * thread, so the broadcast stays open after onReceive returns.
 */
package com.rennorel.summit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.ReceiverTask;

public final class IslandDemoReceiver extends BroadcastReceiver {
  public static final int REQUEST_CODE = 0;

  @Override
  public final void onReceive(final Context context, final Intent intent) {
    final BroadcastReceiver.PendingResult pending = goAsync();
    // 在后台线程处理，避免阻塞主线程
    new Thread(new ReceiverTask(context, intent, pending)).start();
  }
}
