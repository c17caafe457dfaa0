// Stand-in for the Play services Tasks API listener, used by RCValues and the forecast SDK ServerApi.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
