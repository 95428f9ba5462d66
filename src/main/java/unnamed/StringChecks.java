/*
 * Decides whether text counts as blank.
 */
package unnamed;

public final class StringChecks {
    /** Null, empty and whitespace-only text are blank. */
    public static boolean isBlank(CharSequence text) {
        // trim removes only chars up to U+0020, so " \t" counts as blank.
        return text == null || text.toString().trim().isEmpty();
    }
}
