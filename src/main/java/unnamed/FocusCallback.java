/*
 * Bridges countdown ticks to the focus widget, turning the time left into time elapsed.
 */
package unnamed;

import com.rennorel.summit.FocusService;
import com.rennorel.summit.FocusWidgetProvider;

/**
 * FocusService's countdown listener: each update redraws the focus widget on the service's main
 * handler, with the seconds elapsed as FOCUS_START draws them.
 */
public final class FocusCallback implements CountdownListener {
    public final FocusService service;

    public FocusCallback(FocusService service) {
        this.service = service;
    }

    @Override
    public void onUpdate(int remainingSeconds, int totalSeconds, String label, Boolean finished) {
        // Posted rather than run in place, so the redraw happens on the service's main handler.
        // For example, 1200 s left of 1500 draws 300 s elapsed, shown as 05:00.
        service.mainHandler.post(() -> FocusWidgetProvider.Companion.updateWidgets(
                service, totalSeconds - remainingSeconds, totalSeconds, label, finished));
    }
}
