/*
 * Tablet activity that hosts the article pager fragment, sets up an ad for the page, and shows the
 * action bar with a logo and an up button. The pager receives the fragmentArgs bundle from the
 * launching intent.
 */
package com.bradanor.mobilemet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.baynews9.baynews9plus.R;

/**
 * <code>TabletArticlesActivity</code> hosts a <code>TabletArticlesViewPager</code> that lets users
 * page through articles on a tablet
 */
public class TabletArticlesActivity extends SherlockFragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tablet_article);
		Bundle args = getIntent().getBundleExtra("fragmentArgs");
		// The launching intent must carry fragmentArgs, and its page_id selects the ad; getInt on
		// a null bundle would throw.
		Util.setupAd(this, args.getInt("page_id"), 1, false);
		// On recreation the fragment manager restores the existing pager, so it is added only on
		// first creation.
		if(savedInstanceState == null) {
			FragmentManager fm = getSupportFragmentManager();
			Fragment fragment = new TabletArticlesViewPager();
			fragment.setArguments(args);
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.articles_holder, fragment, "articles_view_pager");
			ft.commit();
		}
		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setLogo(R.drawable.title_logo_bar);
		bar.setDisplayShowTitleEnabled(false);
		bar.setDisplayUseLogoEnabled(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
		    	// Up closes this activity, returning to whichever screen started it.
		    	finish();
		    	return true;
		    default:
		    	return super.onOptionsItemSelected(item);
		}
	}
	
}
