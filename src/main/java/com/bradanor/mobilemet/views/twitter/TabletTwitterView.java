/*
 * Shows Twitter content in the shared TabletWebView, either embedded or as a dialog, and rebuilds
 * that content to match the web view's size. The Twitter config comes from the page model when it
 * is a TwitterPageModel, otherwise from the "twitter" argument. onCreateView registers this
 * fragment as a global-layout listener. Each layout pass converts the view size to dp, and when
 * the size has changed it stores formatContent's output under "content" in the arguments and calls
 * refresh(). cw and ch remember the last size rendered and are reset in onDestroyView, so a
 * re-created view renders again.
 */
package com.bradanor.mobilemet.views.twitter;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.config.models.TwitterConfigModel;
import com.bradanor.mobilemet.modules.config.models.pages.PageModel;
import com.bradanor.mobilemet.modules.config.models.pages.TwitterPageModel;
import com.bradanor.mobilemet.utils.config.SybeMexConfig;
import com.bradanor.mobilemet.views.web.TabletWebView;
import com.baynews9.baynews9plus.R;

public class TabletTwitterView extends TabletWebView implements ViewTreeObserver.OnGlobalLayoutListener
{
    /**
     * Last width in dp for which content was built; together with ch, 0 means nothing has been
     * rendered yet.
     */
    protected int cw = 0;
    protected int ch = 0;

    public TabletTwitterView()
    {
        super();

        // These inherited settings pick the embedded layout, the script injected into the page,
        // and disable automatic reloading.
        this.custom_layout = R.layout.tablet_twitter_webview;
        javascript_src = "fix_twitter_links.js";
        autorefresh = false;

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        PageModel page = SybeMexConfig.getPage(this);
        TwitterConfigModel twitter = null;
        if ((page != null) && (page instanceof TwitterPageModel)) {
            twitter = ((TwitterPageModel) page).twitter;
        }
        else {
            twitter = SybeMexApplication.getInstance().config.twitterConfigMap.get(getArguments().getString("twitter"));
        }

        // Written into the same arguments bundle that onGlobalLayout later fills with "content".
        getArguments().putString("baseurl", "http://www.twitter.com");
        // The size is not known yet at this point, so content is built on the first layout pass
        // instead; the listener is removed in onDestroyView.
        webview.getViewTreeObserver().addOnGlobalLayoutListener(this);

        webview.setPadding(0, 0, 0, 0);
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        if (twitter != null) {
            webview.setBackgroundColor(twitter.backcolor);
        }


        if (twitter != null) {
            Util.logEvent(getActivity().getApplicationContext(), "Twitter Popup: " + twitter.url);
        }

        return(view);
    }


    @Override
    public void onDestroyView()
    {
        // Detaches the listener added in onCreateView so the observer stops calling back into this
        // fragment.
        webview.getViewTreeObserver().removeGlobalOnLayoutListener(this);

        super.onDestroyView();

        // Resetting lets the first layout of a re-created view count as a size change and rebuild
        // the content.
        ch = 0;
        cw = 0;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // When shown as a dialog, the dialog layout replaces the one set in the constructor. It is
        // set before super runs so the dialog setup sees it.
        this.custom_layout = R.layout.tablet_twitter_webview_dialog;

        return super.onCreateDialog(savedInstanceState);
    }


    @Override
    public void onGlobalLayout()
    {
        // Convert the webview's pixel size to dp.

        int xdpi = android.content.res.Resources.getSystem().getDisplayMetrics().densityDpi;
        // Converts pixels to dp by dividing by densityDpi/160 and truncating. For example, 320 dpi
        // gives a factor of 2.0, so 801 px becomes 400 dp.
        int widthdp = (int) (webview.getWidth() / (xdpi/160.0f));
        int heightdp = (int) (webview.getHeight() / (xdpi/160.0f));

        PageModel page = SybeMexConfig.getPage(this);
        TwitterConfigModel twitter = null;
        if ((page != null) && (page instanceof TwitterPageModel)) {
            twitter = ((TwitterPageModel) page).twitter;
        }
        else {
            twitter = SybeMexApplication.getInstance().config.twitterConfigMap.get(getArguments().getString("twitter"));
        }


        // Reloads only on a real size change, so a layout pass at an unchanged size, such as one
        // caused by the refresh itself, does not reload again.
        if (widthdp != cw || heightdp != ch) {
        
            if (twitter != null) {
                getArguments().putString("content", twitter.formatContent(widthdp, heightdp));
                refresh();
            }

            // The size is recorded even when no config was found, so the same size is not retried.
            cw = widthdp;
            ch = heightdp;
        }
    }
}
