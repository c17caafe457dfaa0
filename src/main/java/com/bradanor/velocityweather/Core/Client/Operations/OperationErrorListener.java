/*
 * Volley error listener that forwards a failed request's message to an APICallback as an Error,
 * through AbstractOperation.deliverError.
 */
package com.bradanor.velocityweather.Core.Client.Operations;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradanor.velocityweather.Core.APICallback;

final class OperationErrorListener implements Response.ErrorListener {

    private final AbstractOperation operation;
    private final APICallback callback;

    OperationErrorListener(final AbstractOperation operation, final APICallback callback) {
        this.operation = operation;
        this.callback = callback;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // Only the message text is passed on; the VolleyError itself, including any network
        // response, is dropped.
        AbstractOperation.deliverError(callback, error.getMessage());
    }
}
