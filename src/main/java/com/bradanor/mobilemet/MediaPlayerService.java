/*
 * Runs streaming audio playback in a background service that is driven by intents. The static
 * play, pause, stop and volume helpers send actions to onStartCommand, which routes them to
 * instance methods that create, start, pause and tear down one MediaPlayer. Audio focus changes,
 * MediaPlayer callbacks and the headphone-unplug broadcast feed into the same methods. All of
 * these share the playerState field, which mirrors the player's lifecycle so each call only
 * touches the player in a state that allows it. Preparation is asynchronous, so sound begins in
 * onPrepared, which also puts the service in the foreground with an ongoing notification.
 * destroyMediaPlayer is the common teardown: it releases the player, the wifi lock and audio
 * focus, and resets the state to Idle.
 */
package com.bradanor.mobilemet;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class MediaPlayerService extends Service implements
OnAudioFocusChangeListener,
OnBufferingUpdateListener, 
OnCompletionListener,
OnErrorListener,
OnInfoListener,
OnPreparedListener
{
    private static final String TAG = "BaronWx:MediaPlayerService";
    /**
     * Intent extra keys that carry the notification text from the static play helper to
     * onStartCommand.
     */
    private static final String NOTIFY_TITLE_KEY = "notify_title";
    private static final String NOTIFY_SUBTITLE_KEY = "notify_subtitle";
	
	private final IBinder binder = new MediaPlayerBinder();
	
    /**
     * Created lazily by initMediaPlayer and set back to null by destroyMediaPlayer; null means no
     * stream is loaded.
     */
    private MediaPlayer mediaPlayer = null;
    private AudioManager audioManager = null;
    private WifiLock wifiLock = null;
    /**
     * User-chosen level from 0.0 to 1.0, kept so adjustVolume can reapply it when full focus
     * returns after ducking.
     */
    private float volume = 1.0f;
    /**
     * URL of the loaded stream, which play compares to tell a repeated request from a new stream.
     */
    private String dataUrl = null;
    private String notifyTitle = null;
    private String notifySubtitle = null;
    /**
     * Last focus value seen. It starts as a loss, initMediaPlayer sets it to a gain when its
     * request is granted, and onPrepared and adjustVolume read it.
     */
    private int audioFocus = AudioManager.AUDIOFOCUS_LOSS;
    /**
     * True while the player is paused because of a transient focus loss, so gain() resumes only
     * that pause.
     */
    private boolean pausedByFocusLoss = false;
    /**
     * Tracks the MediaPlayer's lifecycle by hand, because the player is never queried for its
     * state; every control method checks this value before calling into the player.
     */
    private PlaybackState playerState = PlaybackState.Idle; 
    
	// Broadcast receiver to determine if headphones are disconnected
	private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
		// Sends a Pause intent instead of calling pause() directly, so the request goes through
		// onStartCommand like any other command. onCreate registers this receiver for the
		// audio-becoming-noisy broadcast, such as headphones being unplugged.
		@Override 
	    public void onReceive(Context context, Intent intent) 
		{
	        // Pause the playback
	        MediaPlayerService.pause(context);
	    }};
    
	@Override
	public void onAudioFocusChange(int focusChange)
	{
		Log.d(TAG, "onAudioFocusChange");
		try
		{
			// Stored before acting, so adjustVolume, which is reached through gain and duck, sees
			// the new focus value.
			audioFocus = focusChange;
			switch (focusChange)
        	{
        		case AudioManager.AUDIOFOCUS_GAIN:
        			gain();
        			break;
        		case AudioManager.AUDIOFOCUS_LOSS:
        			// A permanent loss tears the player down; a later play request has to ask for
        			// focus again.
        			stop();
        			break;
        		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
        			// Recorded before pause() changes the state. Only a pause that interrupted
        			// actual playback may be resumed by a later focus gain, so a pause the user
        			// chose stays paused.
        			pausedByFocusLoss = (playerState == PlaybackState.Started);
        			pause();
        			break;
        		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
        			// Ducking keeps the stream playing at the reduced level set by adjustVolume.
        			duck();
        			break;
        	}
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
			// Any state error here releases everything and returns the service to Idle.
			destroyMediaPlayer();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		// Reached after prepareAsync in play. The stream starts here only if focus allows it;
		// otherwise it stays Prepared until gain() starts it.
		playerState = PlaybackState.Prepared;
		Log.d(TAG, ".onPrepared");
		try
		{
			if (audioFocus == AudioManager.AUDIOFOCUS_GAIN || audioFocus == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)
			{
				// we can play! go for it!
		        adjustVolume();
				mp.start();
				playerState = PlaybackState.Started;
	            // Foreground status and the ongoing notification begin only once sound actually
	            // starts.
	            setupForeground();   
			}
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
			destroyMediaPlayer();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		playerState = PlaybackState.Complete;
		// The stream ended, so the player is released and the next play builds a fresh one.
		destroyMediaPlayer();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		playerState = PlaybackState.Error;
		destroyMediaPlayer();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion; the player has already been released.
		return true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent)
	{
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra)
	{
		return false;
	}

	/**
	 * Play the streaming media at the specified uri
	 * 
	 * @param context
	 * @param uri the stream to play
	 * @param notifyTitle title of the ongoing notification, may be null
	 * @param notifySubtitle text of the ongoing notification, may be null
	 */
	public static void play(Context context, Uri uri, String notifyTitle, String notifySubtitle)
	{
		// Each helper builds an explicit intent for this service with its own action string.
		// startService creates the service if needed and delivers the intent to onStartCommand.
		Intent startIntent = new Intent(context, MediaPlayerService.class);
		startIntent.setAction("com.bradanor.mobilemet.MediaPlayerService.Play");
		startIntent.setData(uri);
		// Null text is left out of the intent, so getStringExtra yields null and setupForeground
		// omits that line from the notification.
		if (notifyTitle != null)
        {
            startIntent.putExtra(NOTIFY_TITLE_KEY, notifyTitle);
        }	
		if (notifySubtitle != null)
		{
		    startIntent.putExtra(NOTIFY_SUBTITLE_KEY, notifySubtitle);
		}
		context.startService(startIntent);
	}
		
	/**
	 * Pause the streaming media 
	 * 
	 * @param context
	 */
	public static void pause(Context context)
	{
		Intent startIntent = new Intent(context, MediaPlayerService.class);
		startIntent.setAction("com.bradanor.mobilemet.MediaPlayerService.Pause");
		context.startService(startIntent);	
	}
	
	/**
	 * Stop the streaming media 
	 * 
	 * @param context
	 */
	public static void stop(Context context)
	{
		Intent startIntent = new Intent(context, MediaPlayerService.class);
		startIntent.setAction("com.bradanor.mobilemet.MediaPlayerService.Stop");
		context.startService(startIntent);	
	}

	/**
	 * Set the volume 0.0 - 1.0
	 * 
	 * @param context
	 * @param volume
	 */
	public static void volume(Context context, float volume)
	{
		Intent startIntent = new Intent(context, MediaPlayerService.class);
		startIntent.setAction("com.bradanor.mobilemet.MediaPlayerService.Volume");
		// onStartCommand reads this back with 1.0 as the default.
		startIntent.putExtra("volume", volume);
		context.startService(startIntent);
	}
		
	@Override
	public void onCreate()
	{
		super.onCreate();
		Log.d(TAG, "onCreate()");
		
        // Registered for the whole life of the service and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(noisyReceiver, filter);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log.d(TAG, "onDestroy()");
		
		// Cleanup resources
		unregisterReceiver(noisyReceiver);
	}
	
	protected boolean hasWifi()
	{
		// Defaults to true when there is no ConnectivityManager, so the wifi lock is still taken.
		// Once the manager exists, only a connected wifi network sets the result to true.
		boolean hasWifi = true;
		// Ensure we have a wifi connection
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);  
		if (cm != null)
		{
			NetworkInfo[] info = cm.getAllNetworkInfo();
			hasWifi = false;
			if (info != null)
		    {
				for (NetworkInfo i : info) 
				{ 
					if (i.isConnected() && i.getType() == ConnectivityManager.TYPE_WIFI)
					{
						hasWifi = true;
						break;
					}
				}
		    }
		}
		return hasWifi;
	}
	
	protected void acquireLocks()
	{
		Log.d(TAG, "acquireLocks");
		// The lock exists only after initMediaPlayer, so this does nothing before then. The lock
		// is taken only when wifi is connected, so on any other connection no lock is held.
		if (wifiLock != null)
		{
			if (hasWifi() == true)
			{
				wifiLock.acquire();
			}
		}
	}
	protected void releaseLocks()
	{
		Log.d(TAG, "releaseLocks");
		// isHeld keeps release from being called on a lock that is not held, which would throw;
		// both pause and destroyMediaPlayer can reach this.
		if (wifiLock != null && wifiLock.isHeld() == true)
		{
			wifiLock.release();
		}
	}
	/**
	 * Initialize a new media player
	 * @return false if the audio focus request failed
	 */
	protected boolean initMediaPlayer()
	{
		// Get audio manager and request focus
		if (this.audioManager == null)
		{
			// Focus is requested only when no AudioManager is held. destroyMediaPlayer abandons
			// focus and nulls the manager, so each new player asks for focus again.
			this.audioManager = (AudioManager)this.getSystemService(this.AUDIO_SERVICE);
			int result = this.audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			if (result == AudioManager.AUDIOFOCUS_REQUEST_FAILED)
			{
				Log.d(TAG, "Audio focus request failed");
				// Clearing the manager on failure makes the next play retry the focus request.
				this.audioManager = null;
				return false;
			}
	        // Set directly from the granted request, so onPrepared and adjustVolume see full
	        // focus.
	        this.audioFocus = AudioManager.AUDIOFOCUS_GAIN;
		}
		// Create the wifi lock
		if (this.wifiLock == null)
		{
			WifiManager wm = (WifiManager)this.getSystemService(this.WIFI_SERVICE);
			// Held only while streaming: acquireLocks and releaseLocks toggle it, and
			// destroyMediaPlayer drops the reference.
			this.wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "baronwx_wifi_lock");			
		}

		// Create the media player
		if (this.mediaPlayer == null)
		{
			this.mediaPlayer = new MediaPlayer();
			// A partial wake lock keeps the CPU running with the screen off, and MediaPlayer holds
			// it only while playing.
			this.mediaPlayer.setWakeMode(this.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
			// Every callback comes back to this service, which keeps playerState in step with the
			// player.
			this.mediaPlayer.setOnPreparedListener(this);
			this.mediaPlayer.setOnCompletionListener(this);
			this.mediaPlayer.setOnErrorListener(this);
			this.mediaPlayer.setOnBufferingUpdateListener(this);
			this.mediaPlayer.setOnInfoListener(this);
	    	this.playerState = PlaybackState.Idle;
		}
		return true;
	}
	protected void destroyMediaPlayer()
	{
		// Locks are released first, because the wifi lock reference is dropped below and a held
		// lock could no longer be released after that.
		releaseLocks();
		if (this.mediaPlayer != null)
		{
			this.mediaPlayer.release();
			this.mediaPlayer = null;
		}
		if (this.audioManager != null)
		{
			// Abandoning focus ends further onAudioFocusChange callbacks for this player.
			this.audioManager.abandonAudioFocus(this);
			this.audioManager = null;
		}
		if (this.wifiLock != null)
		{
			this.wifiLock = null;
		}
		// Ends foreground status; passing true also removes its notification.
		stopForeground(true);
		
    	// Resetting the state, the focus-pause flag and the URL makes the next play start from
    	// scratch.
    	this.playerState = PlaybackState.Idle;
		this.pausedByFocusLoss = false;
		this.dataUrl = null;
	}
	protected void setupForeground()
	{
        Intent toLaunch = new Intent(getApplicationContext(), LandingPageActivity.class);
        // The notification reopens the landing page on a tab chosen by the isTablet resource.
        if (getApplicationContext().getResources().getBoolean(R.bool.isTablet)== true)
        {
        	toLaunch.putExtra("tab", SybeMexApplication.TabType.STD_TILES.toString());
        }
        else
        {
        	toLaunch.putExtra("tab", SybeMexApplication.TabType.STD_MEDIA.toString());
        }
		// NEW_TASK is required to start an activity from a context that is not an activity.
		toLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with request code
	    // 0, so the tab choice stays current.
	    PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, toLaunch, PendingIntent.FLAG_UPDATE_CURRENT);
		
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this.getApplicationContext());
        if (this.notifyTitle != null)
        {
    		builder.setContentTitle(this.notifyTitle);
        }
        if (this.notifySubtitle != null)
        {
    		builder.setContentText(this.notifySubtitle);
        }
		builder.setSmallIcon(R.drawable.baronwx_ic_stat_baronwx_logo);
		builder.setOngoing(true);
		builder.setContentIntent(pi);

		// Uses notification id 1. A later call, as from gain, replaces the notification with the
		// current text.
		startForeground(1, builder.build());
	}
	
	protected void play(String dataUrl)
	{
		Log.d(TAG, String.format("Play %s", dataUrl));
		// A player that is not Idle and has the same URL is resumed if Paused and otherwise left
		// alone. A different URL, or no recorded URL, tears the player down and falls through to
		// build a new one. An existing Idle player is kept by initMediaPlayer and reused.
		if (this.mediaPlayer != null)
		{
			// Already playing
			if (this.playerState != PlaybackState.Idle)
			{
				// If its a new stream then kill the existing stream
				if (this.dataUrl == null || !this.dataUrl.equals(dataUrl))
				{
					Log.d(TAG, "Cleanup existing stream");
					destroyMediaPlayer();										
				}
				else
				{
					// Check if we're paused
					if (this.playerState == PlaybackState.Paused)
					{
						unpause();
						return;
					}
					Log.d(TAG, "Already playing requested url. Ignoring play command");
					return;
				}
			}
		}

		// Init the new media player
		if (initMediaPlayer() == true)
		{
			// Reached only when initMediaPlayer obtained focus; if focus is refused, the play
			// command is dropped without notice. The wifi lock is taken before buffering starts.
			acquireLocks();
			try
			{
				// dataUrl is set before setDataSource, so a repeated request during preparation is
				// recognised and ignored.
				this.dataUrl = dataUrl;
				this.mediaPlayer.setDataSource(this.dataUrl);
		    	this.playerState = PlaybackState.Initialized;
				// prepareAsync returns at once, and playback begins in onPrepared.
				this.mediaPlayer.prepareAsync();
		    	this.playerState = PlaybackState.Preparing;
			}
			catch (Exception e)
			{
				// Clearing the URL on failure keeps a retry with the same URL from being taken for
				// a stream already in progress.
				this.dataUrl = null;
				releaseLocks();
				e.printStackTrace();
			}
		}
	}

	protected void stop()
	{
		if (this.mediaPlayer != null)
		{
			// MediaPlayer.stop is called only in these states. Any other state, such as Preparing,
			// goes straight to release.
			if (this.playerState == PlaybackState.Started || this.playerState == PlaybackState.Prepared || this.playerState == PlaybackState.Paused)
			{
				this.mediaPlayer.stop();
			}
			destroyMediaPlayer();	
		}
	}
	protected void pause()
	{
		if (this.mediaPlayer != null)
		{ 
			// Only a playing stream is paused, and a Paused one is left as is. Any other state,
			// such as still Preparing, is treated as a stop and torn down.
			if (this.playerState == PlaybackState.Started)
			{
		    	this.mediaPlayer.pause();
		    	this.playerState = PlaybackState.Paused;
				// The wifi lock is released while paused and taken again by unpause.
				releaseLocks();
			}
	   		else if (this.playerState != PlaybackState.Paused)
	   		{
	   			stop();
	   		}
		}
	}
	protected void unpause()
	{
	    // Both a user's play request and a focus gain resume through here, and either one clears
	    // the focus-pause flag.
	    if (this.mediaPlayer != null && this.playerState == PlaybackState.Paused)
	    {
	    	acquireLocks();
	    	this.pausedByFocusLoss = false;
	        // Volume is applied before starting, so a resume while ducked plays at the reduced
	        // level.
	        adjustVolume();
	    	this.mediaPlayer.start();
	    	this.playerState = PlaybackState.Started;
	    }
	}
	protected void duck()
	{
        adjustVolume();
	}
	protected void gain()
	{
    	if (this.mediaPlayer != null)
    	{
    		// Handles three cases. A stream that finished preparing without focus starts now. A
    		// stream paused by a transient loss resumes. A stream that is playing ducked returns
    		// to the user's volume.
    		if (this.playerState == PlaybackState.Prepared)
    		{
    			Log.d(TAG, "gained audio focus - state is prepared");
    	        adjustVolume();
    			this.mediaPlayer.start();
    			this.playerState = PlaybackState.Started;
    			setupForeground();
    		}
    		else if (this.playerState == PlaybackState.Paused && this.pausedByFocusLoss)
    		{
    			Log.d(TAG, "gained audio focus - state is paused");
    			unpause();
    		}
    		else if (this.playerState == PlaybackState.Started)
    		{
    			adjustVolume();
    		}
		}
	}
	protected void volume(float volume)
	{
		// Stored so adjustVolume can restore it after ducking, and applied at once.
		this.volume = volume;
		setVolume(volume);
	}
	protected void setVolume(float volume)
	{
    	if (this.mediaPlayer != null)
    	{
    		// MediaPlayer.setVolume is called only in these states. In any other state, such as
    		// Preparing or Error, the call is skipped and adjustVolume applies the level when
    		// playback starts.
    		if ( (this.playerState == PlaybackState.Idle) ||
			      (this.playerState == PlaybackState.Initialized) ||
			      (this.playerState == PlaybackState.Stopped) ||
			      (this.playerState == PlaybackState.Prepared) ||
			      (this.playerState == PlaybackState.Started) ||
			      (this.playerState == PlaybackState.Paused) ||
			      (this.playerState == PlaybackState.Complete) )
    		{
    			this.mediaPlayer.setVolume(volume, volume);
    		}
		}
	}
	/**
	 * Set the appropriate volume level
	 * based on whether or not we are ducking
	 */
	protected void adjustVolume()
	{
	    // Example: with a user volume of 0.8, a duckable loss sets 0.10 and a later gain sets 0.8
	    // again. Any other focus value leaves the volume unchanged.
	    if (this.audioFocus == AudioManager.AUDIOFOCUS_GAIN)
	    {
	        setVolume(this.volume);
	    }
	    else if (this.audioFocus == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)
	    {
	        setVolume(0.10f);
	    }
	}
	/**
	 * Handle the play, stop, volume and pause actions
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{	
		// A START_STICKY restart can deliver a null intent, which is skipped.
		if (intent != null && intent.getAction() != null)
		{
			Log.d(TAG, String.format(".onStartCommand %s", intent.getAction()));
			try
			{
				if (intent.getAction().equals("com.bradanor.mobilemet.MediaPlayerService.Play"))
				{
					// The notification text is stored before play, because setupForeground reads
					// it later from onPrepared or gain.
					this.notifyTitle = intent.getStringExtra(NOTIFY_TITLE_KEY);
				    this.notifySubtitle = intent.getStringExtra(NOTIFY_SUBTITLE_KEY);
					play(intent.getDataString());			
				}
				else if (intent.getAction().equals("com.bradanor.mobilemet.MediaPlayerService.Stop"))
				{	
					stop();
				}	
				else if (intent.getAction().equals("com.bradanor.mobilemet.MediaPlayerService.Volume"))
				{	
					volume(intent.getFloatExtra("volume", 1.0f));
				}
				else if (intent.getAction().equals("com.bradanor.mobilemet.MediaPlayerService.Pause"))
				{	
					pause();
				}				
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
				// A state error from any command releases the player and resets the service to
				// Idle.
				destroyMediaPlayer();
			}
		}
		
		// Sticky, so the system may restart the service after killing it.
		return Service.START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) 
	{
		Log.d(TAG, ".onBind");
		return binder;
	}
}
