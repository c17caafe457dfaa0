/*
 * Shows a terms-of-service prompt that the user must accept to keep the host activity open.
 * Pressing OK stores "termsAccepted" in the "settings" preferences and dismisses; any other
 * dismissal finishes the host activity. The accepted field links the OK handler to onDismiss, and
 * showIfNeeded checks the stored flag before showing.
 */
package com.bradanor.mobilemet.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baynews9.baynews9plus.R;

public class AcceptTermsPopupDialog extends DialogFragment {
	private boolean accepted = false;

	public Dialog onCreateDialog(Bundle b) {
		Dialog dialog = new Dialog(getActivity(), R.style.BaronWxDialogTheme);
		dialog.setTitle(R.string.app_name);
		// Touches outside the dialog don't close it. Back still cancels it, which reaches
		// onDismiss and closes the activity.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public void onDismiss(DialogInterface dialogInterface) {
		super.onDismiss(dialogInterface);

		// A configuration change also dismisses the dialog, so the activity is only finished when
		// it isn't being recreated; the restored fragment then shows the prompt again.
		if (!accepted) {
			Activity activity = getActivity();
			if (activity != null && !activity.isChangingConfigurations())
				activity.finish();
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.accept_terms_dialog, container, false);
		TextView tv = rootView.findViewById(R.id.message);
		// The link target is the termsAndConditions string resource; LinkMovementMethod below
		// makes the anchor tappable.
		String htmlCopy = String.format("By using this app, you agree to our <a href=\"%s\">Terms of Service</a>", getString(R.string.termsAndConditions));
		tv.setText(Html.fromHtml(htmlCopy));
		tv.setMovementMethod(LinkMovementMethod.getInstance());

		Button okButton = rootView.findViewById(R.id.okButton);

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Set before dismiss() so the onDismiss that follows sees the acceptance and
				// leaves the activity running. commit writes the preference before returning.
				accepted = true;
				SharedPreferences prefs = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean("termsAccepted", true);
				edit.commit();
				dismiss();
			}
		});
		return rootView;
	}

	/**
	 * Shows the prompt only while "termsAccepted" is absent or false, and not a second time over
	 * one that a recreated activity restored.
	 */
	public static void showIfNeeded(Context context, FragmentManager fm) {
		SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		if (!prefs.getBoolean("termsAccepted", false) && fm.findFragmentByTag("accept_terms") == null) {
			DialogFragment fragment = new AcceptTermsPopupDialog();
			fragment.show(fm, "accept_terms");
		}
	}
}
