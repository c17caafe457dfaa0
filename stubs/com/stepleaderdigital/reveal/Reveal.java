// Stand-in for the Reveal audience SDK, started by SybeMexApplication.continueLoading and asked for
// personas by the ad views. Without its service it knows no personas.
package com.stepleaderdigital.reveal;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class Reveal {

    private static final Reveal instance = new Reveal();
    private String apiKey;

    public static Reveal getInstance() {
        return instance;
    }

    public void setAPIKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void start(Application application) {
    }

    public List<String> getPersonas() {
        return new ArrayList<String>();
    }
}
