/*
 * Lets the user pick the note bar temperature mode from a single-choice list. Choosing an item
 * saves its index through the application, notifies the optional delegate and closes the dialog.
 */
package com.bradanor.mobilemet.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.baynews9.baynews9plus.R;

public class NoteBarPrefsDialog extends DialogFragment {
	private SybeMexApplication app;

	public DialogDelegate delegate;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs before onCreateDialog, so app is set when the builder reads the current
		// mode.
		app = SybeMexApplication.getInstance();
	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
			builder.setTitle(R.string.noteBarTemp);
			// The stored mode index marks the checked item, so modes are positions in
			// R.array.noteBarTempOptions. A null delegate just skips the callback.
			builder.setSingleChoiceItems(R.array.noteBarTempOptions, this.app.getNoteBarTempMode(), new DialogInterface.OnClickListener() {
				public final void onClick(DialogInterface dialog, int which) {
					app.setNoteBarTempMode(which);
					if (delegate != null){
						delegate.dialogClosed();
					}
					getDialog().dismiss();
				}
			});

			Dialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			return dialog;
	}
}
