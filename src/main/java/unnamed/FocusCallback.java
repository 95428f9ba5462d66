package unnamed;

import com.rennorel.summit.FocusService;
import com.rennorel.summit.FocusWidgetProvider;

/**
 * FocusService's countdown listener: each update redraws the focus widget on the service's main
 * handler, with the seconds elapsed as FOCUS_START draws them.
 */
public final class FocusCallback implements CountdownListener {
    public final FocusService service;

    /** variant: the form the service asks for; 0 is the only one. */
    public FocusCallback(FocusService service, int variant) {
        this.service = service;
    }

    @Override
    public void onUpdate(int remainingSeconds, int totalSeconds, String label, Boolean finished) {
        service.mainHandler.post(() -> FocusWidgetProvider.Companion.updateWidgets(
                service, totalSeconds - remainingSeconds, totalSeconds, label, finished));
    }
}
