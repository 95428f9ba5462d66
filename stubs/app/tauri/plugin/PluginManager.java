// Stand-in for Tauri's Android runtime (not part of this project): the shared plugin and activity
// state, plus the host's part that Tauri's core plays: loading a plugin under a name and running one
// of its @Command methods with JSON args.
package app.tauri.plugin;

import android.app.Activity;

import app.tauri.annotation.Command;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;

import unnamed.HostActivity;

public final class PluginManager {
    public static final PluginManager a = new PluginManager();

    /** The live activities, in the order they registered. */
    public static final LinkedHashMap<HostActivity, Boolean> b = new LinkedHashMap<>();

    /** The current activity. */
    public static HostActivity c;

    /** The loaded plugins by name. */
    public static final LinkedHashMap<String, PluginHandle> d = new LinkedHashMap<>();

    public void c(HostActivity activity) {
        b.put(activity, Boolean.TRUE);
        c = activity;
    }

    /** Loads a plugin under a name, made for the current activity. */
    public Plugin load(String name, Class<? extends Plugin> type) throws ReflectiveOperationException {
        Plugin plugin = type.getConstructor(Activity.class).newInstance(c);
        d.put(name, new PluginHandle(plugin));
        return plugin;
    }

    /** Runs the named plugin's command; the invoke it returns holds what was resolved or rejected. */
    public Invoke run(String name, String command, String args) throws Throwable {
        Plugin plugin = d.get(name).b;
        for (Method method : plugin.getClass().getMethods()) {
            if (method.getName().equals(command) && method.isAnnotationPresent(Command.class)) {
                Invoke invoke = new Invoke(args);
                try {
                    method.invoke(plugin, invoke);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                return invoke;
            }
        }
        throw new NoSuchMethodException(name + "." + command);
    }
}
