/*
 * Strategy interface that turns a page bundle and a context into the intent that launches that
 * page.
 */
package com.bradanor.mobilemet.modules.home.interfaces;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Makes the intent that opens a page shown as an activity rather than a fragment.
 */
public interface TabIntentFactory {

    Intent getIntent(Bundle pageBundle, Context context);
}
