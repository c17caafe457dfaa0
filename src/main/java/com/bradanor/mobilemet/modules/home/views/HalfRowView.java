/*
 * Fragment that splits a home row into left and right tile fragments and sizes the row from the
 * screen width. Both children must be set before onCreate, which adds them to their containers
 * only on a fresh creation. onCreateView inflates the row and sets its height with the formula
 * FullRowView uses for non-ad rows.
 */
package com.bradanor.mobilemet.modules.home.views;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baynews9.baynews9plus.R;

public class HalfRowView extends Fragment {

    Fragment leftFragment;
    Fragment rightFragment;

    public HalfRowView () {}

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When restoring from saved state, the child fragment manager brings back the earlier
        // children, so adding them again is skipped. A null side leaves its container empty.
        if (savedInstanceState == null) {

            FragmentManager fm = getChildFragmentManager();

            if (leftFragment != null) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.leftFragmentContainer, leftFragment);
                ft.commit();
            }

            if (rightFragment != null) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.rightFragmentContainer, rightFragment);
                ft.commit();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view;

        view = inflater.inflate(R.layout.half_row_layout, container, false);

        ViewGroup.LayoutParams params = view.getLayoutParams();

        int height;
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            DisplayMetrics displaymetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            int width = displaymetrics.widthPixels;
            // For a 720 px wide screen: 720/2 = 360, ×3 = 1080, /4 = 270, plus 110 gives a 380 px
            // row.
            int ratio = width / 2 * 3 / 4;
            height = ratio + 110;

            Log.e("HEIGHT", "Screen is " + width);
        } else {
            // Without an Activity context there are no display metrics to read, so the row falls
            // back to 200 px.
            height = 200;
        }
        Log.e("HEIGHT", String.valueOf(height));
        params.height = height;
        view.setLayoutParams(params);

        return view;
    }

    public void setLeftFragment(Fragment leftFragment) { this.leftFragment = leftFragment; }

    public void setRightFragment(Fragment rightFragment) { this.rightFragment = rightFragment; }
}
