/*
 * Hosts a TabletArticlesViewPager fragment configured by the "fragmentArgs" bundle from the
 * launching intent, sets up an ad for that bundle's "page_id", and logs a page view each time it
 * resumes. The same bundle goes to both the ad setup and the fragment's arguments.
 */
package com.bradanor.mobilemet.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.views.tiles.TabletArticlesViewPager;
import com.sybemex.forecastsdk.core.BaseActivity;
import com.baynews9.baynews9plus.R;

public class TabletArticlesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tablet_articles_wrapper);

        final Intent intent = getIntent();
        final Bundle args = intent.getBundleExtra("fragmentArgs");

        final int fullscreen = 1;
        // getInt yields 0 when "page_id" is absent from the bundle.
        final int resourceId = args.getInt("page_id");

        Util.setupAd(this, resourceId, fullscreen, false);

        // Only on first creation: after a recreation the fragment manager restores the fragment
        // tagged "articles_view_pager", and adding it again would place a second copy in the
        // frame.
        if (savedInstanceState == null) {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            final Fragment fragment = new TabletArticlesViewPager();
            fragment.setArguments(args);

            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.view_frame, fragment, "articles_view_pager");
            transaction.commit();
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setLogo(R.drawable.logo);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setIcon(R.drawable.logo);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from another screen logs another page view.
        Util.logPageView(getApplicationContext(), this);
    }

    /* Home button top left */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes this screen; every other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
