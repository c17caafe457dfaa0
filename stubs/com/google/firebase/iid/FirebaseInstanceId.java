// Stand-in for Firebase instance id (com.google.firebase.iid), used by the forecast SDK (ServerApi
// device token, BaronForecast new instance id). Without Google's servers the id and token are made
// here: a random token per instance id, replaced when the id is deleted.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private String id = UUID.randomUUID().toString();
    private String token = "tok-" + UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        return new Task<InstanceIdResult>(new InstanceIdResult(id, token), null);
    }

    public synchronized void deleteInstanceId() throws IOException {
        id = UUID.randomUUID().toString();
        token = "tok-" + UUID.randomUUID().toString();
    }
}
