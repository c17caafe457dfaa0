/*
 * Builds a media tile for the configured page, with play, stop and volume controls that each call
 * MediaPlayerService with the hosting activity. Play streams the page's media URL with its
 * notification title and subtitle. The seek bar maps 0 to 100 onto a volume from 0.0 to 1.0.
 */
package com.bradanor.mobilemet.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import com.bradanor.mobilemet.modules.config.models.pages.MediaPageModel;
import com.bradanor.mobilemet.services.MediaPlayerService;
import com.bradanor.mobilemet.utils.config.SybeMexConfig;
import com.baynews9.baynews9plus.R;

public class MediaView extends Fragment {
    protected static String TAG = "MediaView";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //
        // Get view page that was selected
        //
        final MediaPageModel model = (MediaPageModel) SybeMexConfig.getPage(this);
        View c = inflater.inflate(R.layout.tablet_media_tile,container,false);

        ((Button)c.findViewById(R.id.stop)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MediaPlayerService.stop(getActivity());
            }
        });

        ((Button)c.findViewById(R.id.play)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The model is captured as final so this listener can read its media fields when
                // the button is tapped.
                MediaPlayerService.play(getActivity(),Uri.parse(model.media.url),model.media.notify_title,model.media.notify_subtitle);
            }
        });
        SeekBar seekbar = (SeekBar) c.findViewById(R.id.volume);
        seekbar.setMax(100);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This fires for both code-driven and user changes; for example, progress 35 sets
                // the volume to 0.35.
                MediaPlayerService.volume(getActivity(),progress/100.0f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        return c;
    }

}
