/*
 * Shows a form for sharing an image into the app. It accepts only an ACTION_SEND intent, prefills
 * name and email from the "UGC" preferences, and decodes a downsampled thumbnail on a background
 * AsyncTask. Sending goes through a confirmation DialogFragment. That dialog reads the form
 * fields, takes GPS coordinates from the image's EXIF data when it can, and hands everything to
 * ImageUploadService before saving name and email for next time. Leaving through Up or Back goes
 * through a discard confirmation instead. The destroyed and thumbnailLoading flags keep the
 * background loader and onResume in step with the activity's lifecycle.
 */
package com.bradanor.mobilemet.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.media.ExifInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.dialogs.AcceptTermsPopupDialog;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.config.models.pages.UGCPageModel;
import com.bradanor.mobilemet.services.ImageUploadService;
import com.sybemex.forecastsdk.utils.Logger;
import com.baynews9.baynews9plus.R;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The screen that users can submit content from.
 */
@SuppressWarnings("Annotator")
public class UserContentSubmissionActivity extends AppCompatActivity{
    private SybeMexApplication app;
    private EditText nameField;
    private EditText emailField;
    private EditText descriptionField;
    private ImageView thumbnail;
    private View thumbnailContainer;

    /**
     * Assigned only on the ACTION_SEND path in onCreate, because every other path finishes the
     * activity; the send dialog reads it to save name and email.
     */
    private SharedPreferences prefs;
    /**
     * URI of the shared image from EXTRA_STREAM, used both to decode the thumbnail and as the
     * upload payload.
     */
    private Uri imageUri;
    private Handler handler = new Handler();
    /**
     * Set in onDestroy so that ThumbnailLoader's onPostExecute, which can run after the activity
     * is gone, skips touching views.
     */
    private boolean destroyed = false;
    /**
     * True while ThumbnailLoader is running; onResume reapplies it to the progress indicator, so a
     * resumed screen still shows loading.
     */
    private boolean thumbnailLoading = false;
    /**
     * Saved in onSaveInstanceState and restored in onCreate, so recreating the activity on
     * rotation does not request the terms popup again.
     */
    private boolean termsPopupShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        app = SybeMexApplication.getInstance();
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            this.termsPopupShown = savedInstanceState.getBoolean("showedTermsPopup", false);
        }

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Submit Content");
        actionBar.setLogo(R.drawable.logo);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setIcon(R.drawable.logo);

        setContentView(R.layout.ugc_submission_form);

        this.thumbnail = (ImageView)findViewById(R.id.imageThumbnail);
        this.nameField = (EditText)findViewById(R.id.name);
        this.emailField = (EditText)findViewById(R.id.email);
        this.descriptionField = (EditText)findViewById(R.id.description);
        this.thumbnailContainer = findViewById(R.id.imageThumbnailContainer);
        this.thumbnailContainer.setVisibility(View.INVISIBLE);

        final TextView infoTextView = (TextView)findViewById(R.id.infoText);
        // Optional info text comes from the STD_UGC page config; missing, null or empty info hides
        // the view with GONE rather than leaving a blank gap.
        final UGCPageModel ugcPageModel = (UGCPageModel) SybeMexApplication.getInstance().config.getPageByType(TabController.TabType.STD_UGC);
        if (ugcPageModel != null && ugcPageModel.info != null && !ugcPageModel.info.isEmpty()) {
            infoTextView.setText(ugcPageModel.info);
        }
        else {
            infoTextView.setVisibility(View.GONE);
        }

        descriptionField.setHorizontallyScrolling(false);
        descriptionField.setLines(50);

        // The keyboard's send action works as a shortcut for the menu's send item; other actions
        // return false so default editor handling continues.
        descriptionField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView view, final int actionId, final KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEND){
                    showSendConfirmation();
                    return true;
                }

                return false;
            }
        });

        final Intent intent = getIntent();
        final Bundle extras = intent.getExtras();

        // Only a share intent with extras is accepted; anything else logs, shows a toast and
        // finishes, so prefs and imageUri are assigned only on this path.
        if (Intent.ACTION_SEND.equals(intent.getAction()) && extras != null){
            this.imageUri = (Uri)extras.get(Intent.EXTRA_STREAM);

            // The name and email stored on the last submission prefill the form.
            this.prefs = getSharedPreferences("UGC", Context.MODE_PRIVATE);

            final String name = prefs.getString("name", "");
            final String email = prefs.getString("email", "");

            nameField.setText(name);
            emailField.setText(email);

            // Set before the loader starts so the onResume that follows onCreate shows the
            // progress indicator.
            this.thumbnailLoading = true;

            new ThumbnailLoader().execute(this.imageUri);
        }
        else {
            final String message = "Invalid request format";
            Logger.eLog("BaronWx:UGCForm", message, this.getApplicationContext());
            Toast.makeText(this, "Error: " + message, Toast.LENGTH_LONG).show();

            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        setProgressBarIndeterminateVisibility(thumbnailLoading);

        // Requests the terms popup once per form session; AcceptTermsPopupDialog.showIfNeeded
        // decides whether it actually appears.
        if (!this.termsPopupShown) {
            AcceptTermsPopupDialog.showIfNeeded(this, getSupportFragmentManager());
            this.termsPopupShown = true;
        }

        Util.logPageView(getApplicationContext(), this);
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("showedTermsPopup", termsPopupShown);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();

        this.destroyed = true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:{
                showExitConfirmation();
                break;
            }
            case R.id.send:{
                showSendConfirmation();
                break;
            }
        }

        // Returns true for every item, so items other than home and send are also reported as
        // handled.
        return true;
    }

    /**
     * Opens the URI read-only through the content resolver, decodes from its file descriptor, and
     * closes the descriptor in finally whether decoding succeeds or throws. With
     * inJustDecodeBounds set, the returned bitmap is null and only the out fields of options are
     * filled.
     */
    private static Bitmap decodeBitmap(final ContentResolver contentResolver, final Uri uri, final BitmapFactory.Options options) throws FileNotFoundException, IOException {
        final AssetFileDescriptor fileDescriptor = contentResolver.openAssetFileDescriptor(uri, "r");

        try{
            final FileDescriptor fd = fileDescriptor.getFileDescriptor();

            return BitmapFactory.decodeFileDescriptor(fd, null, options);
        }
        finally{
            fileDescriptor.close();
        }
    }

    private final class ThumbnailLoader extends AsyncTask<Uri, Void, Bitmap> {
        ContentResolver contentResolver;

        @Override
        protected void onPreExecute(){
            super.onPreExecute();

            // The resolver is obtained on the UI thread in onPreExecute and then reused by both
            // decode passes in the background.
            this.contentResolver = getContentResolver();
        }

        private Bitmap loadThumbnail(final Uri... uris) {
            try {
                final Uri uri = uris[0];

                final BitmapFactory.Options options = new BitmapFactory.Options();

                // The first pass reads only the image dimensions without allocating pixels.
                options.inJustDecodeBounds = true;

                decodeBitmap(this.contentResolver, uri, options);

                final Resources resources = getResources();
                final int thumbnailDimension = resources.getDimensionPixelSize(R.dimen.ugc_thumbnail_height);
                // Example: a 3000 px tall image with a 150 px thumbnail height gives 3000 / 150 =
                // 20, and the decoder uses a power of two no larger than that, 16, for a height of
                // about 188 px. An image shorter than the thumbnail gives 0, which decodes at full
                // size.
                final int sampleSize = options.outHeight / thumbnailDimension;

                options.inJustDecodeBounds = false;
                options.inSampleSize = sampleSize;
                options.inPurgeable = true;

                return decodeBitmap(this.contentResolver, uri, options);
            } catch (final IOException e) {
                return null;
            }
        }

        @Override
        protected Bitmap doInBackground(final Uri... uris) {
            return loadThumbnail(uris);
        }

        @Override
        protected void onPostExecute(final Bitmap bitmap) {
            super.onPostExecute(bitmap);

            thumbnailLoading = false;

            // Views are updated only while the activity is alive; the loading flag is cleared
            // either way.
            if (!destroyed) {
                if (bitmap == null)
                    Toast.makeText(UserContentSubmissionActivity.this, "Could not load thumbnail", Toast.LENGTH_LONG).show();
                else {
                    thumbnail.setImageBitmap(bitmap);
                    thumbnailContainer.setVisibility(View.VISIBLE);
                }

                setProgressBarIndeterminateVisibility(false);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.ugc_options, menu);
        return true;
    }

    private void showSendConfirmation() {
        final InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Closes the soft keyboard opened for the description before the dialog is shown.
        inputManager.hideSoftInputFromWindow(descriptionField.getWindowToken(), 0);

        ConfirmSendDialog dialog = new ConfirmSendDialog();
        dialog.show(getSupportFragmentManager(), "confirm_send");
    }

    /**
     * Static and public so the fragment manager can recreate it; it reaches the form through
     * getActivity() instead of holding a reference to the activity.
     */
    public static class ConfirmSendDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(this.getActivity())
            .setTitle(R.string.submitContent)
            .setMessage(R.string.confirmSend)
            .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    UserContentSubmissionActivity activity = (UserContentSubmissionActivity)getActivity();
                    final String name = activity.nameField.getText().toString();
                    final String email = activity.emailField.getText().toString();
                    final String description = activity.descriptionField.getText().toString();

                    // Coordinates stay at 0.0, 0.0 and are sent as such when the image has no EXIF
                    // location, the stream can't be read, or the device is older than KitKat.
                    double latitude = 0.0;
                    double longitude = 0.0;

                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                        try(final InputStream inputStream = activity.getApplicationContext().getContentResolver().openInputStream(activity.imageUri)){
                            final ExifInterface exifInterface = new ExifInterface(inputStream);

                            // getLatLong returns latitude at index 0 and longitude at index 1, or
                            // null when the tags are absent.
                            if(exifInterface.getLatLong() != null){
                                latitude = exifInterface.getLatLong()[0];
                                longitude = exifInterface.getLatLong()[1];
                            }
                        }
                        catch (final IOException e){
                            e.printStackTrace();
                        }
                    }

                    final Intent uploadIntent = new Intent(activity, ImageUploadService.class);

                    uploadIntent.putExtra("uri", activity.imageUri);
                    uploadIntent.putExtra("name", name);
                    uploadIntent.putExtra("email", email);
                    uploadIntent.putExtra("desc", description);
                    uploadIntent.putExtra("bucket", activity.getString(R.string.ugcBucket));
                    uploadIntent.putExtra("latitude", latitude);
                    uploadIntent.putExtra("longitude", longitude);

                    activity.startService(uploadIntent);
                    Toast.makeText(activity, R.string.thankYouForYourSubmission, Toast.LENGTH_SHORT).show();

                    // Saving name and email here is what prefills the form on the next share;
                    // commit writes synchronously before the activity finishes.
                    final SharedPreferences.Editor prefsEditor = activity.prefs.edit();

                    prefsEditor.putString("name", name);
                    prefsEditor.putString("email", email);

                    prefsEditor.commit();

                    activity.finish();
                    dismiss();
                }
            })
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dismiss();
                }
            })
            .create();
        }
    }

    private void showExitConfirmation() {
        ConfirmExitDialog dialog = new ConfirmExitDialog();
        dialog.show(getSupportFragmentManager(), "confirm_exit");
    }

    /**
     * Confirms discarding the form: Discard finishes the host activity, while Cancel only closes
     * the dialog and leaves the form as it was.
     */
    public static class ConfirmExitDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            return new AlertDialog.Builder(this.getActivity())
            .setTitle(R.string.submitContent)
            .setMessage(R.string.confirmDiscard)
            .setPositiveButton(R.string.discard, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    getActivity().finish();
                    dismiss();
                }
            })
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dismiss();
                }
            })
            .create();
        }
    }

    /**
     * Back goes through the same discard confirmation as the Up button, so Back never closes the
     * form without the user agreeing.
     */
    @Override
    public void onBackPressed() {
        showExitConfirmation();
    }
}
