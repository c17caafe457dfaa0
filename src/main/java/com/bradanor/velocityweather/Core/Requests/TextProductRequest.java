/*
 * Fetches a JSON product from the API host and turns its "data" member into a model using a
 * supplied Parser. The parser is either built by reflection from a class or passed in ready-made.
 * T is the model type the caller expects, and the parsed result is cast to it without checking. A
 * list is tried before a single object, and an empty or missing result reaches the callback as an
 * error.
 */
package com.bradanor.velocityweather.Core.Requests;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Client.Operations.TextProductOperation;
import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.bradanor.velocityweather.Utilities.JsonHelper;
import com.bradanor.velocityweather.Utilities.Preconditions;

import org.json.JSONArray;
import org.json.JSONObject;

public class TextProductRequest<T extends APIModel> extends APIProductRequest {
    @NonNull private Parser parser;
    @NonNull private TextProductOperation textProductOperation;

    /**
     * Produces a TextProductRequest
     *
     * @param path relative path
     * @param parameters parameters
     * @param parserClass parser
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    public TextProductRequest(
        @NonNull String path,
        @Nullable APIParameters parameters,
        @NonNull Class<? extends Parser> parserClass
    ) throws InstantiationException, IllegalAccessException {
        super(path, parameters);

        Preconditions.checkNotNull(parserClass, "parserClass cannot be null");

        // newInstance needs an accessible no-argument constructor; if it is missing, one of the
        // declared exceptions reaches the caller.
        this.parser = parserClass.newInstance();
        this.textProductOperation = new TextProductOperation();
    }

    public TextProductRequest(@NonNull String path, @Nullable APIParameters parameters, @NonNull Parser parser) {
        super(path, parameters);

        Preconditions.checkNotNull(parser, "parser cannot be null");

        this.parser = parser;
        this.textProductOperation = new TextProductOperation();
    }

    @Override
    public void onCancel() {
        textProductOperation.cancel();
    }

    /**
     * Perform an asynchronous request against the server.
     */
    public void executeAsync(@NonNull final APICallback<T> callback) {
        Preconditions.checkNotNull(callback, "callback cannot be null");

        textProductOperation.executeAsync(getUrl(), new APICallback<JSONObject>() {
            @Override
            public void onResponse(@NonNull JSONObject jsonObject) {
                APIModel data = null;

                // A "data" array takes priority, and only when none is found is a "data" object
                // looked for.
                JSONArray jsonArray = JsonHelper.recursiveArrayForKey(jsonObject, "data");

                if(jsonArray != null) {
                     APIList dataItems = parser.parse(jsonArray);
                     // An empty list becomes null so that it is reported as an error rather than
                     // passed on as a result.
                     data = (T) (dataItems.isEmpty() ? null : dataItems);
                } else {
                    JSONObject data_json = JsonHelper.recursiveObjectForKey(jsonObject, "data");

                    if (data_json != null) {
                        // When there is neither a data array nor a data object, data stays null
                        // and ends in the error branch.
                        data = parser.parse(data_json);
                    }
                }

                //noinspection unchecked
                if (data != null) {
                    handleResult(callback, (T) data);
                } else {
                    handleError(callback, new Error("parser has returned null"));
                }
            }

            @Override
            public void onError(@NonNull Error error) {
                handleError(callback, error);
            }
        });
    }

}
