/*
 * The nested Companion holds joinParts, which passes non-empty parts to TextUtils.join with a "/"
 * separator.
 */
package com.rennorel.summit;

import android.text.TextUtils;

public final class Logger {
    public static final class Companion {
        public static void joinParts(String... parts) {
            if (parts.length == 0) return;
            TextUtils.join("/", parts);
        }
    }
}
