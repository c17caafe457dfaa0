/*
 * Generic factory that always targets one fixed activity class and copies the whole page bundle
 * into the intent's extras.
 */
package com.bradanor.mobilemet.modules.home.models;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bradanor.mobilemet.modules.home.interfaces.TabIntentFactory;

/**
 * Opens a page as the given (popup) activity, with the page bundle as its extras.
 */
public class PopupIntentFactory<T extends Activity> implements TabIntentFactory {

    private final Class<T> activityClass;

    public PopupIntentFactory(Class<T> activityClass) {
        this.activityClass = activityClass;
    }

    @Override
    public Intent getIntent(Bundle pageBundle, Context context) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtras(pageBundle);
        // NEW_TASK lets startActivity succeed even when the context is not an activity, such as
        // the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
