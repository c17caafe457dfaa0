// Stand-in for the Play services Tasks API (com.google.android.gms.tasks.Task), used by the remote
// config stand-in (RCValues) and the instance-id stand-in (forecast SDK ServerApi). A task is made
// already finished; its listeners are called on the main thread, as the real API does.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {

    private final TResult result;
    private final Exception exception;

    public Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /**
     * Returns the stored result even for a failed task, unlike the Play services Task, which
     * throws RuntimeExecutionException there.
     */
    public TResult getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }
}
