/*
 * Maps Android's channel importance ints 0 to 5 onto named constants, so JSON can carry the int
 * and still yield the enum.
 */
package app.tauri.notification;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * Channel importance; d is Android's NotificationManager value, which payloads carry.
 */
public enum Importance {
    None(0), Min(1), Low(2), Default(3), High(4), Max(5);

    public final int d;

    Importance(int value) {
        this.d = value;
    }

    @JsonCreator
    public static Importance of(int value) {
        // Linear search over the six constants: 4 returns High, and 6 matches none and throws.
        for (Importance importance : values()) {
            if (importance.d == value) return importance;
        }
        throw new IllegalArgumentException("importance " + value);
    }
}
