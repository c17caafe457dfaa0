/*
 * Offers two ways to submit a weather picture: take a new photo with the camera app or pick an
 * existing image. Either route ends by starting UserContentSubmissionActivity with ACTION_SEND and
 * the image Uri in EXTRA_STREAM, then finishing; a cancelled pick or capture just finishes. The
 * camera path writes to a file created here, kept in photoFile and saved across recreation so
 * onActivityResult can find it. Write access to external storage is requested at start on API 23
 * and later, and again before taking a photo; denying it closes the activity.
 */
package com.bradanor.mobilemet.dialogs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.activities.UserContentSubmissionActivity;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.config.models.pages.UGCPageModel;
import com.baynews9.baynews9plus.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SubmitContentPopup extends Activity {
    private SybeMexApplication app;

    /**
     * Locale.US keeps the timestamp in ASCII digits on any device locale. The pattern yields 8
     * date digits, an underscore and 6 time digits.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
    /**
     * Target file of the camera capture. It is set just before the camera launches and restored
     * from "currentPhotoPath" if the activity is recreated meanwhile.
     */
    private File photoFile = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        app = SybeMexApplication.getInstance();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ugc_options);

        // Below API 23 the permission is granted at install, so no runtime request is made there.
        if (Build.VERSION.SDK_INT >= 23 && !hasStoragePermission()){
            requestStoragePermission();
        }

        if (savedInstanceState != null) {
            photoFile = (File) savedInstanceState.getSerializable("currentPhotoPath");
        }

        TextView tv = findViewById(R.id.infoText);
        // The info text comes from the STD_UGC page config; with no such page or empty info, the
        // view is hidden.
        UGCPageModel model = (UGCPageModel) SybeMexApplication.getInstance().config.getPageByType(TabController.TabType.STD_UGC);
        if (model != null && model.info != null && !model.info.isEmpty()){
            tv.setText(model.info);
        }else{
            tv.setVisibility(View.GONE);
        }

        findViewById(R.id.takePicture).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Checked again at tap time because the startup request may have been dismissed.
                // This tap only asks, so the user must tap again after granting.
                if (!hasStoragePermission()){
                    requestStoragePermission();
                    return;
                }
                try {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // createTempFile appends a unique number and ".jpeg" to this "mobilemet" +
                    // timestamp + "_" prefix, so two photos taken in the same second still get
                    // distinct names.
                    String timeStamp = "mobilemet" + dateFormat.format(new Date()) + "_";
                    File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    File subdir = new File(storageDir, "Weather Images");
                    // If the folder still doesn't exist, createTempFile throws IOException, which
                    // the catch below reports with a toast.
                    if (!subdir.isDirectory()) {
                        subdir.mkdir();
                    }
                    File photodir = File.createTempFile(timeStamp, ".jpeg", subdir);
                    photoFile = photodir;
                    // Above API 19 the camera app gets a content Uri from the FileProvider
                    // authority; older versions get a plain file Uri. Either way the photo lands
                    // in photodir, which onActivityResult reads through photoFile.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, (Build.VERSION.SDK_INT > 19) ? FileProvider.getUriForFile(getApplicationContext(), "com.baynews9.baynews9plus.provider", photodir) : Uri.fromFile(photodir));
                    startActivityForResult(takePictureIntent, 101);
                } catch (IOException e) {
                    Log.e("BaronWx:UGC", "Failed to start camera app", e);
                    Toast.makeText(SubmitContentPopup.this, "Failed to start camera app!", Toast.LENGTH_LONG).show();
                }
            }
        });
        findViewById(R.id.sendPicture).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, 102);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Util.logPageView(this.getApplicationContext(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private boolean hasStoragePermission(){
        return ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Shows an explanatory toast only when the system says a rationale is due, then asks anyway.
     * The answer arrives in onRequestPermissionsResult under code 101.
     */
    private void requestStoragePermission(){
        if (ActivityCompat.shouldShowRequestPermissionRationale(SubmitContentPopup.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            Toast.makeText(SubmitContentPopup.this,"Write External Storage permission allows this app to store images so they may be submitted. Please allow this permission in App Settings.",Toast.LENGTH_LONG).show();
        }
        ActivityCompat.requestPermissions(SubmitContentPopup.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101 );
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 101 here is the permission request. The camera also uses 101, but its answer
        // arrives through onActivityResult, so they don't collide. A denial or an empty result
        // array finishes the activity.
        if (requestCode==101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e("value", "Permission Granted, Now you can use local drive .");
            } else {
                finish();
                Log.e("value", "Permission Denied, You cannot use local drive .");
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        switch(requestCode){
            case 101:
                // Asks the media scanner to index the new file so it shows up in galleries, then
                // hands its Uri to the submission screen. The activity finishes whatever the
                // result code.
                if (resultCode == RESULT_OK) {
                    File file = this.photoFile;
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(file);
                    intent.setData(contentUri);
                    this.sendBroadcast(intent);
                    Intent submitIntent = new Intent(this, UserContentSubmissionActivity.class);
                    submitIntent.setAction(Intent.ACTION_SEND);
                    submitIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(this.photoFile));
                    startActivity(submitIntent);
                }
                finish();
                break;
            case 102:
                if (resultCode == RESULT_OK) {
                    // The picker's content Uri is passed on unchanged.
                    Uri data = resultData.getData();

                    Intent submitIntent = new Intent(this, UserContentSubmissionActivity.class);
                    submitIntent.setAction(Intent.ACTION_SEND);
                    submitIntent.putExtra(Intent.EXTRA_STREAM, data);
                    startActivity(submitIntent);
                }
                finish();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, resultData);
    }

    /**
     * Keeps the pending photo's File, which is Serializable, so a recreated activity still knows
     * where the camera wrote.
     */
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putSerializable("currentPhotoPath", this.photoFile);
    }
}
