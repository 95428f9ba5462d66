// Stand-in for Tauri's Android runtime (not part of this project): one call of a plugin command,
// with its JSON args, which keeps what the command resolved or rejected for the host.
package app.tauri.plugin;

import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public final class Invoke {
    /** The args, as JSON. */
    public final String c;

    public final JsonArgs d = new JsonArgs();

    /** What was resolved (an empty object for a plain resolve), or null. */
    public JSObject resolved;

    /** The rejection's message and code, or null. */
    public String rejected;
    public String rejectCode;

    public Invoke(String args) {
        this.c = args;
    }

    public void resolve(JSObject data) {
        resolved = data;
    }

    public void resolve() {
        resolve(new JSObject());
    }

    public void reject(String message, String code, Exception exception) {
        Log.w("Invoke", "rejected: " + message + " (" + code + ")", exception);
        rejected = message;
        rejectCode = code;
    }

    public static final class JsonArgs {
        private final ObjectMapper mapper = new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        /** Parses JSON args into the given type. */
        public <T> T j(Class<T> type, String json) {
            try {
                return mapper.readValue(json, type);
            } catch (Exception e) {
                throw new IllegalArgumentException("bad args: " + e.getMessage(), e);
            }
        }
    }
}
