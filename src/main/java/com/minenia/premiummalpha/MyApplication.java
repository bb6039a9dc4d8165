/*
 * Initializes the default FirebaseApp when the process starts, so later Firebase calls such as
 * Remote Config find it ready.
 */
package com.minenia.premiummalpha;

import android.app.Application;

import com.google.firebase.FirebaseApp;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
    }
}
