package com.bradanor.mobilemet.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.intro.activities.LandingPageActivity;
import com.sybemex.forecastsdk.utils.Logger;
import com.baynews9.baynews9plus.R;

// This service just manages the current media playing. It does not contain any UI elements.
public class MediaPlayerService
extends Service
implements AudioManager.OnAudioFocusChangeListener,
           MediaPlayer.OnBufferingUpdateListener,
           MediaPlayer.OnCompletionListener,
           MediaPlayer.OnErrorListener,
           MediaPlayer.OnInfoListener,
           MediaPlayer.OnPreparedListener {
    /**
     * The service's own record of the MediaPlayer state, kept because MediaPlayer does not expose
     * its state. stop(), pause(), gain() and setVolume() check it before each call, since a call
     * in the wrong state throws IllegalStateException.
     */
    private static final class PlayerState {
        public static final int  IDLE            = 1;
        public static final int  SOURCE_SET      = 2;
        public static final int  PREPARING       = 3;
        public static final int  PREPARED        = 4;
        public static final int  PLAYING         = 5;
        public static final int  INITIALIZED     = 6;
        public static final int  PAUSED          = 7;
        public static final int  COMPLETED       = 8;
        public static final int  STOPPED         = 9;
        public static final int  ERROR           = 10;

        protected PlayerState(){}

        private static final int[] ALL_STATES = { IDLE           ,
                                                  SOURCE_SET     ,
                                                  PREPARING      ,
                                                  PREPARED       ,
                                                  PLAYING        ,
                                                  INITIALIZED    ,
                                                  PAUSED         ,
                                                  COMPLETED      ,
                                                  STOPPED        ,
                                                  ERROR
        };
    }

    private final IBinder      binder      = new MediaPlayerBinder();
    private MediaPlayer        mediaPlayer = null;
    private AudioManager       audioManager= null;
    private WifiManager.WifiLock wifiLock     = null;
    private float              volume      = 1.0f;
    private String             streamUrl   = null;
    private String             notifyTitle = null;
    private String             notifySubtitle = null;
    /**
     * The value -1 matches no AudioManager focus constant, so onPrepared() will not start playback
     * until focus has been granted or reported.
     */
    private int                audioFocusState = -1;
    /**
     * This is IDLE whenever mediaPlayer is null, because destroyMediaPlayer() resets both
     * together. play() relies on this to decide whether an existing stream needs handling.
     */
    private int                playerState     = PlayerState.IDLE;
    /**
     * True while the player is paused because of a transient focus loss, so gain() resumes only
     * that pause.
     */
    private boolean            pausedByFocusLoss = false;
    private static final String TAG         = "BaronWx:MediaPService";

    public static class MediaPlayerBinder extends Binder {
    }

    /**
     * Method that is used by the UI components to bind to this service.
     */
    @Override public IBinder onBind( Intent intent ) {
        Logger.dLog( TAG, ".onBind", getApplicationContext() );
        return binder;
    }

    /**
     * Sends a Play command to this service.
     * @param ctx The context from which this action is called, usually the calling Activity.
     * @param playUrl The URL to the stream that will be played.
     * @param title Optional text to display in the notification bar while audio plays.
     * @param subtitle Optional text for an additional text line to display in the notification bar while audio plays.
     */
    public static void play(Context ctx, Uri playUrl, String title, String subtitle)
    {
        Intent waIntent= new Intent(ctx, MediaPlayerService.class);
        waIntent.setAction( "com.bradanor.mobilemet.MediaPlayerService.Play" );
        waIntent.setData(playUrl);

        if( title != null )
            waIntent.putExtra( "notify_title", title );

        if( subtitle != null )
            waIntent.putExtra( "notify_subtitle", subtitle );

        ctx.startService(waIntent);
    }

    /**
     * Sends a Pause command to this service.
     * @param ctx The context from which this action is called, usually the calling Activity.
     */
    public static void pause(Context ctx)
    {
        Intent waIntent= new Intent(ctx, MediaPlayerService.class);
        waIntent.setAction( "com.bradanor.mobilemet.MediaPlayerService.Pause" );
        ctx.startService(waIntent);
    }

    /**
     * Sends a Stop command to this service.
     * @param ctx The context from which this action is called, usually the calling Activity.
     */
    public static void stop(Context ctx)
    {
        Intent waIntent= new Intent(ctx, MediaPlayerService.class);
        waIntent.setAction( "com.bradanor.mobilemet.MediaPlayerService.Stop" );
        ctx.startService(waIntent);
    }

    /**
     * Set the volume gain.
     * @param ctx The context from which this action is called, usually the calling Activity.
     * @param vol The volume gain. 0 - 1
     */
    public static void volume(Context ctx, float vol)
    {
        Intent waIntent= new Intent(ctx, MediaPlayerService.class);
        waIntent.setAction("com.bradanor.mobilemet.MediaPlayerService.Volume");
        waIntent.putExtra("volume", vol);
        ctx.startService(waIntent);
    }

    /**
     * Main entry method. Dispatches the command carried by the intent.
     */
    @Override public int onStartCommand( Intent intent, int flags, int startId )
    {
        //  Nothing to do without an intent or an action
        if( intent == null )
        {
            // START_STICKY lets the system restart the service with a null intent after killing
            // it. That restart is ignored until a real command arrives.
            return Service.START_STICKY;
        }

        if( intent.getAction() == null )
        {
            return Service.START_STICKY;
        }

        Logger.dLog( TAG, String.format(".onStartCommand %s", intent.getAction()), getApplicationContext() );

        try {
            // A Play intent always overwrites the title and subtitle, so a Play without those
            // extras clears the text of the previous notification.
            if( intent.getAction().equals("com.bradanor.mobilemet.MediaPlayerService.Play") ) {
                notifyTitle    = intent.getStringExtra("notify_title");
                notifySubtitle = intent.getStringExtra("notify_subtitle");
                // With no data Uri this passes null. setDataSource then throws, and play() catches
                // it and leaves nothing playing.
                play( intent.getDataString() );
            }
            else if( intent.getAction().equals("com.bradanor.mobilemet.MediaPlayerService.Stop") ) {
                stop();
            }
            else if( intent.getAction().equals("com.bradanor.mobilemet.MediaPlayerService.Volume") ) {
                volume( intent.getFloatExtra("volume", 1.0f) );
            }
            else if( intent.getAction().equals("com.bradanor.mobilemet.MediaPlayerService.Pause") ) {
                pause();
            }
        } catch ( IllegalStateException ise ) {
            ise.printStackTrace();
            destroyMediaPlayer();
        }

        return Service.START_STICKY;
    }

    //  Stop listening for headphone disconnects on service destroy
    @Override public void onDestroy()
    {
        super.onDestroy();
        Logger.dLog( TAG, "onDestroy()", getApplicationContext() );
        // This must stay paired with registerReceiver() in onCreate(). Unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        unregisterReceiver(noisyReceiver);
    }
    
    @Override public void onCreate()
    {    
        super.onCreate();
        Logger.dLog( TAG, "onCreate()", getApplicationContext() );
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(noisyReceiver, filter);
    }


    /**
     * Detect that headphones have been pulled from the device. So pause the media.
     */
    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver(){
        @Override public final void onReceive(Context context, Intent intent)
        {
            Logger.dLog( TAG, intent.getAction(), context );
            String action = intent.getAction();
            // The pause goes through an intent rather than a direct pause() call so it passes
            // through onStartCommand() and its IllegalStateException handling.
            if (action != null && action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
                MediaPlayerService.pause(context);
        }
    };

    /**
     * Called if the app gains or loses audio focus, e.g. when another app starts playing audio.
     */
    @Override public void onAudioFocusChange( int focusChange )
    {
        Logger.dLog( TAG, "onAudioFocusChange", getApplicationContext() );
        try {
            // The focus state is stored before dispatching, so adjustVolume() and onPrepared() see
            // the new value.
            audioFocusState = focusChange;
            switch( focusChange )
            {
                case AudioManager.AUDIOFOCUS_GAIN:
                    gain();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // A permanent loss releases the player, the locks and the focus. Playback only
                    // resumes through a new Play command.
                    stop();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // Ducking works because audioFocusState is already CAN_DUCK here, so
                    // adjustVolume() picks 0.1.
                    duck();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    pausedByFocusLoss = ( playerState == PlayerState.PLAYING );
                    pause();
                    break;
            }
        } catch ( IllegalStateException ise ) {
            ise.printStackTrace();
            destroyMediaPlayer();
        }
    }

    /**
     * Called as the media player buffers data. Not used.
     */
    @Override public void onBufferingUpdate( MediaPlayer mp, int percent )
    {
    }

    /**
     * Called when a playback error occurs.
     */
    @Override public boolean onError( MediaPlayer mp, int what, int extra )
    {
        playerState = PlayerState.ERROR;
        destroyMediaPlayer();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion().
        return true;
    }

    /**
     * Called when playback is completed.
     */
    @Override public void onCompletion( MediaPlayer mp )
    {
        playerState = PlayerState.COMPLETED;
        // The player is released after every stream ends, and the next Play builds a new one.
        destroyMediaPlayer();
    }

    /**
     * Called when the media player is prepared. Starts playback if audio focus allows it.
     */
    @Override public void onPrepared( MediaPlayer mp )
    {
        playerState = PlayerState.PREPARED;
        Logger.dLog( TAG, ".onPrepared", getApplicationContext() );
        try{
            // If the stream is prepared without focus, it stays PREPARED, and gain() starts it
            // once focus arrives.
            if( audioFocusState == AudioManager.AUDIOFOCUS_GAIN || audioFocusState == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK )
            {
                adjustVolume();
                mp.start();
                playerState = PlayerState.PLAYING;
                //  Instruct the Android system that the app is running as a foreground service so that
                //  the system does not kill the service. We will also show a notification bar item.
                setupForeground();
            }
        }catch( IllegalStateException ise ) {
            ise.printStackTrace();
            destroyMediaPlayer();
        }
    }

    @Override public boolean onInfo( MediaPlayer mp, int what, int extra )
    {
        return false;
    }

    /**
     * return if wifi is connected.
     */
    protected boolean hasWifi()
    {
        ConnectivityManager connManager = (ConnectivityManager)getSystemService( Context.CONNECTIVITY_SERVICE );
        // This returns true only for a connected Wi-Fi network. With no connectivity manager it
        // assumes Wi-Fi, so the lock is still taken.
        if ( connManager != null )
        {
            NetworkInfo[] networkInfoArray = connManager.getAllNetworkInfo();
            if( networkInfoArray != null )
            {
                for( NetworkInfo ni : networkInfoArray )
                    if ( ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_WIFI )
                        return true;
            }
            return false;
        }
        return true;
    }
    
    /**
     * Acquire the WiFi lock to keep the connection running as we stream audio
     */
    protected void acquireLocks()
    {
        Logger.dLog( TAG, "acquireLocks", getApplicationContext() );
        // The lock is only taken on Wi-Fi. wifiLock is null until initMediaPlayer() has run.
        if( wifiLock != null && hasWifi() )
        {
            wifiLock.acquire();
        }
    }

    /**
     * Release the WiFi lock held while streaming audio
     */
    protected void releaseLocks()
    {
        Logger.dLog( TAG, "releaseLocks", getApplicationContext() );
        // The isHeld() check is needed because releasing a lock that is not held throws.
        if( wifiLock != null && wifiLock.isHeld() )
        {
            wifiLock.release();
        }
    }

    /**
     * Configure and initialize media player
     */
    protected boolean initMediaPlayer()
    {
        // If we do not have audioFocus request it
        if( audioManager == null ) {
            audioManager = (AudioManager)getSystemService( AUDIO_SERVICE );
            // Focus is requested once per player lifetime. On failure nothing is created and
            // play() returns early.
            if( audioManager.requestAudioFocus( this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN ) == AudioManager.AUDIOFOCUS_REQUEST_FAILED ) {
                Logger.dLog( TAG, "Audio focus request failed", getApplicationContext() );
                audioManager = null;
                return false;
            }
            // A granted request does not call onAudioFocusChange(), so the state is recorded here.
            audioFocusState = AudioManager.AUDIOFOCUS_GAIN;
        }

        // Create valid wifilock object
        if( wifiLock == null ) {
            wifiLock = ((WifiManager)getSystemService(Context.WIFI_SERVICE)).createWifiLock( WifiManager.WIFI_MODE_FULL, "baronwx_wifi_lock" );
        }
        
        if( mediaPlayer == null )
        {
            mediaPlayer = new MediaPlayer();
            // Wake mode keeps the CPU running during playback and needs the WAKE_LOCK permission.
            mediaPlayer.setWakeMode( getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK );

            mediaPlayer.setOnPreparedListener( this );
            mediaPlayer.setOnCompletionListener( this );
            mediaPlayer.setOnErrorListener( this );
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnInfoListener(this);
            playerState = PlayerState.IDLE;
        }
        
        return true;
    }

    /**
     * Cleanup media player
     */
    protected void destroyMediaPlayer()
    {
        // Releasing the locks, player and focus in one place means every error path ends in the
        // same IDLE state. stopForeground(true) also removes the notification.
        releaseLocks();
        if( mediaPlayer != null ) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if( audioManager!= null ) {
            audioManager.abandonAudioFocus(this);
            audioManager= null;
        }

        if( wifiLock != null ) {
            wifiLock = null;
        }

        //  Instruct the Android system that the app no longer running as a foreground service so that
        //  the system can kill the service if it wants to.
        stopForeground(true);

        playerState = PlayerState.IDLE;
        pausedByFocusLoss = false;
        // streamUrl is cleared so that a later Play of the same URL is not ignored as already
        // playing.
        streamUrl = null;
    }

    /**
     * Instruct the Android system that the app is running as a foreground service so that
     * the system does not kill the service. We will also show a notification bar item
     * that opens the app.
     */
    protected void setupForeground()
    {
        //  Setup intent
        Intent notificationIntent =  new Intent( getApplicationContext(), LandingPageActivity.class );
        
        if( getApplicationContext().getResources().getBoolean( R.bool.tablet_mode )) {
            // The "tab" extra selects which tab LandingPageActivity opens: tiles on tablets, media
            // on phones.
            notificationIntent.putExtra( "tab", TabController.TabType.STD_TILES.toString());
        } else {
            notificationIntent.putExtra( "tab", TabController.TabType.STD_MEDIA.toString());
        }
        
        notificationIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras on each call.
        PendingIntent pendingIntent = PendingIntent.getActivity( getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT );
        
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder( getApplicationContext() );

        if( notifyTitle != null )
        {
            notificationBuilder.setContentTitle( notifyTitle );
        }

        if( notifySubtitle != null )
        {
            notificationBuilder.setContentText( notifySubtitle );
        }

        notificationBuilder.setSmallIcon( R.drawable.ic_launcher );
        notificationBuilder.setOngoing( true );
        notificationBuilder.setContentIntent( pendingIntent );

        // The id must be non-zero for startForeground(). Reusing 1 replaces the previous media
        // notification instead of adding another.
        startForeground( 1, notificationBuilder.build() );
    }

    /**
     * Begin playing the desired URL.
     * @param url The URL to play.
     */
    protected void play(String url)
    {
        Logger.dLog( TAG, String.format("Play %s", url ), getApplicationContext() );

        // Check if a stream is already playing
        if( mediaPlayer != null && playerState != PlayerState.IDLE ) {
            //    Requested stream is already playing, so ignore. Unless we are currently paused.
            if( this.streamUrl != null && this.streamUrl.equals( url ) ) {
                // For the same URL, a paused stream resumes, while a playing or preparing stream
                // is left alone.
                if( playerState == PlayerState.PAUSED )
                    unpause();
                else
                    Logger.dLog( TAG, "Already playing requested url. Ignoring play command", getApplicationContext() );
                return;
                //  Otherwise clean up the current stream
            } else {
                Logger.dLog( TAG, "Cleanup existing stream", getApplicationContext() );
                // A different URL triggers a full teardown, including focus, and initMediaPlayer()
                // below requests focus again.
                destroyMediaPlayer();
            }
        }

        // Initialize the media player
        if( !initMediaPlayer() )
            return;

        // Acquire network locks
        acquireLocks();

        try{
            this.streamUrl = url;
            // The state is advanced after each call, so it shows how far setup got if a call
            // throws.
            mediaPlayer.setDataSource( this.streamUrl );
            playerState = PlayerState.SOURCE_SET;
            mediaPlayer.prepareAsync();
            playerState = PlayerState.PREPARING;
        } catch( Exception e ) {
            // On failure the player is kept, but streamUrl is cleared so a retry of the same URL
            // is not ignored.
            this.streamUrl = null;
            releaseLocks();
            e.printStackTrace();
        }
    }

    /**
     * Stop the current url.
     */
    protected void stop()
    {
        if( mediaPlayer != null )
        {
            // MediaPlayer.stop() is only legal in these states. In any other state, such as
            // PREPARING, the player is released without stopping it.
            if( playerState == PlayerState.PLAYING ||
                playerState == PlayerState.PREPARED ||
                playerState == PlayerState.PAUSED )
            {
                mediaPlayer.stop();
            }
            
            destroyMediaPlayer();    
        }
    }

    /**
     * Pause current play.
     */
    protected void pause()
    {
        if( mediaPlayer != null )
        {
            // Pausing while not playing stops everything, except that a second pause while already
            // paused does nothing.
            if( playerState == PlayerState.PLAYING )
            {
                mediaPlayer.pause();
                playerState = PlayerState.PAUSED;
                // The Wi-Fi lock is dropped while paused, and unpause() takes it again.
                releaseLocks();
            } else if( playerState != PlayerState.PAUSED )
            {
                stop();
            }
        }
    }     

    /**
     * resume play.
     */
    protected void unpause()
    {
        if( mediaPlayer != null )
        {
            if( playerState == PlayerState.PAUSED )
            {
                acquireLocks();
                pausedByFocusLoss = false;
                // The volume is reapplied before resuming, since focus may have changed while
                // paused.
                adjustVolume();
                mediaPlayer.start();
                playerState = PlayerState.PLAYING;
            }
        }
    }     

    /**
     * Adjust volume downwards.
     */
    protected void duck()
    {
        adjustVolume();
    }

    /**
     * Resume or start playing audio after audio focus is regained.
     */
    protected void gain()
    {
        if( mediaPlayer != null )
        {
            // PREPARED only lasts here when preparation finished without focus. In that case
            // onPrepared() did not start playback, so it happens now, along with the foreground
            // notification.
            if( playerState == PlayerState.PREPARED ) {
                Logger.dLog( TAG, "gained audio focus - state is prepared", getApplicationContext() );
                adjustVolume();
                mediaPlayer.start();
                playerState = PlayerState.PLAYING;
                setupForeground();
            } else if( playerState == PlayerState.PAUSED && pausedByFocusLoss ) {
                Logger.dLog( TAG, "gained audio focus - state is paused", getApplicationContext() );
                unpause();
            } else if( playerState == PlayerState.PLAYING ) {
                adjustVolume();
            }
        }
    }

    /**
     * Main method for setting a new volume gain value, can be called while not playing currently.
     * @param newVolume The new volume gain value. 0-1.
     */
    protected void volume(float newVolume)
    {
        // The value is stored so adjustVolume() can restore it after ducking, and so it is applied
        // on start if setVolume() skips it now, for example while PREPARING.
        volume= newVolume;
        setVolume(newVolume);
    }

    /**
     * MediaPlayer throws an IllegalStateException if the volume is set in an invalid state.
     * This wrapper method will only let you set the volume if its in a valid state.
     * @param newVolume The new volume gain. 0-1.
     */
    protected void setVolume(float newVolume)
    {
        // PREPARING, STOPPED and ERROR are left out, because setVolume() would throw in those
        // states.
        if( mediaPlayer != null &&
               (
                  playerState == PlayerState.IDLE ||
                  playerState == PlayerState.SOURCE_SET ||
                  playerState == PlayerState.INITIALIZED ||
                  playerState == PlayerState.PREPARED ||
                  playerState == PlayerState.PLAYING ||
                  playerState == PlayerState.PAUSED ||
                  playerState == PlayerState.COMPLETED
               )
          )
        {
            mediaPlayer.setVolume( newVolume, newVolume );
        }
    }     

    /**
     * Adjust current volume gain to a reasonable volume based on the current audio focus state.
     */
    protected void adjustVolume()
    {
        // Any other focus state leaves the volume untouched. For example, with volume 0.6, a duck
        // sets 0.1 and a regain returns to 0.6.
        if( audioFocusState == AudioManager.AUDIOFOCUS_GAIN )
            setVolume( volume );
        else if( audioFocusState == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK )
            setVolume( 0.1f );
    }

}
