package unnamed;

import android.view.Window;

public final class WindowHelper {
    /** Android 11+ only; MainActivity calls it on R and above. */
    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        window.setDecorFitsSystemWindows(decorFitsSystemWindows);
    }
}
