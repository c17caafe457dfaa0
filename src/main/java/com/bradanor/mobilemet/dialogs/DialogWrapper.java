/*
 * Shows a DialogFragment either full screen, as an ordinary fragment hosted in this activity, or
 * as a normal floating dialog, chosen by the process-wide fullScreenPreferred flag. The wrapped
 * path passes the fragment class name and its argument Bundle in the Intent. The normal path
 * instantiates the fragment on the caller's own fragment manager. The fragment then finishes
 * through endDialog, which returns the result by the matching route: an activity result for the
 * wrapper, or a direct onActivityResult call on the target fragment.
 */
package com.bradanor.mobilemet.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.baynews9.baynews9plus.R;

public class DialogWrapper extends FragmentActivity {
	public interface WrappedDialog{
		void onWrapperExit();
	}
	/**
	 * Static, so one setting governs every later startDialog and startDialogForResult call in the
	 * process; it defaults to full screen.
	 */
	public static boolean fullScreenPreferred = true;

	/**
	 * The result reaches parent.onActivityResult with requestCode once endDialog sets the
	 * wrapper's result and finishes it. args must not be null, since onCreate writes into it.
	 */
	public static void startWrappedDialogForResult(Fragment parent, Bundle args, Class<? extends DialogFragment> dialogClass, int requestCode){
		FragmentActivity parentActivity = parent.getActivity();
		Intent intent = new Intent(parentActivity, DialogWrapper.class);
		intent.putExtra("args", args);
		intent.putExtra("fragmentName", dialogClass.getName());
		parent.startActivityForResult(intent, requestCode);
	}

	public static void startNormalDialogForResult(Fragment parent, Bundle args, Class<? extends DialogFragment> dialogClass, int requestCode, String tag){
		FragmentActivity parentActivity = parent.getActivity();
		FragmentManager fm = parentActivity.getSupportFragmentManager();
		DialogFragment dialogFragment = (DialogFragment)Fragment.instantiate(parentActivity, dialogClass.getName(), args);
		// endDialog later uses the target fragment and requestCode to deliver the result without
		// an activity round trip.
		dialogFragment.setTargetFragment(parent, requestCode);
		dialogFragment.show(fm, tag);
	}

	public static void startDialogForResult(Fragment parent, Bundle args, Class<? extends DialogFragment> dialogClass, int requestCode, String tag){
		if (fullScreenPreferred){
			startWrappedDialogForResult(parent, args, dialogClass, requestCode);
		}else{
			startNormalDialogForResult(parent, args, dialogClass, requestCode, tag);
		}
	}

	public static void startWrappedDialog(Fragment parent, Bundle args, Class<? extends DialogFragment> dialogClass){
		FragmentActivity parentActivity = parent.getActivity();
		Intent intent = new Intent(parentActivity, DialogWrapper.class);
		intent.putExtra("args", args);
		intent.putExtra("fragmentName", dialogClass.getName());
		parent.startActivity(intent);
	}

	public static void startNormalDialog(Fragment parent, Bundle args, Class<? extends DialogFragment> dialogClass, String tag){
		FragmentActivity parentActivity = parent.getActivity();
		FragmentManager fm = parentActivity.getSupportFragmentManager();
		DialogFragment dialogFragment = (DialogFragment)Fragment.instantiate(parentActivity, dialogClass.getName(), args);
		// No target fragment is set, so endDialog only dismisses this dialog.
		dialogFragment.show(fm, tag);
	}

	public static void startDialog(Fragment parent, Bundle args, Class<? extends DialogFragment> dialogClass, String tag){
		if (fullScreenPreferred){
			startWrappedDialog(parent, args, dialogClass);
		}else{
			startNormalDialog(parent, args, dialogClass, tag);
		}
	}

	public static void setFullScreenPreferred(boolean b){
		fullScreenPreferred = b;
	}

	/**
	 * Inside a DialogWrapper, the result becomes the activity result and the wrapper closes.
	 * Otherwise the target fragment, if any, gets onActivityResult with the original request code
	 * before the dialog is dismissed.
	 */
	public static void endDialog(DialogFragment fragment, int resultCode, Intent data){
		Activity activity = fragment.getActivity();

		if (activity instanceof DialogWrapper){
			activity.setResult(resultCode, data);
			activity.finish();
		}else{
			Fragment targetFrag = fragment.getTargetFragment();
			if (targetFrag != null){
				targetFrag.onActivityResult(fragment.getTargetRequestCode(), resultCode, data);
			}
			fragment.dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_frame);
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentByTag("wrapped_dialog");

		// After recreation the fragment manager has already restored the fragment under
		// "wrapped_dialog"; adding another would stack a duplicate.
		if (fragment != null)
			return; //fragment was restored

		Intent i = getIntent();
		Bundle args = i.getBundleExtra("args");
		// Tells the fragment it is shown full screen. The Bundle comes from the starter and
		// reaches the fragment as its arguments, and fragmentName must name a DialogFragment
		// subclass.
		args.putBoolean("fullScreen", true);
		String fragmentName = i.getStringExtra("fragmentName");
		fragment = (DialogFragment)Fragment.instantiate(this, fragmentName, args);
		FragmentTransaction transaction = fm.beginTransaction();
		// Added as a plain fragment in menu_frame rather than shown with show(), so it fills the
		// activity instead of floating.
		transaction.add(R.id.menu_frame, fragment, "wrapped_dialog");
		transaction.commit();
	}

	@Override
	public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentByTag("wrapped_dialog");
		// Gives the wrapped fragment a chance to act before the default back handling finishes the
		// wrapper.
		if (fragment instanceof WrappedDialog){
			((WrappedDialog)fragment).onWrapperExit();
		}
		super.onBackPressed();
	}
}
