/*
 * Popup that lets the user submit a weather photo, either by taking a new picture with the camera
 * app or by picking one from the gallery. It then hands the image to UserContentSubmissionActivity
 * and closes. The camera path creates a file in a public Pictures subfolder and passes its URI as
 * the capture output. The file reference is kept across recreation through the saved instance
 * state and read back when the result arrives. Instructions come from the configured user content
 * page and are hidden when empty.
 */
package com.bradanor.mobilemet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baynews9.baynews9plus.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SubmitContentPopup extends Activity {
	
	private SybeMexApplication app;
	/**
	 * Locale.US keeps the timestamp format independent of the device locale.
	 */
	final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);

	/**
	 * Target of the pending camera capture; restored in onCreate so it survives the activity being
	 * recreated while the camera app runs.
	 */
	File photoFile = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		app = SybeMexApplication.getInstance();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.submit_content_popup);
		if(savedInstanceState != null)
			photoFile = (File) savedInstanceState.getSerializable("currentPhotoPath");
		TextView instr = (TextView) findViewById(R.id.instructions2);
		UgcPage ugc = (UgcPage) SybeMexApplication.getInstance().config.findPageByType(SybeMexApplication$TabType.STD_UGC);
		// Missing or empty instructions hide the text view instead of leaving a blank line.
		if(ugc != null && ugc.instructions != null && !ugc.instructions.isEmpty()) {
			instr.setText(ugc.instructions);
		} else
			instr.setVisibility(View.GONE);
		findViewById(R.id.cameraButton2).setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				try {
					dispatchTakePictureIntent();
				} catch (IOException e) {
					Log.e("BaronWx:UGC", "Failed to start camera app", e);
					// A failure to create the image file is reported with a toast, and the popup
					// stays open.
					Toast.makeText(SubmitContentPopup.this, "Failed to start camera app!", Toast.LENGTH_LONG).show();
				}
			}
		});
		findViewById(R.id.galleryButton2).setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				dispatchPickPictureIntent();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	void dispatchTakePictureIntent() throws IOException {
	    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    
	    String imageFileName = "mobilemet" + timestampFormat.format(new Date()) + "_";
	    File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
	    storageDir = new File(storageDir, "Weather Images");
	    // mkdir creates only the Weather Images level; if the folder is still missing,
	    // createTempFile throws the IOException that the click handler turns into a toast.
	    if(!storageDir.isDirectory())
	    	storageDir.mkdir();
	    
	    // createTempFile inserts random characters between the timestamped prefix and the .jpeg
	    // suffix, so captures within the same second get distinct files.
	    photoFile = File.createTempFile(imageFileName, ".jpeg", storageDir);
	    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
	    // Request code 101 marks camera results and 102 gallery results in onActivityResult.
	    startActivityForResult(takePictureIntent, 101);
	}
	
	void dispatchPickPictureIntent() {
	    Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK);
	    pickPhotoIntent.setType("image/*");
	    startActivityForResult(pickPhotoIntent, 102);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 101:
				if(resultCode == RESULT_OK) {
					File photoFile = this.photoFile;
					Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				    Uri contentUri = Uri.fromFile(photoFile);
				    mediaScanIntent.setData(contentUri);
				    // The scan broadcast adds the new photo to the media store so galleries can
				    // list it.
				    sendBroadcast(mediaScanIntent);
				    Intent intent = new Intent(this, UserContentSubmissionActivity.class);
				    intent.setAction(Intent.ACTION_SEND);
				    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(this.photoFile));
				    startActivity(intent);
				}
				// The popup closes whether the capture succeeded or was cancelled.
				finish();
				break;
			case 102:
				if(resultCode == RESULT_OK) {
					// The gallery returns the chosen image as a URI, which is passed on unchanged.
					Uri selectedImage = data.getData();
				    Intent intent = new Intent(this, UserContentSubmissionActivity.class);
				    intent.setAction(Intent.ACTION_SEND);
				    intent.putExtra(Intent.EXTRA_STREAM, selectedImage);
				    startActivity(intent);
				}
				finish();
				break;
		}			
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under currentPhotoPath and read back in onCreate.
		outState.putSerializable("currentPhotoPath", photoFile);
	}
}
