/*
 * Maps Android's lock-screen visibility ints -1 to 1 onto named constants, so JSON payloads can
 * carry the int.
 */
package app.tauri.notification;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * Lock-screen visibility; d is Android's Notification value, which payloads carry.
 */
public enum Visibility {
    Secret(-1), Private(0), Public(1);

    public final int d;

    Visibility(int value) {
        this.d = value;
    }

    @JsonCreator
    public static Visibility of(int value) {
        // -1 gives Secret; 2 matches no constant and throws IllegalArgumentException.
        for (Visibility visibility : values()) {
            if (visibility.d == value) return visibility;
        }
        throw new IllegalArgumentException("visibility " + value);
    }
}
