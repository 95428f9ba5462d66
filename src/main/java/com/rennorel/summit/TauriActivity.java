/*
 * Base activity that ties its lifecycle to the static state kept in PluginManager. On create it
 * passes itself to PluginManager.a.c. On destroy it removes itself from the PluginManager.b map
 * and, if PluginManager.c pointed at it, moves that reference to another entry. New intents are
 * forwarded to every handle in PluginManager.d. The other overrides only call the superclass.
 */
package com.rennorel.summit;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import app.tauri.plugin.PluginHandle;
import app.tauri.plugin.PluginManager;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import unnamed.HostActivity;

public abstract class TauriActivity extends WryActivity {
    public final PluginManager getPluginManager() {
        return PluginManager.a;
    }

    @Override
    public final boolean isCustomBackHandled() {
        // Always false, so this activity never reports back handling as custom.
        return false;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the superclass setup, so the activity is fully created before it is handed to
        // PluginManager.a.c.
        PluginManager.a.c(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        LinkedHashMap activities = PluginManager.b;
        activities.remove(this);
        // The removal above has to come first, so the fallback below can never pick the activity
        // being destroyed.
        if (Objects.equals(PluginManager.c, this)) {
            // fall back to the first remaining activity, or none
            Iterable keys = activities.keySet();
            Object first = null;
            if (keys instanceof List) {
                List list = (List) keys;
                if (!list.isEmpty())
                    first = list.get(0);
            } else {
                // keySet() of a LinkedHashMap is not a List, so this branch is the one taken.
                // Insertion order makes the first key the earliest registered activity that still
                // remains, and an empty map leaves PluginManager.c null.
                Iterator iterator = keys.iterator();
                if (iterator.hasNext())
                    first = iterator.next();
            }
            PluginManager.c = (HostActivity) first;
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each handle in PluginManager.d receives the same intent through handle.b.c, after the
        // superclass has handled it.
        for (PluginHandle handle : PluginManager.d.values())
            handle.b.c(intent);
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onRestart() {
        super.onRestart();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }
}
