/*
 * Builds the media page's play and stop buttons and its volume slider. Each control sends a
 * command intent to MediaPlayerService instead of touching a player directly. The stream URL and
 * notification text come from the page's MediaConfig, read once when the view is created.
 */
package com.bradanor.mobilemet;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import com.actionbarsherlock.app.SherlockFragment;

public class MediaView extends SherlockFragment 
{
	protected static String TAG = "MediaView";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) 
	{
        final MediaConfig config = (MediaConfig)SybeMexConfig.pageOf(this);
	    View view = inflater.inflate(R.layout.media, container, false); 
    
	    Button stopButton = (Button)view.findViewById(R.id.stopButton);
	    stopButton.setOnClickListener(new View.OnClickListener() { 
	    	
	    	@Override
	    	public final void onClick(View v) 
	    	{
	    		MediaPlayerService.stop(getSherlockActivity());
	    	}
	    });
	    
	    Button playButton = (Button)view.findViewById(R.id.playButton);
	    playButton.setOnClickListener(new View.OnClickListener() { 
	    	
	    	@Override
	    	public final void onClick(View v) 
	    	{
	    		// Repeated presses do no harm: the service ignores a play for the URL it is
	    		// already playing and resumes that URL if it is paused.
	    		MediaPlayerService.play(getSherlockActivity(), 
	    				Uri.parse(config.stream.url), 
	    				config.stream.title,
	    				config.stream.subtitle);
	    	}
	    });
	    
	    SeekBar volumeControl = (SeekBar)view.findViewById(R.id.volumeControl);
	    // A 0 to 100 slider mapped to the service's 0.0 to 1.0 range; for example, progress 35
	    // sends 0.35.
	    volumeControl.setMax(100);
	    volumeControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	        @Override
	        public final void onStopTrackingTouch(SeekBar seekBar) 
	        { 
	        }

	        @Override
	        public final void onStartTrackingTouch(SeekBar seekBar) 
	        { 
	        }
	        @Override
	        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
	        { 
	    		// Sends on every change, whether or not the user made it.
	    		MediaPlayerService.volume(getSherlockActivity(), (float)progress / 100.0f);
	        }
	    });
	    
	    return view;
	}
}
