/*
 * Closes the given MobileMetActivity when the user taps the update button of the Google Play
 * availability check.
 */
package com.bradanor.mobilemet.modules.home.activities;

import com.bradanor.mobilemet.Util;

final class GooglePlayUpdateListener implements Util.GooglePlayCheckListener {
    final MobileMetActivity activity;

    GooglePlayUpdateListener(MobileMetActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onUpdateButtonClicked() {
        activity.finish();
    }
}
