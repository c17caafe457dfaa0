/*
 * Runs the form for sending a shared image with a name, email and description. onCreate accepts
 * only an ACTION_SEND intent with extras: it takes the image URI from EXTRA_STREAM, fills name and
 * email from the "UGC" preferences and starts an ImageLoadTask; any other intent shows an error
 * and finishes. Sending and leaving both go through confirmation dialog fragments. Location
 * updates are requested on each resume and stopped four seconds after each pause. The terms popup
 * is shown once, and that state survives recreation through saved state.
 */
package com.bradanor.mobilemet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.baynews9.baynews9plus.R;

import java.io.IOException;

public class UserContentSubmissionActivity extends SherlockFragmentActivity
{
	SybeMexApplication app;
	Uri mediaUri;
	SharedPreferences prefs;
	ImageView thumbnail;
	EditText nameInput, emailInput, descriptionInput;
	View progressOverlay;
	/**
	 * Created with the activity on the main thread, so the delayed stop posted in onPause runs on
	 * the main looper.
	 */
	private Handler handler = new Handler();
	boolean destroyed = false;
	/**
	 * Drives the title bar spinner in onResume; set to true when the image load starts.
	 */
	boolean uploading = false;
	/**
	 * Whether the terms popup has been shown; saved and restored so that recreation does not show
	 * it again.
	 */
	private boolean termsShown = false;

	@Override
	protected void onCreate(Bundle icicle)
	{
		this.app = SybeMexApplication.getInstance();
		super.onCreate(icicle);

		if (icicle != null)
			termsShown = icicle.getBoolean("showedTermsPopup", false);

		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle("Submit Content");
		ab.setLogo(R.drawable.ic_drawer);

		setContentView(R.layout.activity_ugc);
		thumbnail = (ImageView)findViewById(R.id.image_thumbnail);
		nameInput = (EditText)findViewById(R.id.edittext_name);
		emailInput = (EditText)findViewById(R.id.edittext_email);
		descriptionInput = (EditText)findViewById(R.id.edittext_description);
		progressOverlay = findViewById(R.id.progress_overlay);
		progressOverlay.setVisibility(View.INVISIBLE);

		TextView instructions = (TextView)findViewById(R.id.instructions);
		TextPageConfig textConfig = (TextPageConfig)SybeMexApplication.getInstance().config.getPage(SybeMexApplication.TabType.STD_UGC);
		// The instructions view is hidden when the page config is missing or its text is null or
		// empty.
		if (textConfig == null || textConfig.text == null || textConfig.text.isEmpty())
		{
			instructions.setVisibility(View.GONE);
		}
		else
			instructions.setText(textConfig.text);

		// Turning off horizontal scrolling and setting 50 lines makes the description wrap over
		// many lines.
		descriptionInput.setHorizontallyScrolling(false);
		descriptionInput.setLines(50);
		descriptionInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
			{
				// The keyboard's send key opens the same confirmation as the send menu item.
				// Returning true consumes every editor action, whether it is send or not.
				if (actionId == EditorInfo.IME_ACTION_SEND)
				{
					confirmSend();
				}

				return true;
			}
		});

		// Get intent and action
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		String action = intent.getAction();

		if (Intent.ACTION_SEND.equals(action) && extras != null)
		{
			// FIXME FIXME FIXME CAST BUG RISK
			mediaUri = (Uri)extras.get(Intent.EXTRA_STREAM);
			// prefs is only assigned on this path, and ConfirmSendDialog writes through it; the
			// other path finishes at once.
			prefs = getSharedPreferences("UGC", Context.MODE_PRIVATE);
			String name = prefs.getString("name", "");
			String email = prefs.getString("email", "");
			nameInput.setText(name);
			emailInput.setText(email);

			// Set before the load starts, so onResume, which follows onCreate, shows the progress
			// spinner.
			uploading = true;
			ImageLoadTask imageTask = new ImageLoadTask(this, (byte) 0);
			imageTask.execute(mediaUri);
		}
		else
		{
			Log.e("BaronWx:UGCForm", "Invalid request format", null);
			Toast.makeText(this, "Error: " + "Invalid request format", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		setProgressBarIndeterminateVisibility(uploading);
		app.requestLocationUpdates(SybeMexApplication.UpdateRequestSource.UGC);

		// Shown on the first resume only; termsShown is set right after, so later resumes skip it.
		if (!termsShown)
		{
			AcceptTermsPopupDialog.showPopup(this, getSupportFragmentManager());
			termsShown = true;
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Wait 4 seconds before shutting down location listeners.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// Runs after onDestroy too, as each onResume's request needs its stop.
				app.stopLocationUpdates(SybeMexApplication.UpdateRequestSource.UGC);
			}
		}, 4000);
	}

	@Override
	protected void onSaveInstanceState(Bundle b)
	{
		super.onSaveInstanceState(b);
		b.putBoolean("showedTermsPopup", termsShown);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		destroyed = true;
	}

	/**
	 * Returns true for every item, so none is passed on. The up button asks for confirmation
	 * instead of navigating.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				confirmExit();
				break;
			case R.id.menu_ugc_send:
				confirmSend();
				break;
		}

		return true;
	}

	/**
	 * Decodes the image behind a content URI with the given options. The descriptor is closed in
	 * finally, even when decoding throws.
	 */
	static Bitmap decodeUri(ContentResolver cr, Uri u, BitmapFactory.Options opts) throws IOException
	{
		AssetFileDescriptor fd = cr.openAssetFileDescriptor(u, "r");
		try
		{
			return BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, opts);
		}
		finally
		{
			fd.close();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.ugc, menu);
		return true;
	}

	/**
	 * Hides the soft keyboard opened from the description field, then shows the send confirmation
	 * under the tag "confirm_send".
	 */
	final void confirmSend()
	{
		InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(descriptionInput.getWindowToken(), 0);

		DialogFragment newFragment = new ConfirmSendDialog();
		newFragment.show(getSupportFragmentManager(), "confirm_send");
	}

	private void confirmExit()
	{
		DialogFragment newFragment = new ConfirmExitDialog();
		newFragment.show(getSupportFragmentManager(), "confirm_exit");
	}

	// Presents a confirm dialog box if a back press was performed by the user.
	@Override
	public void onBackPressed()
	{
		confirmExit();
	}

	/**
	 * Public and static with a public no-argument constructor, as the fragment manager needs in
	 * order to recreate it.
	 */
	public static class ConfirmSendDialog extends SherlockDialogFragment
	{
		public ConfirmSendDialog()
		{
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			return new AlertDialog.Builder(getActivity())
					.setTitle(R.string.app_name)
					.setMessage(R.string.ugc_confirm)
					.setPositiveButton(R.string.ugc_confirm_send_button,
							new DialogInterface.OnClickListener()
					{
						@Override
						public final void onClick(DialogInterface dialog, int which)
						{
							// Reads the fields from the host activity at click time, so what is
							// sent is whatever the form holds then.
							UserContentSubmissionActivity activity = (UserContentSubmissionActivity)getActivity();
							String name = activity.nameInput.getText().toString();
							String email = activity.emailInput.getText().toString();
							String description = activity.descriptionInput.getText().toString();

							// The upload runs in ImageUploadService with the URI, the three fields
							// and the bucket name from resources; the activity only starts it.
							Intent ugcIntent = new Intent(activity, ImageUploadService.class);
							ugcIntent.putExtra("uri", activity.mediaUri);
							ugcIntent.putExtra("name", name);
							ugcIntent.putExtra("email", email);
							ugcIntent.putExtra("desc", description);
							ugcIntent.putExtra("bucket",
									activity.getString(R.string.google_cloud_bucket));
							activity.startService(ugcIntent);
							Toast.makeText(activity, R.string.ugc_submission_thanks, Toast.LENGTH_SHORT).show();

							// Save the email and name values for use next time.
							SharedPreferences.Editor editor = activity.prefs.edit();
							editor.putString("name", name);
							editor.putString("email", email);
							// commit writes synchronously, before the activity finishes.
							editor.commit();

							// Finishing the activity ends the form, and dismiss then closes this
							// dialog.
							activity.finish();
							dismiss();
						}
					})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dismiss();
						}
					})
					.create();
		}
	}

	/**
	 * Confirms leaving the form: the exit button finishes the activity without sending, and cancel
	 * only dismisses the dialog.
	 */
	public static class ConfirmExitDialog extends SherlockDialogFragment
	{
		public ConfirmExitDialog()
		{
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			return new AlertDialog.Builder(getActivity())
					.setTitle(R.string.app_name)
					.setMessage(R.string.ugc_confirm_nosave_msg)
					.setPositiveButton(R.string.ugc_confirm_nosave_exit_button,
							new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							getActivity().finish();
						}
					})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dismiss();
						}
					})
					.create();
		}
	}
}
