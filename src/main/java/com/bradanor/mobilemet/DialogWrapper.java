/*
 * Shows a DialogFragment either inside this full-screen host activity or as an ordinary dialog,
 * chosen by the static fullScreenPreferred flag, and routes its result back to the calling
 * fragment. The hosted path passes the fragment class name and arguments through the intent, and
 * onCreate instantiates the fragment with fullScreen set to true. endDialog closes either kind: a
 * hosted dialog sets the activity result and finishes, so the caller's onActivityResult receives
 * it, while a normal dialog calls its target fragment's onActivityResult directly and then
 * dismisses itself.
 */
package com.bradanor.mobilemet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class DialogWrapper extends SherlockFragmentActivity {
    /**
     * Shared by every caller; each later start call follows the last value set.
     */
    public static boolean fullScreenPreferred = true;

    public static void startWrappedDialogForResult(final Fragment fragment, final Bundle args,
                    final Class<? extends DialogFragment> fragmentType, final int requestCode) {
        final Context context = fragment.getActivity();
        final Intent i = new Intent(context, DialogWrapper.class);
        i.putExtra("args", args);
        i.putExtra("fragmentName", fragmentType.getName());
        fragment.startActivityForResult(i, requestCode);
    }
    
    
    public static void startNormalDialogForResult(final Fragment fragment, final Bundle args,
            final Class<? extends DialogFragment> fragmentType, final int requestCode, final String tag) {
        final FragmentActivity activity = fragment.getActivity();
        final FragmentManager fm = activity.getSupportFragmentManager();
        final DialogFragment dialog = (DialogFragment)DialogFragment.instantiate(activity,
                fragmentType.getName(), args);
        // The target fragment and request code are what endDialog later uses to deliver the
        // result.
        dialog.setTargetFragment(fragment, requestCode);
        dialog.show(fm,  tag);
    }
    
    
    public static void startDialogForResult(final Fragment fragment, final Bundle args,
            final Class<? extends DialogFragment> fragmentType, final int requestCode, final String tag) {
        if (fullScreenPreferred) {
            startWrappedDialogForResult(fragment, args, fragmentType, requestCode);
        } else {
            startNormalDialogForResult(fragment, args, fragmentType, requestCode, tag);
        }
    }
    
    
    public static void startWrappedDialog(final Fragment fragment, final Bundle args,
            final Class<? extends DialogFragment> fragmentType) {
        final FragmentActivity activity = fragment.getActivity();
        final Intent i = new Intent(activity, DialogWrapper.class);
        i.putExtra("args", args);
        i.putExtra("fragmentName", fragmentType.getName());
        fragment.startActivity(i);
    }

    /**
     * No target fragment is set here, so endDialog delivers no result and only dismisses the
     * dialog.
     */
    public static void startNormalDialog(final Fragment fragment, final Bundle args,
            final Class<? extends DialogFragment> fragmentType, final String tag) {
        final FragmentActivity activity = fragment.getActivity();
        final FragmentManager fm = activity.getSupportFragmentManager();
        final DialogFragment dialog = (DialogFragment)DialogFragment.instantiate(activity,
                fragmentType.getName(), args);
        dialog.show(fm,  tag);
    }

    
    public static void startDialog(final Fragment fragment, final Bundle args,
            final Class<? extends DialogFragment> fragmentType, final String tag) {
        if (fullScreenPreferred) {
            startWrappedDialog(fragment, args, fragmentType);
        } else {
            startNormalDialog(fragment, args, fragmentType, tag);
        }
    }

    public static void setFullScreenPreferred(boolean preferred) {
        fullScreenPreferred = preferred;
    }

    public static void endDialog(DialogFragment dialog, int resultCode, Intent data) {
        final Activity activity = dialog.getActivity();
        // A hosted dialog hands its result out through the activity result, which reaches the
        // fragment that called startActivityForResult with its request code.
        if (activity instanceof DialogWrapper) {
            activity.setResult(resultCode, data);
            activity.finish();
            return;
        }

        final Fragment target = dialog.getTargetFragment();
        if (target != null) {
            target.onActivityResult(dialog.getTargetRequestCode(), resultCode, data);
        }
        dialog.dismiss();
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.dialog_wrapper);

        final FragmentManager fm = getSupportFragmentManager();

        // After recreation the fragment manager restores the hosted fragment under this tag, so a
        // new one is created only on first start; adding again would stack two copies.
        Fragment f = fm.findFragmentByTag("wrapped_dialog");
        if (f == null) {
            final Intent i = getIntent();
            final Bundle argsBundle = i.getBundleExtra("args");
            argsBundle.putBoolean("fullScreen", true);
            final DialogFragment dialogFragment = (DialogFragment)DialogFragment.instantiate(this,
                    i.getStringExtra("fragmentName"), argsBundle);
            final FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.dialogFragmentContainer, dialogFragment, "wrapped_dialog");
            ft.commit();
        }
    }

    @Override
    public void onBackPressed() {
        final FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag("wrapped_dialog");
        // Lets a hosted dialog that implements DialogWrapper$WrappedDialog react before the
        // default back handling runs.
        if (f instanceof DialogWrapper$WrappedDialog) {
            ((DialogWrapper$WrappedDialog)f).onWrapperExit();
        }
        super.onBackPressed();
    }
}
