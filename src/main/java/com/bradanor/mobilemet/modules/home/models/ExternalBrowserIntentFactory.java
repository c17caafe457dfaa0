/*
 * Looks up the page in the application config by the bundle's page_id and builds a view intent for
 * its web address. The intent is flagged to start a new task.
 */
package com.bradanor.mobilemet.modules.home.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.config.models.pages.PageModel;
import com.bradanor.mobilemet.modules.config.models.pages.WebPageModel;
import com.bradanor.mobilemet.modules.home.interfaces.TabIntentFactory;

/**
 * Opens an STD_EXTWEB page's address in the external browser.
 */
public class ExternalBrowserIntentFactory implements TabIntentFactory {

    @Override
    public Intent getIntent(Bundle pageBundle, Context context) {
        PageModel page = SybeMexApplication.getInstance().config.getPage(pageBundle.getInt("page_id"));
        // The cast requires the page to be a WebPageModel; any other page type throws
        // ClassCastException.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(((WebPageModel) page).www.url));
        // NEW_TASK lets the intent be started from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
