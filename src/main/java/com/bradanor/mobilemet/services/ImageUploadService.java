/*
 * Uploads one user-submitted image per incoming intent to the UGC server as a POST, while a
 * foreground notification's progress bar follows the upload. onHandleIntent reads the image URI,
 * author and location extras and fills an UploadInfo. When no coordinates were passed, it blocks
 * on the LocationTracker, which a device-manager listener feeds; onCreate registers that listener
 * and onDestroy removes it. doUploadTransaction picks a content type, streams the image and checks
 * the reply. An IOException from it, or an interrupted wait, becomes a failure notification;
 * otherwise a success notification is posted.
 */
package com.bradanor.mobilemet.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.webkit.MimeTypeMap;

import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.intro.activities.LandingPageActivity;
import com.bradanor.webapi.BaronTextProducts;
import com.bradanor.webapi.BaronWebConnector;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManagerListener;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.utils.Logger;
import com.baynews9.baynews9plus.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedList;

public class ImageUploadService extends IntentService {

	private final LinkedList<Intent> intentQueue = new LinkedList<Intent>();

	private SybeMexApplication application;
	private BSDeviceManager deviceManager;
	private BaronWebConnector webConnector;

	private boolean uploadInProgress=false;

	NotificationManager notificationManager=null;
	Handler handler=new Handler();

	/**
	 * Every notification this service posts uses this channel id, so on API 26+ the channel must
	 * exist before startForeground runs.
	 */
	String channelId="imageuploadchannelid";
	String channelName = "My Background Service";

	public ImageUploadService() {
		super("ImageUploadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// This runs for each handled intent, not once, so the channel is registered before the
		// first foreground notification of any upload.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			NotificationManager ns = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
			channel.setDescription("Submit Content");
			channel.enableLights(true);
			channel.setLightColor(getApplicationContext().getResources().getColor(R.color.ledColor));
			ns.createNotificationChannel(channel);
		}

		if(notificationManager==null) {
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}

		// The same builder goes to doUploadTransaction, whose progress listener rebuilds it and
		// re-posts under id 101, replacing this notification; the maximum of 20 matches the
		// listener's 0..20 scale, and progress starts indeterminate.
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
		builder .setContentTitle(getString(R.string.app_name))
				.setContentText("Uploading image")
				.setChannelId(channelId)
				.setSmallIcon(android.R.drawable.ic_menu_upload)
				.setProgress(20, 0, true);
		Notification pendingNotification = builder.build();

		// Id 101 is the ongoing upload notification; outcome notifications use 102 so they stay
		// visible after stopForeground(true) in the finally removes 101.
		startForeground(101, pendingNotification);
		try {
			Bundle params = intent.getExtras();
			Uri uri = (Uri) params.get("uri");
			String name = params.getString("name");
			String email = params.getString("email");
			String map_id = params.getString("desc");
			String bucketId = params.getString("bucket");
			double latitude = params.getDouble("latitude");
			double longitude = params.getDouble("longitude");


			// Build the default UGC upload info object
			BaronTextProducts.UploadInfo uploadInfo = new BaronTextProducts.UploadInfo();
			uploadInfo.text = map_id;

			uploadInfo.author = new BaronTextProducts.UploadInfo.Author(name, email);
			try {
				// An exact 0,0 pair counts as no coordinates supplied and triggers the device
				// location lookup; in both branches the array is stored longitude first, then
				// latitude.
				if (latitude == 0 && longitude == 0) {
					Location loc;
					// Blocks this worker thread for up to about ten seconds; a null result leaves
					// coordinates unset and the upload still goes ahead.
					if ((loc = this.locationTracker.awaitLocation()) != null) {
						uploadInfo.coordinates = new double[]{loc.getLongitude(), loc.getLatitude()};
					} else {
						Logger.eLog("AcmeWx:ImgUpload", "Cannot get device location", this.getApplicationContext());
					}
				} else {
					uploadInfo.coordinates = new double[]{longitude, latitude};
				}
				doUploadTransaction(bucketId, uploadInfo, uri, builder);
				Intent notIntent = new Intent(this, LandingPageActivity.class);

				final Notification notification =  new NotificationCompat.Builder(getApplicationContext())
						.setContentTitle(getString(R.string.app_name))
						.setContentText(getString(R.string.uploadSuccess))
						.setChannelId(channelId)
						.setContentIntent(PendingIntent.getActivity(this, 0, notIntent, PendingIntent.FLAG_CANCEL_CURRENT))
						.setAutoCancel(true)
						.setSmallIcon(R.drawable.ic_cab_done_holo_dark)
						.build();
				notificationManager.notify(102, notification);
			} catch (IOException e) {
				Logger.eLog("AcmeWx:ImgUpload", "Failed to upload picture", e, this.getApplicationContext());
				showUploadFailedNotification();
			} catch (InterruptedException e) {
				Logger.eLog("AcmeWx:ImgUpload", "Interrupted during upload", e, this.getApplicationContext());
				showUploadFailedNotification();
			}
		} finally{
			// Runs for success, handled failures and any runtime exception, so the progress
			// notification never outlives the intent.
			stopForeground(true);
		}
	}

	private void showUploadFailedNotification(){
		Intent notIntent = new Intent(this, LandingPageActivity.class);
		// The landing page receives the failure string resource through this extra when the
		// notification is tapped.
		notIntent.putExtra("requestedPopupMessage", R.string.uploadFailed);
		final Notification notification =  new NotificationCompat.Builder(getApplicationContext())
				.setContentTitle(getString(R.string.app_name))
				.setContentText("Upload failed")
				.setChannelId(channelId)
				.setContentIntent(PendingIntent.getActivity(this, 0, notIntent, PendingIntent.FLAG_CANCEL_CURRENT))
				.setAutoCancel(true)
				.setSmallIcon(android.R.drawable.ic_delete)
				.build();

		notificationManager.notify(102, notification);
	}

	/**
	 * Opens the URI for reading, sends it with uploadInfo as request params to
	 * "ugc/upload/<bucketId>", and returns normally only when the reply carries an original URL or
	 * the server reported an invalid access key. Any other failure is thrown as an IOException.
	 */
	public void doUploadTransaction(final String bucketId, BaronTextProducts.UploadInfo uploadInfo, final Uri thisUri, final NotificationCompat.Builder builder) throws IOException {
		AssetFileDescriptor descriptor = this.getContentResolver().openAssetFileDescriptor(thisUri, "r");
		FileInputStream imageStream = descriptor.createInputStream();
		try {
			String requestUrl = "ugc/upload/" + bucketId;
			BaronWebConnector.Request request = new BaronWebConnector.Request(requestUrl);
			request.setServer(BaronWebConnector.TargetServer.UGC);
			request.setParams(uploadInfo);

			String contentType;
			String scheme = thisUri.getScheme();
			// Content URIs ask the resolver for their type, file URIs are judged by extension, and
			// any other scheme is sent as JPEG.
			if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
				contentType = this.getContentResolver().getType(thisUri);
			} else if (scheme.equals(ContentResolver.SCHEME_FILE)) {
				// For a path ending "/Photo.JPG" the lowercased extension "jpg" is looked up in
				// MimeTypeMap; a path with no dot, or an unknown extension, falls back to PNG.
				String path = thisUri.getPath().toLowerCase();
				int dotIndex = path.lastIndexOf('.');
				String extension = (dotIndex != -1) ? path.substring(dotIndex + 1) : null;
				contentType = extension != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) : null;
				if (contentType == null) {
					// Fall back to PNG
					contentType = "image/png";
				}
			} else {
				// Assume JPEG
				contentType = "image/jpeg";
			}
			request.setContentType(contentType);
			request.setStream(descriptor.createInputStream());
			request.setMethod(BaronWebConnector.Method.POST);
			request.setFailOnErrorCode(true);
			request.setProgressListener(new BaronWebConnector.ProgressListener() {
				int lastPercent = -1;

				@Override
				public void onFileUploadProgress(long uploadedBytes, long totalBytes) {
					// Scales bytes to the 0..20 range of the notification bar, e.g. 3,000,000 of
					// 10,000,000 bytes gives 6; re-posting only on a change caps updates at 21.
					int percent = (int) (uploadedBytes * 20 / totalBytes);
					if (percent != lastPercent) {
						lastPercent = percent;
						notificationManager.notify(101, builder.setProgress(20, percent, false).build());
					}
				}
			});
			BaronTextProducts.UploadResult result = webConnector.fetchJson(request, BaronTextProducts.UploadResult.class);
			// A response without the original URL is treated as invalid
			try {
				// Any missing link in result.object.content.original raises NullPointerException
				// here, which becomes an IOException so onHandleIntent shows the failure
				// notification.
				Logger.iLog("AcmeWx:ImgUpload", "Upload complete: " + result.object.content.original.url, this.getApplicationContext());
			} catch (NullPointerException e) {
				throw new IOException("Invalid response from server");
			}
		} catch (BaronWebConnector.RequestFailedException e) {
			// On an invalid access key the application resets the key and the method returns
			// without throwing.
			if (e.invalidAccessKey()) {
				application.resetAccessKey(e.getAccessKey());
				return;
			}
			throw new IOException("Upload request failed", e);

		} finally {
			imageStream.close();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Setup happens before any intent is handled, so the tracker is seeded with the current
		// device location and its listener is already receiving updates.
		application = SybeMexApplication.getInstance();
		deviceManager = BSDeviceManager.getInstance();
		webConnector = application.getBaronWebConnector();
		locationTracker = new LocationTracker(deviceManager.getValidAndUserEnabledDeviceLocation());
		deviceManager.addDeviceChangeListener(locationTracker.getListener());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removal works because getListener caches its instance, so the same object is passed to
		// add and remove.
		deviceManager.removeDeviceChangeListener(locationTracker.getListener());
	}

	/**
	 * Keeps the latest device location and lets the upload wait briefly for one of usable accuracy.
	 */
	LocationTracker locationTracker;

	/**
	 * The tracker instance is the monitor: awaitLocation holds it while waiting, and the listener
	 * takes it to call notifyAll.
	 */
	private final class LocationTracker {
		BSLocationModel location;
		private BSDeviceManagerListener listener;
		public LocationTracker(BSLocationModel location) {
			this.location = location;
		}

		public BSDeviceManagerListener getListener() {
			// Created once and reused, so registering and unregistering refer to the same listener
			// object.
			if ( listener == null ) {
				listener = new BSDeviceManagerListener() {
					@Override
					public void currentLocationGeocoded(BSDeviceLocationModel bsDeviceLocationModel, double v) {
						if ( bsDeviceLocationModel != null ) {
							// The new location is stored first, then notifyAll wakes awaitLocation
							// so it re-checks the loop condition against it.
							location = bsDeviceLocationModel;
							synchronized (LocationTracker.this) {
								LocationTracker.this.notifyAll();
							}
						}
					}
				};
			}
			return listener;
		}

		public synchronized Location awaitLocation() throws InterruptedException {
			long timeLimit = System.currentTimeMillis() + 10000;
			int waitTime = (int) (timeLimit - System.currentTimeMillis());
			// Keeps waiting while there is no location or its accuracy is worse than 1000 m, but
			// only while at least a second of the 10-second budget remains; e.g. woken at 9.4 s
			// with 600 ms left, it stops and returns whatever it has, possibly null or coarse.
			while ((location == null || location.hasAccuracy() && location.getAccuracy() > 1000) &&
					waitTime >= 1000) {
				wait(waitTime);
				waitTime = (int) (timeLimit - System.currentTimeMillis());
			}
			return location;
		}
	}
}
