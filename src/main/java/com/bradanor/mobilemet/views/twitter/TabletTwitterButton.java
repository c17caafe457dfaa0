/*
 * Shows a tappable Twitter tile whose click opens a Twitter pop-up dialog. The fragment's
 * arguments must carry a "twitter" key, which is looked up in the application's Twitter config
 * map. When a config is found, a TabletTwitterView is built with that config's id and the caller's
 * "title" and shown in this fragment's child fragment manager. A separate helper opens a profile
 * by screen name, trying the Twitter app first and then the browser.
 */
package com.bradanor.mobilemet.views.twitter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.config.models.TwitterConfigModel;
import com.baynews9.baynews9plus.R;

public class TabletTwitterButton extends Fragment
{
    protected static String TAG = "TabletTwitterTile";
    protected int layout = R.layout.tablet_twitter_button;

    /**
     * Tries the app's own URI scheme first; if startActivity throws, for example because no
     * installed app handles that scheme, it falls back to a web URL.
     */
    public void openTwitterProfile(String twittername) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("twitter://user?screen_name=" + twittername)));
        }
        catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://twitter.com/#!/"+twittername)));
        }
    }
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(layout, container, false);

        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // An unknown or missing "twitter" key yields null here, and the tap then does
                // nothing.
                TwitterConfigModel twitter = SybeMexApplication.getInstance().config.twitterConfigMap.get(getArguments().getString("twitter"));

                if (twitter != null) {

                    TabletTwitterView tab = new TabletTwitterView();
                    Bundle bun = new Bundle();
                    bun.putString("title", getArguments().getString("title"));
                    // The dialog receives the config's id rather than the key used above.
                    // TabletTwitterView looks the map up by this value, so the id must also work
                    // as a map key there.
                    bun.putString("twitter", twitter.id);
                    tab.setArguments(bun);
                    tab.show(getChildFragmentManager(), "www");

                }

            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
