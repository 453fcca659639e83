/*
 * Decides on each call whether to show the rating dialog, counting calls in RatePreferences
 * between requests.
 */
package app.core;

import android.content.Context;

import app.ratedialog.RateDialog;

import java.util.concurrent.TimeUnit;

public final class RateChecker {

    public static final Companion Companion = new Companion();

    public static final class Companion {

        /**
         * Each call counts as one launch, including offline ones. Example: with the counter at 19
         * and the last request six days ago, this call only raises it to 20; the next online call
         * shows the dialog and resets both the counter and the time. Once showRateApp is false,
         * nothing changes any more.
         */
        public final void maybeShowRateDialog(Context context) {
            if (!RatePreferences.instance.getShowRateApp()) return;

            long requestRatingTime = RatePreferences.instance.getRequestRatingTime();
            int launchesAfterRequestRating =
                    RatePreferences.instance.getLaunchesAfterRequestRating();

            // Ask only when online, after 20 launches and at least 5 days since the last request
            if (NetworkUtils.Companion.isNetworkAvailable(context) && launchesAfterRequestRating >= 20 && System.currentTimeMillis() >= requestRatingTime + TimeUnit.DAYS.toMillis(5)) {
                new RateDialog(context).show();

                RatePreferences.instance.setLaunchesAfterRequestRating(0);
                RatePreferences.instance.setRequestRatingTime(System.currentTimeMillis());
            } else {
                RatePreferences.instance.setLaunchesAfterRequestRating(launchesAfterRequestRating + 1);
            }
        }
    }
}
