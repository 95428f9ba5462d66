// Stand-in for Tauri's Android runtime (not part of this project): the base of every plugin.
package app.tauri.plugin;

import android.app.Activity;
import android.content.Intent;

public class Plugin {
    /**
     * The activity is ignored in this stub, unlike Tauri's Plugin, which keeps it.
     */
    public Plugin(Activity activity) {
    }

    /** The activity received a new intent; a plugin that handles new intents overrides this. */
    public void c(Intent intent) {
    }
}
