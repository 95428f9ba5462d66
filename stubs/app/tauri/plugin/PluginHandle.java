// Stand-in for Tauri's Android runtime (not part of this project): one loaded plugin.
package app.tauri.plugin;

public final class PluginHandle {
    public final Plugin b;

    public PluginHandle(Plugin plugin) {
        this.b = plugin;
    }
}
